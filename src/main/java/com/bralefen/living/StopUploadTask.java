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
 * Tells the server that the live ended (LIVE/STOP_UPLOAD: the room and why it stopped); the
 * answer's figures (viewers, follows, likes) go to the end page.
 */
final class StopUploadTask implements BindChecker.Callback {

    private final LivingActivity activity;

    StopUploadTask(LivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBound(ServiceManager serviceManager, DataManager dataManager) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.LIVE.STOP_UPLOAD, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError e, int errno, String msg, JSONObject json) {
                if (!activity.destroyed && msg != null && !msg.isEmpty()) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                if (data != null && activity.endFragment != null) {
                    activity.endFragment.showSummary(data.optInt("audience"), data.optInt("follow"), data.optInt("like"));
                }
            }
        });
        request.addPostParameter("sn", activity.recordSession.getSettings().sn);
        request.addPostParameter("stop_code", String.valueOf(activity.stopCode));
        HttpClient.executeAsync(request);
    }
}
