/*
 * Sends POST requests through OkHttp, either as a form or as a JSON string body. Both public
 * methods build a RequestBody and pass it to postInternal, which enqueues the call asynchronously.
 * The result reaches the HttpCallback on an OkHttp worker thread: onHttpResponse with the body
 * text on a 2xx status, otherwise onHttpError. If the request itself cannot be built, onHttpError
 * runs at once on the calling thread. The client is derived from the shared HttpClientNative
 * client with a BASIC logging interceptor added.
 */
package com.qihoo.qchat.net.http;

import com.bralefen.network.HttpClientNative;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 一个简单的网络适配器层，封装okhttp的post请求。
 */
public class HttpAdapter {
    private final static MediaType MEDIA_TYPE_JSON = MediaType.get("application/json;charset=utf-8");
    private OkHttpClient client;

    public HttpAdapter() {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // newBuilder shares the base client's connection pool and dispatcher, so only the added
        // logger differs from the shared client.
        client = HttpClientNative.getInstance().getClient().newBuilder().addInterceptor(logger).build();
    }

    private void postInternal(String url, RequestBody body, final HttpCallback callback) {
        Request req;

        try {
            // Request.Builder throws on a malformed URL. That case is reported through the
            // callback rather than thrown to the caller.
            req = new Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            callback.onHttpError(e);
            return;
        }

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Guards against a null exception so onHttpError always receives a non-null
                // IOException.
                if (e != null) {
                    callback.onHttpError(e);
                } else
                    callback.onHttpError(new IOException("no-exception"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A successful response delivers the body text. Otherwise the status code is
                // reported as an IOException.
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, which releases the connection.
                    callback.onHttpResponse(response.body().string());
                } else {
                    // Closes the unused body before reporting, so the connection goes back to the
                    // pool.
                    response.close();
                    callback.onHttpError(new IOException("HTTP " + response.code()));
                }
            }
        });
    }

    public void postForm(String url, Map<String, String> fields, final HttpCallback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        // Null or empty fields still send a POST with an empty form body.
        if(fields != null && !fields.isEmpty()) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        RequestBody body = builder.build();
        postInternal(url, body, callback);
    }

    /**
     * http post方法。回调在工作线程。body最好为json字符串。
     */
    public void postString(String url, String body, final HttpCallback callback) {
        // Tagged as UTF-8 JSON whatever the string holds.
        RequestBody reqBody = RequestBody.create(MEDIA_TYPE_JSON, body);
        postInternal(url, reqBody, callback);
    }
}
