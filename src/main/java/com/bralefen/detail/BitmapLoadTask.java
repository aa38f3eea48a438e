package com.bralefen.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bralefen.FontHelper;
import com.bralefen.network.HttpClientNative;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one image url into the image cache of {@link FontHelper} (so that FontHelper.isCached
 * and getBitmap find it afterwards) and reports the decoded bitmap on the main thread: to a
 * {@link Callback}, or as a message to a Handler ({@link #MSG_LOADED} with the bitmap as obj, or
 * {@link #MSG_FAILED}). An image that is already cached is not downloaded again.
 */
public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    public static final int MSG_LOADED = 1;
    public static final int MSG_FAILED = 2;

    /** Receives the loaded image, or null when it could not be loaded. */
    public interface Callback {
        void onBitmapLoaded(String url, Bitmap bitmap);
    }

    private final Handler handler;
    private final Callback callback;
    private final Context context;
    private final String url;

    public BitmapLoadTask(Handler handler, Context context, String url) {
        this.handler = handler;
        this.callback = null;
        this.context = context.getApplicationContext();
        this.url = url;
    }

    public BitmapLoadTask(Callback callback, Context context, String url) {
        this.handler = null;
        this.callback = callback;
        this.context = context.getApplicationContext();
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        if (!FontHelper.isCached(context, url)) {
            try {
                Request request = new Request.Builder().url(url).build();
                try (Response response = HttpClientNative.getInstance().getClient().newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        return null;
                    }
                    if (!FontHelper.cacheImage(context, url, body.bytes())) {
                        return null;
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return FontHelper.getBitmap(context, url);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (callback != null) {
            callback.onBitmapLoaded(url, bitmap);
        }
        if (handler != null) {
            Message message = handler.obtainMessage(bitmap != null ? MSG_LOADED : MSG_FAILED, bitmap);
            handler.sendMessage(message);
        }
    }
}
