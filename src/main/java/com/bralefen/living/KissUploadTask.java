package com.bralefen.living;

import com.bralefen.bind.BindChecker;
import com.bralefen.comm.data.DataManager;
import com.bralefen.comm.service.manager.ServiceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;

/** Tells the room that the anchor blew a kiss back (LIVE/KISS_UPLOAD). */
final class KissUploadTask implements BindChecker.Callback {

    private final LivingActivity activity;

    KissUploadTask(LivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBound(ServiceManager serviceManager, DataManager dataManager) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.LIVE.KISS_UPLOAD, null);
        request.addPostParameter("sn", activity.recordSession.getSettings().sn);
        HttpClient.executeAsync(request);
    }
}
