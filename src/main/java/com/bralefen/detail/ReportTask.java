package com.bralefen.detail;

import android.content.Context;
import android.os.Handler;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;

/** Reports a live room (LIVE/REPORT: roomid). */
public class ReportTask {

    private final int roomId;

    public ReportTask(Handler handler, Context context, int roomId) {
        this.roomId = roomId;
    }

    public void execute(String... params) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.LIVE.REPORT, null);
        request.addPostParameter("roomid", String.valueOf(roomId));
        HttpClient.executeAsync(request);
    }
}
