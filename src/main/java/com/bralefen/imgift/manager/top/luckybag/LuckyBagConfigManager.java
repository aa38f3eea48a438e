/*
 * Fetches the lucky bag config as JSON, parses its data object into a LuckyBagConfigBean and hands
 * it to the listener. downloadImage stores each image in a cache folder under the MD5 of its url.
 * A cached file is reported through an IO worker; otherwise the image is downloaded to that same
 * path and reported when it arrives. The requesting flag stops overlapping config requests on one
 * instance.
 */
package com.bralefen.imgift.manager.top.luckybag;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.MD5Util;

import java.io.File;

import org.json.JSONObject;

public class LuckyBagConfigManager {

    /**
     * Cache directory; each cache file name is the MD5 of the image url appended to this path.
     */
    public static final String folderPath = FileUtilsLite.LuckyBagFolder.getPath();//缓存目录
    /**
     * Set before the request and cleared on either a response or a failure. A call made while a
     * request is pending returns without ever notifying its listener.
     */
    boolean requesting;

    public interface OnLuckyBagConfigDownloadListener {
        void onImageReady(String url, String filePath);
    }


    public interface OnLuckyBagConfigListener {
        void onConfigLoaded(LuckyBagConfigBean configBean);
    }

    /**
     * Returns an empty path if hashing throws.
     */
    private String getCachePath(String url) {
        String file;
        try {
            file = folderPath + MD5Util.md5(url);
        } catch (Exception e) {
            e.printStackTrace();
            file = "";
        }
        return file;
    }

    /**
     * An empty url or a null listener is ignored. On a cache hit the listener runs on an IO worker
     * thread; on a failed download it is not called at all.
     */
    public void downloadImage(final String url, final OnLuckyBagConfigDownloadListener listener) {

        if(!TextUtils.isEmpty(url) && listener != null) {

            final String cachePath = getCachePath(url);
            File file = new File(cachePath);
            // Only existence is checked, so any file already at the cache path is treated as the
            // finished image.
            if(file.exists()) {
                JobWorker.submit_IO(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onImageReady(url, cachePath);
                        }
                    }
                });
            } else {
                FileRequestListener fileRequestListener = new FileRequestListener<File>() {
                    @Override
                    public void onResponse(File file) {
                        // Only an existing regular file is reported; any other result is dropped
                        // without a callback.
                        if (file != null && file.exists() && file.isFile()) {
                            if(listener != null) {
                                listener.onImageReady(url,file.getPath());
                            }
                        }
                    }

                    @Override
                    public void onAsyncResponse(File file) {

                    }

                    @Override
                    public void onFailure(HttpError error) {

                    }
                };
                new PreDownloadFileRequest().setUrl(url).setFilePath(cachePath).setListener(fileRequestListener).start();
            }
        }


    }
    /**
     * Only one request can be pending per instance; see requesting.
     */
    public void requestConfig(final OnLuckyBagConfigListener listener) {

        if (requesting) {
            return;
        }
        requesting = true;
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                requesting = false;
                if (response != null) {

                    // A missing data object, a Gson failure or a null result skips the listener,
                    // and requesting has already been cleared so a later call can retry.
                    JSONObject data =  response.optJSONObject("data");
                    if(data != null) {

                        String jsonData = data.toString();

                        try {
                            LuckyBagConfigBean configBean = new Gson().fromJson(jsonData, LuckyBagConfigBean.class);
                            if(configBean != null) {

                                if(listener != null) {
                                    listener.onConfigLoaded(configBean);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {

                requesting = false;
            }
        };

        // Runs asynchronously; the flag set above stays true until one of the callbacks clears it.
        HttpClient.executeAsync(new JsonRequest(HttpConstant.ACTIVITY.LUCKY_BAG_CONFIG, jsonRequestListener));
    }
}
