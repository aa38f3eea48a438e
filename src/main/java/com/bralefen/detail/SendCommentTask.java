package com.bralefen.detail;

import android.content.Context;
import android.os.Handler;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;

/** Sends a comment into a live room (LIVE/SEND_COMMENT); the screen shows its own copy at once. */
public class SendCommentTask {

    private final Handler handler;
    private final Context context;
    private final int roomId;
    private final String comment;

    public SendCommentTask(Handler handler, Context context, int roomId, String comment) {
        this.handler = handler;
        this.context = context;
        this.roomId = roomId;
        this.comment = comment;
    }

    public void execute(String... params) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.LIVE.SEND_COMMENT, null);
        request.addPostParameter("roomid", String.valueOf(roomId));
        request.addPostParameter("content", comment);
        HttpClient.executeAsync(request);
    }
}
