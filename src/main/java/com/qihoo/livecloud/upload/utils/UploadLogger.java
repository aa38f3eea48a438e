/*
 * Mirrors each log call to both the console logger and a file logger, and uploads collected log
 * files as one zip. Every v/d/i/w/e method forwards to Logger and then to Logger.f with the id of
 * a file logger named "android_upload", which is created on first use and cached. The public
 * uploadLog overloads gather files and hand them to the private overload. That overload returns a
 * LiveCloudUploadManager at once and does the zipping, token creation and upload on a new thread,
 * reporting through the caller's listener.
 */
package com.qihoo.livecloud.upload.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.upload.LiveCloudUploadConfig;
import com.qihoo.livecloud.upload.LiveCloudUploadEvent;
import com.qihoo.livecloud.upload.OnUploadListener;
import com.qihoo.livecloud.upload.config.SDKUploadControl;
import com.qihoo.livecloud.upload.core.LiveCloudUploadManager;
import com.qihoo.livecloud.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadLogger {
    public static final String TAG = "LiveCloud_Upload";
    /**
     * Stays -1 until logGetAndroidUploadId first creates the file logger; any negative value
     * triggers creation.
     */
    private static int sLogUploadId = -1;

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
        // The second argument is the level passed to Logger.f: 0 for v, 1 for d, 2 for i, 3 for w
        // and 4 for e across these methods.
        Logger.f(logGetAndroidUploadId(), 1, tag, msg);

    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
        Logger.f(logGetAndroidUploadId(), 4, tag, msg);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);
        Logger.f(logGetAndroidUploadId(), 2, tag, msg);
    }

    private static int logGetAndroidUploadId() {
        if (sLogUploadId < 0) {
            sLogUploadId = LogEntry.createLogger("android_upload");
        }
        return sLogUploadId;
    }

    /**
     * 日志上传
     *
     * @param context  上下文
     * @param config   配置对象
     * @param listener 接口回调
     */
    public static LiveCloudUploadEvent uploadLog(Context context, LiveCloudUploadConfig config,
                                                 OnUploadListener listener) {
        List<File> files = new ArrayList<>();
        // A null or empty result leaves files empty, which makes the private overload report error
        // -105 and return null.
        File[] logfiles = LogEntry.getLogFiles();
        if (logfiles != null && logfiles.length > 0) {
            for (File file : logfiles) {
                files.add(file);
            }
        }
        return uploadLog(context, files, config, listener);
    }

    public static void v(String tag, String msg) {
        Logger.v(tag, msg);
        Logger.f(logGetAndroidUploadId(), 0, tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger.w(tag, msg);
        Logger.f(logGetAndroidUploadId(), 3, tag, msg);
    }

    public static void d(String tag, String msg, Object... args) {
        Logger.d(tag, msg, args);
        Logger.f(logGetAndroidUploadId(), 1, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        Logger.e(tag, msg, args);
        Logger.f(logGetAndroidUploadId(), 4, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        Logger.i(tag, msg, args);
        Logger.f(logGetAndroidUploadId(), 2, tag, msg, args);
    }

    public static void v(String tag, String msg, Object... args) {
        Logger.v(tag, msg, args);
        Logger.f(logGetAndroidUploadId(), 0, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        Logger.w(tag, msg, args);
        Logger.f(logGetAndroidUploadId(), 3, tag, msg, args);
    }

    /**
     * 日志上传
     *
     * @param context  上下文
     * @param listener 接口回调
     */
    public static LiveCloudUploadEvent uploadLog(Context context, int index, LiveCloudUploadConfig config,
                                                 OnUploadListener listener) {
        // When the index yields no paths, a null listener is tolerated and null is returned; with
        // paths present, a null listener reaches the private overload and throws.
        String[] paths = LogEntry.getLogFiles(index);
        if (paths == null || paths.length == 0) {
            if (listener != null) {
                listener.onFailed(new UploadError(-105, "文件不存在"));
            }
            return null;
        }
        List<File> files = new ArrayList<>(paths.length);
        for (String path : paths) {
            files.add(new File(path));
        }
        return uploadLog(context, files, config, listener);
    }

    private static LiveCloudUploadEvent uploadLog(final Context context, final List<File> files, final LiveCloudUploadConfig config,
                                                  final OnUploadListener listener) {

        // Null config or listener throw before any work starts, so the caller gets an exception
        // rather than a callback.
        if (config == null) {
            throw new NullPointerException("LiveCloudUploadConfig is null!");
        }
        if (listener == null) {
            throw new NullPointerException("OnUploadListener is null!");
        }
        if (files == null || files.isEmpty()) {
            listener.onFailed(new UploadError(-105, "文件不存在"));
            return null;
        }
        //创建lcloud对象返回给外部
        final LiveCloudUploadManager lCloud = new LiveCloudUploadManager("upload.storage.example");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dirPath = LogEntry.getLogDir();
                // From here on, failures reach listener.onFailed on this worker thread, not on the
                // caller's thread.
                if (TextUtils.isEmpty(dirPath)) {
                    listener.onFailed(new UploadError(-105, "文件不存在"));
                    return;
                }
                final String uid = config.getUid();
                // The name joins bid, uid (empty when null), mid and the local time as
                // yyyyMMddHHmmss with underscores; the zip is placed in the log directory.
                String fileName = String.format("%s_%s_%s_%s.zip", Stats.getBid(), uid != null ? uid : "", config.getMid(), DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance()));
                //压缩文件
                File zipFile = new File(dirPath, fileName);
                try {
                    zipFile.createNewFile();
                    ZipUtils.zipFiles(files,  zipFile);
                } catch (IOException e) {
                    listener.onFailed(new UploadError(-105, "文件不存在"));
                    return;
                }
                String token;
                //获取配置信息
                String configJson = CloudControlManager.getInstance().getConfigJson();
                SDKUploadControl sdkUploadControl = SDKUploadControl.fromJsonString(configJson);
                int control = 0;
                // The threshold is multiplied by 1000 and compared with the zip size in bytes.
                // With a threshold of 500, a 600000-byte zip takes the block path with getQueueNum
                // as control, while a 400000-byte zip keeps control at 0 and gets a form token. A
                // queue number of 0 also leads to the form token.
                if (zipFile.length() > sdkUploadControl.getFileSizeThreshhold() * 1000) {
                    control = sdkUploadControl.getQueueNum();
                }
                if (control == 0) {
                    //创建token
                    token = UploadUtil.getFormToken(zipFile, "sdk-log-report", Stats.getak(), Stats.getsk());
                } else {
                    token = UploadUtil.getBlockToken(zipFile, "sdk-log-report", control, Stats.getak(), Stats.getsk());
                }
                // Checked after the zip and token steps; a cancelled upload deletes its zip and
                // sends no callback.
                if (lCloud.isCanceled()) {
                    zipFile.delete();
                    return;
                }
                // The wrapper forwards progress unchanged and deletes the temporary zip after
                // success or failure, once the caller's listener has run.
                lCloud.uploadFile(zipFile, token, config, new OnUploadListener() {
                    @Override
                    public void onBlockProgress(int progress, int totle) {
                        listener.onBlockProgress(progress, totle);
                    }

                    @Override
                    public void onProgress(long progress, long totle) {
                        listener.onProgress(progress, totle);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // On success a stats event carrying the module, SDK version and zip name
                        // is sent before the caller is notified.
                        Map<String, String> mkv = new HashMap<>();
                        mkv.put("module", "upload");
                        mkv.put("sdk_ver", LiveCloudUploadConfig.getSdkver());
                        mkv.put("file", fileName);
                        Stats.notifyWithJniOrAndroid(uid, "action", "keylog", "406", 0, mkv);
                        listener.onSuccess(result);
                        zipFile.delete();
                    }

                    @Override
                    public void onFailed(UploadError error) {
                        listener.onFailed(error);
                        zipFile.delete();
                    }
                });
            }
        }).start();
        return lCloud;
    }

}
