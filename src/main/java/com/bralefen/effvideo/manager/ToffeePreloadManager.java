package com.bralefen.effvideo.manager;

import android.content.Context;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.dynamicloader.FilesWishList;
import com.bralefen.effvideo.JumpHelper;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.plugin.RepluginPreloadManager;
import com.bralefen.toffee.IToffeePluginPreloadListener;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ToffeePreloadManager {

    private static IToffeePluginPreloadListener listener;

    private DownloadFileRequest downloadRequest;
    private String pluginDir;
    private String zipPath;
    private String apkPath;
    private boolean downloading = false;

    public ToffeePreloadManager() {
        pluginDir = GlobalFunctionsLite.getPluginDir(AppEnvLite.getContext());
        zipPath = pluginDir + "toffee.zip";
        apkPath = pluginDir + "toffee.apk";
    }

    public static boolean areFilesPresent() {
        List list = Arrays.asList(FilesWishList.requiredFiles);
        return DynamicLoaderMgr.getInstance().isFilesReady(list);
    }


    public void preload(IToffeePluginPreloadListener listener) {
        if (downloading) {
            return;
        }
        downloading = true;
        this.listener = listener;
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                // use the plugin bundled in the assets if possible, otherwise download it
                if (FileUtilsLite.copyAssetToFile(AppEnvLite.getContext(), "video/toffee.jar", apkPath)) {
                    if (ToffeePreloadManager.listener != null) {
                        ToffeePreloadManager.listener.onProgress(10);
                    }
                    installPlugin(apkPath);
                } else {
                    downloadPlugin();
                }
            }
        });
    }

    public void cancelDownload() {
        if (downloadRequest != null) {
            downloadRequest.cancel();
        }
    }

    public void setListener(IToffeePluginPreloadListener listener) {
        this.listener = listener;
        if (listener == null) {
            DynamicLoaderMgr.getInstance().removeListener(loadListener);
        }
    }


    DynamicLoadListener loadListener = new DynamicLoadListener() {
        @Override
        public void onComplete(boolean success, CompleteType type) {
            DynamicLoaderMgr.getInstance().removeListener(this);
            if (success) {
                if (listener != null) {
                    listener.onComplete();
                }
            } else {
                if (listener != null) {
                    listener.onStart();
                }
            }
            downloading = false;
        }

        @Override
        public void onProgress(float progress) {
        }
    };

    private void startDynamicLoad() {
        DynamicLoaderMgr downloaMgr = DynamicLoaderMgr.getInstance();
        HashMap<String, Integer> files = new HashMap<>();
        for (String f : FilesWishList.downloadFiles) {
            files.put(f, 100);
        }
        downloaMgr.downloadFiles(loadListener, files);
    }

    private void downloadPlugin(){
        FileUtilsLite.deleteFile(zipPath);
        FileUtilsLite.deleteFile(apkPath);
        HttpListener httpListener = new HttpListener<File>() {
            @Override
            public void onResponse(File element) {
                JobWorker.submit_IO(new JobWorker.Task<Object>() {

                    @Override
                    public Object doInBackground() {
                        boolean ret = FileUtilsLite.unzipFile(zipPath, pluginDir);
                        FileUtilsLite.deleteFile(zipPath);
                        return ret ? "sucess" : null;
                    }

                    @Override
                    public void onComplete(Object result) {
                        if (result == null) {
                            if (listener != null) {
                                listener.onStart();
                            }
                            downloading = false;

                        } else {
                            if (listener != null) {
                                listener.onProgress(Math.abs(new Random().nextInt() % 10) + 80);
                            }
                            installPlugin(apkPath);
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpError error) {
                downloading = false;
                if (listener != null) {
                    listener.onStart();
                }
            }
        };

        downloadRequest = new DownloadFileRequest("http://static.video-cdn.example/Object.access/media/NGU0ZTkwMjQ1MDVjZTY1OTFhNDVkZjcwNGU1ZTQxZjUuemlw", httpListener) {
            @Override
            public File getFile() {
                return new File(zipPath);
            }

            @Override
            public void onProgress(long current, long total, boolean isFinished) {
                if (listener != null) {

                    listener.onProgress((int) (current * 100 * 0.8f / total));
                }
            }
        };
        downloadRequest.setShouldCache(false);
        HttpClient.executeAsyncOptional(downloadRequest, false);
    }

    public static boolean isReady() {
        return areFilesPresent() && !isVersionMismatch() && RepluginPreloadManager.isPluginPreloaded("toffee");
    }

    public static boolean isVersionMismatch() {
        PluginInfo info = RePlugin.getPluginInfo("toffee");
        return (info == null) || (info.getVersion() != 31217);
    }

    public static boolean isOutdated() {
        PluginInfo info = RePlugin.getPluginInfo("toffee");
        if (info == null) {
            return false;
        }
        return (info.getVersion() < 31217);
    }

    private void installPlugin(final String apkFilePath) {
        JobWorker.submit(new JobWorker.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                PluginInfo info = RePlugin.install(apkFilePath);
                return info != null ? RePlugin.preload(info) : false;
            }

            @Override
            public void onComplete(Boolean result) {
                super.onComplete(result);
                if (listener != null) {
                    if (result) {
                        if (ToffeePreloadManager.areFilesPresent()) {
                            listener.onComplete();
                        } else {
                            if (listener != null) {
                                listener.onProgress(99);
                            }
                            startDynamicLoad();
                        }

                    } else {
                        listener.onStart();
                    }
                }
                downloading = false;
            }
        });
    }

    public static void openVideoPage(Context activity, boolean important){
        try {
            if (LocalVideoManager.isPicOnly()) {
                JumpHelper.jump(activity, "INTENT_SHOW_PIC", true, false,important);
            } else {
                JumpHelper.jump(activity, "INTENT_SHOW_BOTH", true, true,important);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
