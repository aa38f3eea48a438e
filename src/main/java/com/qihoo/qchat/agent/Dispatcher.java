/*
 * Fetches dispatcher configuration over HTTPS. getData validates its arguments, builds a GET
 * request whose query carries the app id, current user id, device id and a retry flag, and sends
 * it asynchronously on the shared OkHttpClient. On success the reply's JSON data object goes to
 * the callback. Network errors, non-2xx codes, a non-zero errno and parse failures all end in
 * callback.onError with code -1.
 */
package com.qihoo.qchat.agent;

import android.text.TextUtils;

import com.bralefen.network.HttpClientNative;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

class Dispatcher {
    private final String TAG = "Dispatcher";

    Dispatcher() {

    }

    private String genUrl(int appId, String devId, int flag) {
        // The user id comes from the agent singleton at call time. For appId 7, device d1 and a
        // flag of 1, the result reads appid=7&uid=<user id>&devid=d1&retry=1.
        return String.format("appid=%d&uid=%s&devid=%s&retry=%d", appId, QChatAgent.getInstance().getUserId(), devId, flag);
    }

	private String getHost() {
		// GlobalConfig.isDebug is read at each call, so changing it affects the next request.
		return GlobalConfig.isDebug ? "dispatcher.im.test.example" : "dispatcher.im.example";
	}

    public void getData(boolean changeServer, int appId, String devId, final DispatcherDataCallback callback) {
        // Invalid arguments are reported synchronously, before any request is built.
        if (appId <= 0 || TextUtils.isEmpty(devId)) {
            if (callback != null) {
                callback.onError(-1, "config args is invalid");
            }

            return;
        }

        final OkHttpClient client = HttpClientNative.getInstance().getClient();
        // The retry flag is 1 when changeServer is true and 0 otherwise.
        String url = "https://" + getHost() + "/dispatcher?" + genUrl(appId, devId, CommonUtils.bool2int(changeServer));

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // The exception's message becomes the error text, and a null exception yields
                    // the text "null".
                    callback.onError(-1, (e != null) ? e.getMessage() : "null");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Without a callback the response is ignored.
                if (callback == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    String result = response.body().string();
                    try {
                        Logger.i(TAG, "Dispatcher onResponse : " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        int errno = jsonObject.optInt("errno");
                        // optInt returns 0 when errno is absent, so such a reply counts as
                        // success, and data may then be null.
                        if (errno == 0) {
                            JSONObject responseObject = jsonObject.optJSONObject("data");
                            callback.onSuccess(responseObject);
                        } else {
                            String errmsg = jsonObject.optString("errmsg");
                            // Server errors reuse onFailure, so every failure reaches
                            // callback.onError with the same code -1.
                            onFailure(call, new IOException(errmsg));
                        }

                    } catch (Throwable e) {
                        // Catching Throwable also covers exceptions thrown from
                        // callback.onSuccess, which are then reported as a parse error.
                        onFailure(call, new IOException("response parse json exception"));
                    }
                } else {
                    // isSuccessful covers codes 200 to 299; any other code closes the response and
                    // reports failure.
                    response.close();
                    onFailure(call, new IOException("response code not in 200 and 300"));
                }
            }
        });

    }
}
