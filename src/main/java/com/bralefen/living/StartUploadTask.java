package com.bralefen.living;

import com.bralefen.bind.BindChecker;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * Tells the server that the live started (LIVE/START_UPLOAD: the room, its title, the place and
 * the share and replay choices); the answer's room id starts the live screen's room session.
 */
final class StartUploadTask implements BindChecker.Callback {

    private final LivingActivity activity;

    StartUploadTask(LivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBound(ServiceManager serviceManager, DataManager dataManager) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.LIVE.START_UPLOAD, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError e, int errno, String msg, JSONObject json) {
                if (!activity.destroyed && msg != null && !msg.isEmpty()) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                if (data != null && activity.livingFragment != null && !activity.destroyed) {
                    activity.livingFragment.startLive(data.optInt("roomid"));
                }
            }
        });
        request.addPostParameter("sn", activity.recordSession.getSettings().sn);
        request.addPostParameter("title", activity.getContents() == null ? "" : activity.getContents());
        request.addPostParameter("location", activity.recordSession.getSettings().location);
        request.addPostParameter("lat", String.valueOf(activity.latitude));
        request.addPostParameter("lng", String.valueOf(activity.longitude));
        request.addPostParameter("can_record", activity.canRecord ? "1" : "0");
        request.addPostParameter("can_share", activity.canShare ? "1" : "0");
        HttpClient.executeAsync(request);
    }
}
