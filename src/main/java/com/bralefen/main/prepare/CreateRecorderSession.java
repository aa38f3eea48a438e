package com.bralefen.main.prepare;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.LiveCloudConfig;

/**
 * A recorder session for a link-mic publisher: createSession gives the stream the publisher
 * pushes to, named from the config's channel and the room, and tells the handler message 11
 * (created; getStreamId gives it) or 12 (failed: no room or no channel).
 */
public class CreateRecorderSession {
    public static final int MSG_SESSION_CREATED = 11;
    public static final int MSG_SESSION_FAILED = 12;

    private final Handler handler;
    private String streamId;

    public CreateRecorderSession(Handler handler) {
        this.handler = handler;
    }

    public void createSession(Activity activity, LiveCloudConfig config, String roomId) {
        if (config == null || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(config.getCid())) {
            streamId = null;
            handler.sendEmptyMessage(MSG_SESSION_FAILED);
            return;
        }
        streamId = config.getCid() + "_" + roomId + "_" + config.getUid();
        handler.sendEmptyMessage(MSG_SESSION_CREATED);
    }

    public String getStreamId() {
        return streamId;
    }

    /** Ends the session: its stream is no longer handed out. */
    public void release() {
        streamId = null;
    }
}
