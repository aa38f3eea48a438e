package com.bralefen.detail;

import android.content.Context;
import android.os.Handler;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import org.json.JSONObject;

/**
 * Forwards a live room to the viewer's fans (LIVE/FORWARD: roomid, content). The handler gets
 * {@link #MSG_FORWARD}: arg1 1 with arg2 the fans told (data.fans_num) and obj the content, or arg1 0
 * with obj the server's message.
 */
public class ForwardTask {
    public static final int MSG_FORWARD = 10041;

    private final Handler handler;
    private final int roomId;
    private final String content;

    public ForwardTask(Handler handler, Context context, int roomId, String content) {
        this.handler = handler;
        this.roomId = roomId;
        this.content = content;
    }

    public void execute(String... params) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.LIVE.FORWARD, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                int fans = data == null ? 0 : data.optInt("fans_num");
                handler.sendMessage(handler.obtainMessage(MSG_FORWARD, 1, fans, content));
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, JSONObject json) {
                handler.sendMessage(handler.obtainMessage(MSG_FORWARD, 0, errno, msg));
            }
        });
        request.addPostParameter("roomid", String.valueOf(roomId));
        if (content != null) request.addPostParameter("content", content);
        HttpClient.executeAsync(request);
    }
}
