/*
 * Downloads voice clips into a local cache whose file names come from an MD5 of the URL, and
 * reports results to a single AudioLoadListener. downloadAudio records the URL in downloadQueue to
 * skip repeat requests, signals onLoadStart, and starts a PreDownloadFileRequest that writes to
 * the target path plus ".tmp". When a response arrives, the temporary file is renamed on an IO
 * worker and the outcome is posted through ThreadHelper. When the request fails, the listener is
 * told at once. The URL leaves the queue on every response or failure.
 */
package com.bralefen.voice;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.MD5Util;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VoiceDealingManager {
    private BlockingQueue<String> downloadQueue = new LinkedBlockingQueue<>();
    private AudioLoadListener listener;
    /**
     * The same URL always maps to the same path, so callers can test the returned file for a
     * cached copy before downloading. The directory string is joined directly, with no separator
     * added.
     */
    public static String getAudioFilePath(String url) {
        String fileName = MD5Util.md5(url) + ".m4a";
        return FileUtilsLite.getAudioDir() + fileName;
    }

    public void setListener(AudioLoadListener listener) {
        this.listener = listener;
    }

    public interface AudioLoadListener {
        void onLoadResult(boolean success, int position, String url, String localpath);
        void onLoadStart();
    }
    /**
     * Carries the request's position, URL and final path into the callbacks, so the anonymous
     * subclass in downloadAudio reads them back through the getters.
     */
    public abstract static class DownloadAudioListener implements FileRequestListener<File> {
        private String url;
        private int position;
        private String path;
        private String extra;
        public DownloadAudioListener(int position, String url, String path, String extra) {
            this.url = url;
            this.position = position;
            this.path = path;
            this.extra = extra;
        }

        public int getPosition() {
            return position;
        }

        public String getPath() {
            return path;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public void onAsyncResponse(File file) {

        }
    }

    public void downloadAudio(int position, String url, String path) {
        // Only URLs with a download in flight are in the queue. A second call for the same URL
        // returns without any onLoadStart or result callback.
        if (downloadQueue.contains(url)) {
            // 防止重复下载
            return;
        }
        downloadQueue.add(url);
        if (listener != null) {
            listener.onLoadStart();
        }
        DownloadAudioListener downloadAudioListener = new DownloadAudioListener(position, url, path, null) {
            @Override
            public void onResponse(File response) {
                // A null or missing file counts as failure and is reported directly, with no
                // thread hop.
                if (response != null && response.exists()) {
                    // The rename to the final path happens only after the whole .tmp file is in
                    // place. A failed rename is reported as a failed load.
                    JobWorker.submit_IO(new Runnable() {
                        @Override
                        public void run() {
                            // 下载的临时文件改名为最终路径
                            if (response.renameTo(new File(getPath()))) {
                                if (listener != null) {
                                    ThreadHelper.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again because setListener may replace or
                                            // clear the listener between posting and running.
                                            if (listener != null) {
                                                listener.onLoadResult(true, getPosition(), getUrl(), getPath());
                                            }
                                        }
                                    });
                                }
                            } else {
                                if (listener != null) {
                                    ThreadHelper.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.onLoadResult(false, getPosition(), getUrl(), getPath());
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onLoadResult(false, getPosition(), getUrl(), getPath());
                    }
                }
                // This runs right after the rename job is submitted, not after it finishes, so the
                // same URL can be accepted again while the rename is still pending.
                downloadQueue.remove(getUrl());
            }

            @Override
            public void onFailure(HttpError error) {
                downloadQueue.remove(getUrl());
                if (listener != null) {
                    listener.onLoadResult(false, getPosition(), getUrl(), getPath());
                }
            }
        };

        PreDownloadFileRequest fileRequest = new PreDownloadFileRequest();
        // Downloading to a .tmp sibling keeps an incomplete file off the cache path that
        // getAudioFilePath returns.
        fileRequest.setUrl(url).setFilePath(path + ".tmp").setListener(downloadAudioListener);
        fileRequest.start();
    }

}
