package com.bralefen.detail;

import android.content.Context;
import android.os.Handler;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;

/** Posts the viewer's support of the played room (LIVE/SUPPORT: roomid, fav). */
public class SubmitTask {

    private final int roomId;
    private final boolean fav;

    public SubmitTask(Handler handler, Context context, int roomId, boolean fav) {
        this.roomId = roomId;
        this.fav = fav;
    }

    public void execute(String... params) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.LIVE.SUPPORT, null);
        request.addPostParameter("roomid", String.valueOf(roomId));
        request.addPostParameter("fav", fav ? "1" : "0");
        HttpClient.executeAsync(request);
    }
}
