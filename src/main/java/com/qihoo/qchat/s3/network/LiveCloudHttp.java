package com.qihoo.qchat.s3.network;

import com.bralefen.network.HttpClientNative;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * One request of an upload, sent on the calling thread (the upload's worker): a POST of a body
 * (a form, a block) or of nothing, to the address with the parameters' query. The callback hears
 * the bytes as they go out, then the answer's text or the failure (the HTTP status, or -1 when no
 * answer came).
 */
public class LiveCloudHttp {
    private static final MediaType FORM = MediaType.parse("multipart/form-data; boundary=1a2b3c");
    private static final int CHUNK = 8192;

    private final String url;
    private final LiveCloudHttpParam param;
    private HttpCallBack callBack;
    private volatile Call call;
    private volatile boolean running;

    public LiveCloudHttp(String url, LiveCloudHttpParam param, HttpCallBack callBack) {
        this.url = url;
        this.param = param != null ? param : new LiveCloudHttpParam();
        this.callBack = callBack;
    }

    public void setCallBack(HttpCallBack callBack) {
        this.callBack = callBack;
    }

    /** Sends the body as the multipart form that the form upload builds. */
    public void upload(byte[] body) {
        send(body, FORM);
    }

    /** Sends the bytes of a block as they are. */
    protected void uploadBytes(byte[] body) {
        send(body, MediaType.parse("application/octet-stream"));
    }

    /** Sends an empty POST (a request or a commit). */
    public void post() {
        send(new byte[0], null);
    }

    public boolean isRunning() {
        return running;
    }

    public void cancelHttpRequest() {
        synchronized (this) {
            Call current = call;
            if (current != null) {
                current.cancel();
            }
            running = false;
        }
    }

    private void send(final byte[] body, final MediaType type) {
        running = true;
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null || body == null) {
            running = false;
            callBack.onFailed(-1, "bad request: " + url);
            return;
        }
        HttpUrl.Builder address = parsed.newBuilder();
        for (Map.Entry<String, String> e : param.getParameter().entrySet()) {
            address.addQueryParameter(e.getKey(), e.getValue());
        }
        Request.Builder request = new Request.Builder().url(address.build()).post(new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return body.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                for (int off = 0; off < body.length; off += CHUNK) {
                    int n = Math.min(CHUNK, body.length - off);
                    sink.write(body, off, n);
                    callBack.onProgressAdd(n);
                }
            }
        });
        for (Map.Entry<String, String> e : param.getRequestProperty().entrySet()) {
            if (e.getValue() != null) {
                request.header(e.getKey(), e.getValue());
            }
        }
        OkHttpClient client = HttpClientNative.getInstance().getClient().newBuilder()
                .callTimeout(param.getTimeout(), TimeUnit.MILLISECONDS).build();
        Call next = client.newCall(request.build());
        synchronized (this) {
            call = next;
            if (!running) {
                next.cancel();
            }
        }
        try (Response response = next.execute()) {
            running = false;
            String text = response.body() != null ? response.body().string() : "";
            if (response.isSuccessful()) {
                callBack.onSuccess(text);
            } else {
                callBack.onFailed(response.code(), text);
            }
        } catch (IOException e) {
            running = false;
            callBack.onFailed(-1, String.valueOf(e.getMessage()));
        }
    }
}
