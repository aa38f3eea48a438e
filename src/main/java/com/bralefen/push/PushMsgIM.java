package com.bralefen.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bralefen.base.BaseApplication;

import org.json.JSONObject;

/**
 * A chat message that arrives while the app is open but not watched: one notification on the IM
 * channel, titled with the sender (extends.nickname) and showing the message's text.
 */
public class PushMsgIM {
    private static volatile PushMsgIM instance;

    public static PushMsgIM getInstance() {
        if (instance == null) {
            synchronized (PushMsgIM.class) {
                if (instance == null) {
                    instance = new PushMsgIM();
                }
            }
        }
        return instance;
    }

    /** A message that is not JSON shows nothing. */
    public void showNotification(String message, int noticeId) {
        Context context = BaseApplication.getContext();
        String title;
        String content;
        try {
            JSONObject json = new JSONObject(message);
            JSONObject ext = json.optJSONObject("extends");
            title = ext == null ? "" : ext.optString("nickname");
            String text = json.optString("text");
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : null;
            content = body == null ? text : body.optString("text");
        } catch (Exception e) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PushChannelInfo channelInfo = PushChannelUtils.INSTANCE.getImChannel();
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelInfo.getChannelId(),
                    channelInfo.getChannelName(), channelInfo.getImportance()));
            channelId = channelInfo.getChannelId();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        manager.notify(noticeId, builder.build());
    }
}
