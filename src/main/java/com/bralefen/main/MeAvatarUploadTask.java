package com.bralefen.main;

import android.os.AsyncTask;
import android.util.Base64;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.HttpError;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * Written for the build: the first commit lacks it. Sends the picture the user picked as the new
 * avatar (USER/AVATAR_UPLOAD) and shows the account's user again once the server took it.
 */
final class MeAvatarUploadTask extends AsyncTask<String, Void, Void> {

    private final MeFragment fragment;

    MeAvatarUploadTask(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(String... paths) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(paths[0]).toPath());
        } catch (Exception e) {
            return null;
        }
        JsonRequest request = new JsonRequest(HttpRequest.METHOD_POST, HttpConstant.USER.AVATAR_UPLOAD, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError e, int errno, String msg, JSONObject json) {
            }

            @Override
            public void onResponse(JSONObject json) {
                if (!fragment.destroyed && fragment.getActivity() != null) {
                    fragment.reloadUser();
                }
            }
        });
        request.addPostParameter("avatar", Base64.encodeToString(bytes, Base64.NO_WRAP));
        HttpClient.executeAsync(request);
        return null;
    }
}
