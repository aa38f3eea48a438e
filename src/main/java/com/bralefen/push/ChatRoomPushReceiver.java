package com.bralefen.push;

import android.text.TextUtils;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.comm.im.api.LongLiveConnFactory;
import com.bralefen.push.bean.ChatEventMessage;
import com.bralefen.push.service.BusinessHJChatDispatcherKt;
import com.bralefen.push.service.PushBeanFlow;
import com.bralefen.utils.LivingLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.TreeMap;

/**
 * Receives the pushes of one chat room (a bar's room, named by the room id given to start) until
 * stop: joining subscribes the app's long connection to the room, and each message of the room
 * arrives at {@link #onRoomMessage}. A receiver made for one room (a live room) joins that room with
 * the join parameters and counts its joins.
 */
public class ChatRoomPushReceiver {
    private static final String TAG = "ChatRoomPushReceiver";

    private String roomId;
    /** The room this receiver was made for, or null for a receiver started with a room id. */
    private final String ownRoomId;
    private String uid;
    private TreeMap<String, String> joinParams;
    private long joinCount;

    public ChatRoomPushReceiver() {
        this(null);
    }

    public ChatRoomPushReceiver(String roomId) {
        this.ownRoomId = roomId;
    }

    /** The user who joins the room. */
    public synchronized void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Joins this receiver's room as the set user with the given parameters and answers the number of
     * the join (above zero); without a room or a user nothing is joined and 0 is answered.
     */
    public synchronized long joinChatRoom(TreeMap<String, String> params) {
        if (TextUtils.isEmpty(ownRoomId) || TextUtils.isEmpty(uid)) {
            return 0L;
        }
        if (TextUtils.equals(roomId, ownRoomId)) {
            quitChatRoomOnly();
        }
        start(ownRoomId);
        joinParams = params == null ? new TreeMap<>() : new TreeMap<>(params);
        LivingLog.d(TAG, "join " + ownRoomId + " as " + uid + " with " + joinParams);
        return ++joinCount;
    }

    /** Leaves the room; a later joinChatRoom joins it again. */
    public synchronized void quitChatRoomOnly() {
        stop();
    }

    /** Leaves the room and forgets the join parameters. */
    public synchronized void quitChatRoom() {
        stop();
        joinParams = null;
    }

    /** Joins roomId, leaving the room joined before; an empty id joins nothing. */
    public synchronized void start(String roomId) {
        if (TextUtils.equals(this.roomId, roomId)) {
            return;
        }
        stop();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        this.roomId = roomId;
        LivingLog.d(TAG, "join " + roomId);
        LongLiveConnFactory.joinRoom(roomId);
    }

    /** Leaves the joined room, if any. */
    public synchronized void stop() {
        if (roomId != null) {
            LivingLog.d(TAG, "quit " + roomId);
            LongLiveConnFactory.quitRoom(roomId);
            roomId = null;
        }
    }

    /**
     * A message of a joined room: ChatFactory makes its chat of a ChatEventMessage, which goes to the
     * rooms (dispatchChat), and its JSON to PushBeanFlow's collectors. A room left since is skipped.
     */
    public static void onRoomMessage(String roomId, String sender, int memberCount, String json) {
        if (!LongLiveConnFactory.isJoined(roomId)) {
            return;
        }
        ChatEventMessage message = ChatEventMessage.obtain();
        message.action = 100;
        message.roomId = roomId;
        message.sendUserId = sender;
        message.totalNum = memberCount;
        message.content = json;
        message.createTime = System.currentTimeMillis();
        BaseChat chat = ChatFactory.createChat(message);
        message.recycle();
        if (chat != null) {
            BusinessHJChatDispatcherKt.dispatchChat(chat);
        }
        try {
            PushBeanFlow.INSTANCE.emit(new JSONObject(json));
        } catch (JSONException e) {
            LivingLog.d(TAG, "no JSON in room " + roomId);
        }
    }
}
