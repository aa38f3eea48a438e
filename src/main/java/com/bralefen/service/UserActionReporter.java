package com.bralefen.service;

import android.content.Context;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;

/** Reports a viewer's action on a host (LIVE/USER_ACTION: action, uid), such as starting to watch. */
public class UserActionReporter {

    public UserActionReporter(Context context) {
    }

    public void report(String action, int uid) {
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.LIVE.USER_ACTION, null);
        request.addPostParameter("action", action);
        request.addPostParameter("uid", String.valueOf(uid));
        HttpClient.executeAsync(request);
    }
}
