package com.bralefen.push.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;
import com.bralefen.comm.im.ClientConnection;
import com.bralefen.comm.im.api.LongLiveConnFactory;
import com.bralefen.comm.protocol.packet.MessagePacket;
import com.bralefen.push.ChatRoomPushReceiver;
import com.bralefen.service.BusinessReceiver;
import com.bralefen.service.PacketAppType;
import com.bralefen.user.UserUtilsLite;

import java.nio.charset.StandardCharsets;

/**
 * Manages the app's push channel, its own long connection (LongLiveConnFactory) to the push server
 * at the address of the setting {@link #PROPERTY} ("host:port"). A push for the user goes to
 * BusinessReceiver as a MessagePacket of the push app id; a room's message to ChatRoomPushReceiver.
 * Both are handed on in the main thread.
 */
public class PushInitManager implements ClientConnection.Receiver {

    /** The setting that names the push server's address. */
    public static final String PROPERTY = "bralefen.push";

    private static final PushInitManager INSTANCE = new PushInitManager();

    private final Handler main = new Handler(Looper.getMainLooper());

    public static PushInitManager getInstance() {
        return INSTANCE;
    }

    /** Sets the push channels up again after the user's sign was renewed. */
    public void reInit() {
        reconnect();
    }

    /** Connects again as the signed-in user; with no user or no server address the connection ends. */
    public void reconnect() {
        String address = System.getProperty(PROPERTY);
        int colon = address == null ? -1 : address.lastIndexOf(':');
        if (colon <= 0 || !UserUtilsLite.isLogin()) {
            LongLiveConnFactory.close();
            return;
        }
        String name = UserUtilsLite.getNickname();
        LongLiveConnFactory.open(BaseApplication.getContext(), address.substring(0, colon),
                Integer.parseInt(address.substring(colon + 1)), UserUtilsLite.getUserId(),
                UserUtilsLite.getToken(), TextUtils.isEmpty(name) ? "" : name, this);
    }

    /** Whether messages that came through this push channel are to be dropped. */
    public boolean isIgnoredChannel(int channel) {
        return false;
    }

    @Override
    public void onPush(long msgId, String json) {
        main.post(() -> {
            Context context = BaseApplication.getContext();
            MessagePacket packet = new MessagePacket(PacketAppType.PUSH.getAppId(), msgId, json.getBytes(StandardCharsets.UTF_8));
            context.startService(new Intent(context, BusinessReceiver.class).putExtra("packet", packet));
        });
    }

    @Override
    public void onRoomMessage(String roomId, String sender, int memberCount, String json) {
        main.post(() -> ChatRoomPushReceiver.onRoomMessage(roomId, sender, memberCount, json));
    }
}
