package com.bralefen.detail;

import android.content.Context;
import android.os.Handler;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;

/** Posts the praises tapped in a live room (LIVE/PRAISE: roomid, count). */
public class SendPraiseTask {

    private final int roomId;
    private final int count;

    public SendPraiseTask(Handler handler, Context context, int roomId, int count) {
        this.roomId = roomId;
        this.count = count;
    }

    public void execute(String... params) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.LIVE.PRAISE, null);
        request.addPostParameter("roomid", String.valueOf(roomId));
        request.addPostParameter("count", String.valueOf(count));
        HttpClient.executeAsync(request);
    }
}
