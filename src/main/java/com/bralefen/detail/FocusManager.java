package com.bralefen.detail;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bralefen.comment.StuCommentItem;

/**
 * A live room's message session: the room's comments, likes and viewers arrive as broadcasts
 * (the long link hands each room message on as {@link #ACTION_ROOM_MESSAGE}) and go to the
 * screen's {@link CommentEventListener} while the session runs.
 */
public class FocusManager {

    /** A room message: extras "roomid", "type" (0 comment, 1 like, 2 gift), and the comment's fields. */
    public static final String ACTION_ROOM_MESSAGE = "com.bralefen.live.ROOM_MESSAGE";

    private final Context context;
    private final CommentEventListener listener;
    private int roomId;
    private boolean running;

    public FocusManager(Context context, CommentEventListener listener, int roomId) {
        this.context = context;
        this.listener = listener;
        this.roomId = roomId;
    }

    /** The screen now plays another room: its messages are taken from now on. */
    public void setPlayTid(int roomId) {
        this.roomId = roomId;
    }

    public void addActions(IntentFilter filter) {
        filter.addAction(ACTION_ROOM_MESSAGE);
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /** Hands a room message of this room to the screen while the session runs. */
    public void handle(Intent intent) {
        if (!running || !ACTION_ROOM_MESSAGE.equals(intent.getAction())
                || intent.getIntExtra("roomid", 0) != roomId) {
            return;
        }
        switch (intent.getIntExtra("type", 0)) {
            case 1:
                listener.onLikeSent(0, intent.getIntExtra("count", 1));
                break;
            case 2:
                listener.onGiftSent(0, intent.getStringExtra("gift"), intent.getIntExtra("count", 1));
                break;
            default:
                StuCommentItem item = new StuCommentItem();
                item.roomId = roomId;
                item.uid = intent.getStringExtra("uid");
                item.nickname = intent.getStringExtra("nickname");
                item.avatar = intent.getStringExtra("avatar");
                item.content = intent.getStringExtra("content");
                item.time = System.currentTimeMillis();
                listener.onCommentReceived(0, item);
                break;
        }
    }
}
