/*
 * Uploads one file to the "hj-video" or "hj-img" bucket through the QHVCUpload SDK in three
 * stages, which the caller's listener sees as stage numbers in onFailed: 1 for the upload token
 * request, 2 for the SDK transfer and 3 for the file URL fetch. The public upload methods call
 * uploadFile, which checks the file and asks QHVCUpload.getParallel whether to use the form path
 * (uploadByForm) or a parallel token request. Each token starts an SDK upload whose UploadListener
 * calls fetchFileUrl on success, and fetchFileUrl reports the URL through the caller's task and
 * listener. The cancelled flag and the uploadEvents list are shared by every upload on an
 * instance, and cancle() uses both to stop work in flight.
 */
package com.bralefen.uploadS3;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.logfile.LogManagerLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.upload.IUploadManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.upload.OnUploadListener;
import com.qihoo.livecloud.upload.QHVCUpload;
import com.qihoo.livecloud.upload.QHVCUploadConfig;
import com.qihoo.livecloud.upload.QHVCUploadEvent;
import com.qihoo.livecloud.upload.utils.UploadError;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Nothing in this class sets cancelled back to false, so after cancle() an instance ignores new
 * upload calls and drops later callbacks.
 */
public class UploadS3ManagerBackup implements IUploadManager {
    /**
     * 是否取消上传
     */
    private boolean cancelled = false;
    /**
     * Supplies the random part of each generated remote file name in buildFileMap.
     */
    private Random random = new Random();
    /**
     * Holds the SDK events of uploads started but not yet succeeded; Vector methods lock on the
     * list, and cancle() holds the same lock while draining it.
     */
    private Vector<QHVCUploadEvent> uploadEvents = new Vector();

    /**
     * Form path, chosen when getParallel returns 0; a null file returns with no listener callback.
     */
    private void uploadByForm(final String bucket, final File file, final UploadS3Manager.UploadS3Listener listener) {
        LogManagerLite.getInstance().log("UploadS3Manager formUploadS3 file=" + file + " bucket" + bucket + " cancel=" + cancelled);
        if (file == null) {
            return;
        }
        // One task is shared by every upload started from this token response, so fetchFileUrl
        // counts hj-img completions against it.
        final UploadS3Manager.UploadS3Task task = new UploadS3Manager.UploadS3Task(1);
        final HashMap<String, File> fileMap = buildFileMap(file);
        task.setFiles(fileMap);
        // An uploadType of 1 makes requestUploadToken send parallel=1 and the file size.
        requestUploadToken(bucket, fileMap, 1, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                LogManagerLite.getInstance().log("UploadS3Manager formUploadS3 success file=" + file + " bucket" + bucket + " cancel=" + cancelled);
                if (cancelled) {
                    return;
                }
                if (json == null || json.optJSONObject("data") == null) {
                    // A null body, or one without a data object, is routed through onFailure, so
                    // the listener sees a stage-1 failure with errNo -1.
                    onFailure(new HttpError("获取token数据为空"), -1, "获取token数据为空", json);
                } else {
                    LivingLog.d("UploadS3Manager", "json = " + json.toString());
                    JSONObject data = json.optJSONObject("data");
                    // The data object maps each requested key to its token; keys missing from
                    // fileMap, files that no longer exist and empty tokens are skipped with no
                    // callback.
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String uploadToken = data.optString(key);
                        File localFile = (File) fileMap.get(key);
                        if (localFile != null && localFile.exists() && !TextUtils.isEmpty(uploadToken)) {
                            uploadDirect(key, localFile, uploadToken, listener, task, bucket);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errNo, String errMsg, JSONObject response) {
                LogManagerLite.getInstance().log("UploadS3Manager formUploadS3 fail file=" + file + " bucket" + bucket + " cancel=" + cancelled);
                if (!cancelled && listener != null) {
                    listener.onFailed(1, errNo, errMsg, bucket);
                }
            }
        });
    }

    /**
     * Returns the name from its last dot, e.g. "clip.mp4" gives ".mp4"; a name with no dot comes
     * back whole, e.g. "clip" gives "clip", and a null file gives "".
     */
    private String getFileSuffix(File file) {
        if (file == null) {
            return "";
        }
        String fileName = file.getName();
        try {
            if (!(TextUtils.isEmpty(fileName) || !fileName.contains("."))) {
                fileName = fileName.substring(fileName.lastIndexOf("."));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    @NonNull
    private QHVCUploadConfig buildUploadConfig(File file) {
        QHVCUploadConfig config = new QHVCUploadConfig();
        config.setUid(UserUtilsLite.getUserId());
        config.setSid(createSessionId());
        config.setCid("bralefen_upload");
        config.setVer(AppEnvLite.getVersionName());
        config.setNet(HttpUtilsLite.getNetworkType(AppEnvLite.getContext()));
        config.setRid(file.getAbsolutePath());
        config.setMid(Utils.getMuid());
        return config;
    }

    private String createSessionId() {
        // The MD5 input is the current time in milliseconds followed by a random int, so each
        // config gets its own session id.
        return "record_" + MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
    }

    /**
     * The single key is the remote file name used for both the token request and fetchFileUrl:
     * user id, current milliseconds, a random int below Integer.MAX_VALUE, then the suffix, e.g.
     * "42" + "1000" + "7" + ".jpg" gives "4210007.jpg".
     */
    private HashMap<String, File> buildFileMap(File file) {
        HashMap<String, File> fileMap = new HashMap();
        fileMap.put(UserUtilsLite.getUserId() + System.currentTimeMillis() + this.random.nextInt(Integer.MAX_VALUE) + getFileSuffix(file), file);
        return fileMap;
    }

    /**
     * Sends the keys as a comma-separated filename parameter, e.g. keys "a" and "b" give "a,b";
     * the call is asynchronous and HttpClient reports to the listener.
     */
    private void requestUploadToken(String bucket, HashMap<String, File> fileMap, int uploadType, JsonRequestListener listener) {
        JsonRequest request = new JsonRequest(HttpConstant.UploadS3.a, listener);
        request.addGetParameter("bucket", bucket);
        StringBuffer buffer = new StringBuffer();
        File file = null;
        Iterator<Map.Entry<String, File>> iterator = fileMap.entrySet().iterator();
        int N = fileMap.size();
        int i = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, File> entry = iterator.next();
            buffer.append(entry.getKey());
            file = entry.getValue();
            i++;
            // Appends a comma after every key except the last.
            if (i < N) {
                buffer.append(",");
            }
        }
        // file is the last entry visited, so fsize is that file's length; with an empty map or
        // uploadType 0 neither parallel nor fsize is sent.
        if (uploadType > 0 && file != null) {
            request.addGetParameter("parallel", String.valueOf(uploadType));
            request.addGetParameter("fsize", String.valueOf(file.length()));
        }
        request.addGetParameter("filename", buffer.toString());
        // Deadline is one hour ahead in seconds, e.g. a current time of 1000 s gives 4600.
        request.addGetParameter("deadline", String.valueOf((System.currentTimeMillis() / 1000) + 3600));
        request.addGetParameter("insertOnly", "0");
        HttpClient.executeAsync(request);
    }

    /**
     * Runs after an SDK upload succeeds and asks the server for the uploaded file's URL, read from
     * the "url" field of bean.data parsed as JSON.
     */
    private void fetchFileUrl(final String bucket, final String filename, final UploadS3Manager.UploadS3Task task, final UploadS3Manager.UploadS3Listener listener) {
        LogManagerLite.getInstance().log("UploadS3Manager getUrl file=" + filename);
        ModelRequestListener<BaseBean> callback = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean bean) {
                LogManagerLite.getInstance().log("UploadS3Manager getUrl success file=" + filename);
                if (UploadS3ManagerBackup.this.cancelled) {
                    return;
                }
                // A null bean produces no callback at all, and a bucket other than "hj-img" or
                // "hj-video" gets no callback either.
                if (bean != null) {
                    try {
                        String url = new JSONObject(bean.data).optString("url");
                        // For hj-img, onSuccess fires only once task.isDone() is true, and progress is
                        // forwarded only when task.getTotal() exceeds 1.
                        if (TextUtils.equals(bucket, "hj-img") && task != null) {
                            task.addDone();
                            task.addUrl(url);
                            if (!(listener == null || task.getTotal() <= 1)) {
                                listener.onProgress(task.getDone(), task.getTotal());
                            }
                            if (task.isDone() && listener != null) {
                                listener.onSuccess(task);
                            }
                        } else if (TextUtils.equals(bucket, "hj-video")) {
                            if (task != null) {
                                task.addUrl(url);
                            }
                            if (listener != null) {
                                listener.onSuccess(task);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onFailed(3, -1, e.getMessage(), bucket);
                        }
                        LogManagerLite.getInstance().log(LogManagerLite.getInstance().logFailure(filename, "geturl解析失败", -1, e.toString()));
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errNo, String errMsg, BaseBean response) {
                LogManagerLite.getInstance().log("UploadS3Manager getUrl fail file=" + filename);
                if (UploadS3ManagerBackup.this.cancelled) {
                    return;
                }
                if (listener != null) {
                    listener.onFailed(3, errNo, errMsg, bucket);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }
        };
        ModelRequest request = null;
        // hj-img URLs come from endpoint c and every other bucket from endpoint b.
        if (TextUtils.equals("hj-img", bucket)) {
            request = new ModelRequest(HttpConstant.UploadS3.c, callback);
        } else {
            request = new ModelRequest(HttpConstant.UploadS3.b, callback);
        }
        request.addGetParameter("bucket", bucket);
        request.addGetParameter("filename", filename);
        HttpClient.executeAsync(request);
    }

    /**
     * Parallel path: unlike uploadDirect, each file gets its own new task, so task.getTotal()
     * matches the one-file case in UploadListener.onProgress.
     */
    private void startUpload(String filename, File file, String uploadToken, String bucket, UploadS3Manager.UploadS3Listener listener) {
        QHVCUploadConfig config = buildUploadConfig(file);
        UploadS3Manager.UploadS3Task task = new UploadS3Manager.UploadS3Task(1);
        UploadListener uploadListener = new UploadListener(filename, bucket, task, listener);
        QHVCUploadEvent event = QHVCUpload.uploadFile(file, uploadToken, config, uploadListener);
        // The event is set only after uploadFile returns, and UploadListener.onSuccess removes the
        // event from uploadEvents only when it is already set.
        uploadListener.setEvent(event);
        this.uploadEvents.add(event);
    }

    /**
     * Once cancelled, returns with no callback; otherwise a null, missing or empty file fails at
     * stage 1 with errNo 0.
     */
    private void uploadFile(final File file, final String bucket, final UploadS3Manager.UploadS3Listener listener) {
        LogManagerLite.getInstance().log("uploadFileToS3 canceled=" + cancelled + " bucket=" + bucket + " file=" + file);
        if (!this.cancelled) {
            if (file == null || !file.exists() || file.length() <= 0) {
                LogManagerLite.getInstance().log("uploadFileToS3 file verify error");
                if (listener != null) {
                    listener.onFailed(1, 0, "file verify error", bucket);
                    return;
                }
                return;
            }
            // getParallel maps the file length to a count; 0 selects the form path, and any other
            // value is sent as the parallel parameter.
            int N = QHVCUpload.getParallel(file.length());
            if (N == 0) {
                uploadByForm(bucket, file, listener);
                return;
            }
            final HashMap<String, File> fileMap = buildFileMap(file);
            requestUploadToken(bucket, fileMap, N, new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject json) {
                    LogManagerLite.getInstance().log("uploadFileToS3 gettoken success");
                    if (UploadS3ManagerBackup.this.cancelled) {
                        return;
                    }
                    // A null response here produces no callback, while a response without data is
                    // routed to onFailure as stage 1 with errNo -1.
                    if (json != null) {
                        JSONObject data = json.optJSONObject("data");
                        if (data == null) {
                            onFailure(new HttpError("获取token数据为空"), -1, "获取token数据为空", json);
                            return;
                        }
                        Iterator<String> iterator = data.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String uploadToken = data.optString(key);
                            File localFile = (File) fileMap.get(key);
                            if (localFile != null && localFile.exists() && !TextUtils.isEmpty(uploadToken)) {
                                UploadS3ManagerBackup.this.startUpload(key, localFile, uploadToken, bucket, listener);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpError error, int errNo, String errMsg, JSONObject response) {
                    if (!UploadS3ManagerBackup.this.cancelled && listener != null) {
                        listener.onFailed(1, errNo, errMsg, bucket);
                    }
                }
            });
        }
    }

    /**
     * Form path: uses the caller's shared task so completions across this token response
     * accumulate on one object.
     */
    private void uploadDirect(String filename, File file, String uploadToken, UploadS3Manager.UploadS3Listener listener, UploadS3Manager.UploadS3Task task, String bucket) {
        QHVCUploadConfig config = buildUploadConfig(file);
        UploadListener uploadListener = new UploadListener(filename, bucket, task, listener);
        QHVCUploadEvent event = QHVCUpload.uploadFile(file, uploadToken, config, uploadListener);
        uploadListener.setEvent(event);
        this.uploadEvents.add(event);
    }

    @Override
    public void cancle() {
        this.cancelled = true;
        LogManagerLite.getInstance().log("UploadS3Manager cancel");
        synchronized (this.uploadEvents) {
            while (!this.uploadEvents.isEmpty()) {
                // Repeatedly takes the head element and removes it, so each event is cancelled
                // once and the list ends empty.
                final QHVCUploadEvent event = this.uploadEvents.get(0);
                this.uploadEvents.remove(event);
                // event.cancel() runs on an IO worker, not on the thread that called cancle().
                JobWorker.submit_IO(new JobWorker.Task<Object>() {
                    @Override
                    public Object doInBackground() {
                        event.cancel();
                        return null;
                    }
                });
            }
        }
    }

    @Override
    public void uploadAudioToS3(@NonNull String filename, @Nullable File file, @Nullable UploadS3Manager.UploadS3Listener listener) {
        uploadFile(file, "hj-video", listener);
    }

    @Override
    public void uploadImageToS3(@NonNull String filename, @Nullable File file, @Nullable UploadS3Manager.UploadS3Listener listener) {
        uploadFile(file, "hj-img", listener);
    }

    @Override
    public void uploadOthersToS3(@NonNull String path, @Nullable File file, @Nullable UploadS3Manager.UploadS3Listener l) {
        uploadFile(file, "hj-video", l);
    }

    @Override
    public void uploadVideoToS3(@NonNull String path, @Nullable File file, @Nullable UploadS3Manager.UploadS3Listener l) {
        uploadFile(file, "hj-video", l);
    }

    /**
     * One listener per SDK upload, holding the remote file name, the bucket, the task, the
     * caller's listener and the SDK event it belongs to.
     */
    private class UploadListener implements OnUploadListener {
        private String bucket;
        private QHVCUploadEvent event;
        private String filename;
        private UploadS3Manager.UploadS3Listener listener;
        private UploadS3Manager.UploadS3Task task;

        UploadListener(String filename, String bucket, UploadS3Manager.UploadS3Task task, UploadS3Manager.UploadS3Listener listener) {
            this.filename = filename;
            this.bucket = bucket;
            this.task = task;
            this.listener = listener;
            LogManagerLite.getInstance().log("UploadS3Manager upload begin file=" + this.filename + " bucket=" + this.bucket + " cancel=" + UploadS3ManagerBackup.this.cancelled);
        }

        @Override
        public void onBlockProgress(int total, int curr) {
            LivingLog.d("UploadS3Manager", "onBlockProgress cur=" + curr + " total=" + total);
        }

        @Override
        public void onProgress(long total, long curr) {
            if (!UploadS3ManagerBackup.this.cancelled) {
                LivingLog.d("UploadS3Manager", "onProgress cur=" + curr + " total=" + total);
                // Byte progress is forwarded only when task.getTotal() returns 1.
                if (this.task.getTotal() == 1 && this.listener != null) {
                    this.listener.onProgress(curr, total);
                }
            }
        }

        @Override
        public void onSuccess(String jsonResult) {
            LogManagerLite.getInstance().log("UploadS3Manager upload success file=" + this.filename + " bucket" + this.bucket + " cancel=" + UploadS3ManagerBackup.this.cancelled);
            if (this.event != null) {
                UploadS3ManagerBackup.this.uploadEvents.remove(this.event);
            }
            if (UploadS3ManagerBackup.this.cancelled) {
                return;
            }
            // With no caller listener the URL is never fetched.
            if (this.listener != null) {
                UploadS3ManagerBackup.this.fetchFileUrl(this.bucket, this.filename, this.task, this.listener);
            }
            LivingLog.e("UploadS3Manager", "UploadListener success ", jsonResult);
        }

        @Override
        public void onFailed(UploadError error) {
            if (!UploadS3ManagerBackup.this.cancelled) {
                if (this.listener != null) {
                    this.listener.onFailed(2, error.getErrCode(), error.getErrMsg(), this.bucket);
                }
                String failedLog = "S3 Failed filename=" + this.filename + " bucket=" + this.bucket + " ";
                String log = LogManagerLite.getInstance().logFailure(failedLog, null, error.getErrCode(), error.getErrMsg());
                LivingLog.i("UploadS3Manager", log);
                LogManagerLite.getInstance().log(log);
            }
        }

        /**
         * Called by startUpload and uploadDirect right after QHVCUpload.uploadFile returns the
         * event.
         */
        void setEvent(QHVCUploadEvent event) {
            this.event = event;
        }
    }
}
