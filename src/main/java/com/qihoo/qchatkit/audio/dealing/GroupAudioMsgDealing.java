/*
 * Sends group voice messages by uploading their audio files and then passing each message to
 * MsgSender, with at most MAX_PUBLISH_TASK uploads running at once. Received audio is also
 * downloaded here into a temporary file, which is then renamed into place. On the send path,
 * sendAudio moves work to an IO thread, where sendAudioMessage enqueues a GroupAudioSendTask and
 * startPublish starts it. The task checks the message, the network and the file, uploads the file,
 * and reports back to this singleton as its listener; that callback frees a slot and starts the
 * next queued task. On the download path, loadQuen holds the URLs currently in flight, and results
 * go to loadListener.
 */
package com.qihoo.qchatkit.audio.dealing;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.engine.logfile.LogManagerLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchatkit.agent.MsgSender;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 描述: im群语音消息发送 在qchat-kit 统一处理
 */
public class GroupAudioMsgDealing implements GroupAudioSendListener {

    /**
     * Log tag passed to LogManagerLite for upload failures.
     */
    private static final String TAG = "IM-Audio";

    /**
     * Guards currentPubTaskCount and the queue poll in startPublish; the completion callbacks take
     * it too.
     */
    private static final Object QUEUE_LOCK = new Object();
    private static GroupAudioMsgDealing mInstance;

    private GroupAudioMsgDealing() {

    }

    /*------------------------------------发布语音消息 start--------------------------------------------*/

    public static GroupAudioMsgDealing getInstance() {
        // Locks the class so that concurrent first calls create only one instance.
        synchronized (GroupAudioMsgDealing.class) {
            if (mInstance == null)
                mInstance = new GroupAudioMsgDealing();
        }
        return mInstance;
    }

    /**
     * Limit on tasks counted as in flight; startPublish stops launching new ones once
     * currentPubTaskCount reaches it.
     */
    private int MAX_PUBLISH_TASK = 5; //并发上传数量
    private int currentPubTaskCount = 0;
    /**
     * Pending tasks in FIFO order; they wait here while every slot is busy.
     */
    private BlockingQueue<GroupAudioSendTask> mSendTaskQueue = new LinkedBlockingQueue<>();

    /**
     * Carries one message through validation and upload. Each task has its own UploadS3Manager,
     * and its result goes to sendListener.
     */
    public static class GroupAudioSendTask {
        private Message msgBean;
        private GroupAudioSendListener sendListener;
        private final UploadS3Manager uploadS3Manager = new UploadS3Manager();

        GroupAudioSendTask(Message bean, GroupAudioSendListener sendListener) {
            this.msgBean = bean;
            this.sendListener = sendListener;
        }

        public void publish() {
            // A null or non-voice message fails at once, and the listener still hears of it so
            // that the slot is released.
            if (msgBean == null || msgBean.getType() != Message.Type.VOICE) {
                if (sendListener != null) {
                    sendListener.onSendFailed(null, "数据不合法");
                }
                MsgSender.getInstance().onFailCallback(msgBean);
                return;
            }
            // Stops when the network is down; canBeSend has already reported that failure through
            // sendFaild.
            if (!canBeSend(msgBean)) {
                return;
            }
            MessageBody body = msgBean.getBody();
            if (body == null) {
                MsgSender.getInstance().onFailCallback(msgBean);
                if (sendListener != null) {
                    sendListener.onSendFailed(null, "数据不合法");
                }
                return;
            }
            // A voice message is expected to carry an AudioMeaasgeBody holding the local path and
            // the length.
            AudioMeaasgeBody audioBody = (AudioMeaasgeBody) body;
            try {
                String path = audioBody.audioLocalPath;
                long duration = audioBody.length;
                // An empty path or a length below 1 counts as a missing file, so the message never
                // reaches the upload.
                if (TextUtils.isEmpty(path) || duration < 1) {
                    String msg = "语音文件不存在";
                    sendFaild(msgBean, Message.Status.FAIL, msg);
                    return;
                }
                File audioFile = new File(path);
                if (!audioFile.exists()) {
                    String msg = "语音文件不存在";
                    sendFaild(msgBean, Message.Status.FAIL, msg);
                    return;
                }
                uploadAudioFile(audioFile);
            } catch (Exception e) {
                e.printStackTrace();
                String msg = "语音上传失败";
                sendFaild(msgBean, Message.Status.FAIL, msg);
                LogManagerLite.getInstance().writeLog(TAG, "sendAudio failed, upload failed, e:" + e.getMessage());
            }
        }

        /**
         * Returns true only for a voice message while a network is available. Without a network it
         * marks the message FAIL and reports it; a null or non-voice message just gets false.
         */
        private boolean canBeSend(Message msgSource) {
            if (msgSource != null && msgSource.getType() == Message.Type.VOICE) {
                String msg = "";
                Message.Status status = Message.Status.SENDING;
                if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
                    msg = "当前网络不给力~";
                    status = Message.Status.FAIL;
                }
                if (status == Message.Status.FAIL) {
                    sendFaild(msgSource, status, msg);
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Marks the message with the given status and shows a toast. It schedules MsgSender's
         * failure callback as a priority-queue task, then passes errorMsg to the listener.
         */
        private void sendFaild(Message msg, Message.Status status, String errorMsg) {
            msg.setStatus(status);
            ToastUtils.showToast(AppEnvLite.getContext(), "语音发送失败");
            PriorityQueueSource.addTask(new MsgUnCallbackTask() {
                @Override
                public void asyncInvoke() {
                    MsgSender.getInstance().onFailCallback(msg);
                }
            });
            if (sendListener != null) {
                sendListener.onSendFailed(msg, errorMsg);
            }
        }

        /**
         * The listener runs first, which frees the queue slot. MsgSender then gets a status update
         * and sends the message, whose body now holds the uploaded URL.
         */
        private void sendSuccess(Message msg) {
            if (sendListener != null) {
                sendListener.onSendSuccess(msg);
            }
            MsgSender.getInstance().onStatusCallback(msg, "上传语音成功");
            MsgSender.getInstance().doSendMessage(msg);
        }

        private void uploadAudioFile(@NonNull File audioFile) {
            // Uploads under the "group" category; only the first URL returned is used.
            uploadS3Manager.upload("group", audioFile, new UploadS3Manager.UploadS3Listener() {
                public void onProgress(long transferred, long total) {

                }

                @Override
                public void onSuccess(UploadS3Manager.UploadS3Task task) {
                    String url = null;
                    // A null task, a null or empty URL list, or an empty first URL all lead to the
                    // failure branch below.
                    if (task != null && task.getUrls() != null && task.getUrls().size() > 0) {
                        url = (String) task.getUrls().get(0);
                    }
                    if (!TextUtils.isEmpty(url)) {
                        ((AudioMeaasgeBody) msgBean.getBody()).setRemoteUrl(url);
                        sendSuccess(msgBean);
                    } else {
                        String msg = "语音上传失败，没有链接";
                        sendFaild(msgBean, Message.Status.FAIL, msg);
                        LogManagerLite.getInstance().writeLog(TAG, "sendAudio failed, upload failed, url is empty");
                    }
                }

                @Override
                public void onFailed(int errCode, int errno, String errmsg, String errorMessage) {
                    String msg = "语音上传失败";
                    sendFaild(msgBean, Message.Status.FAIL, msg);
                    LogManagerLite.getInstance().writeLog(TAG, "sendAudio failed, upload failed, errno:" + errno);
                }
            });
        }

    }

    /**
     * Every task is queued first, and startPublish then launches it only if a slot is free. For
     * example, six quick calls start five tasks; the sixth waits until one finishes.
     */
    public void sendAudioMessage(Message msgBean) {
        mSendTaskQueue.offer(new GroupAudioSendTask(msgBean, this));
        startPublish();
    }

    /**
     * Polls at most one task per call, so each enqueue or completion starts no more than one new
     * upload. publish() runs while the lock is held.
     */
    public void startPublish() {
        synchronized (QUEUE_LOCK) {
            if (currentPubTaskCount == MAX_PUBLISH_TASK) {
                return;
            }
            GroupAudioSendTask pubBean = mSendTaskQueue.poll();
            if (pubBean != null) {
                currentPubTaskCount += 1;
                pubBean.publish();
            }
        }
    }

    @Override
    public void onSendSuccess(Message msg) {
        // The slot is freed on an IO thread rather than inline, so a failure reported
        // synchronously from inside publish() changes the counter only after the current
        // startPublish has released the lock. The lock here is reentrant, so the nested
        // startPublish can take it again.
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                synchronized (QUEUE_LOCK) {
                    currentPubTaskCount -= 1;
                    startPublish();
                }
            }
        });
    }

    @Override
    public void onSendFailed(Message msg, String errorMsg) {
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                synchronized (QUEUE_LOCK) {
                    currentPubTaskCount -= 1;
                    startPublish();
                }
            }
        });
    }

    /*------------------------------------发布语音消息 end--------------------------------------------*/

    /*------------------------------------加载语音消息 start--------------------------------------------*/
    private GroupAudioLoadListener loadListener;
    /**
     * URLs whose download is in progress; downloadAudio checks it to skip repeat requests.
     */
    private BlockingQueue<String> loadQuen = new LinkedBlockingQueue<>();

    public void setLoadListener(GroupAudioLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Maps a URL to the audio directory plus the MD5 of the URL plus ".m4a", so one URL always
     * maps to the same local path.
     */
    public static String convertUrlToAudioPath(String url) {
        return FileUtilsLite.getAudioDir() + MD5Util.md5(url) + ".m4a";
    }

    /**
     * Null messages are ignored; the rest are enqueued from an IO thread.
     */
    public void sendAudio(Message msgBean) {
        if (msgBean == null) {
            return;
        }
        msgBean.getBody();
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                sendAudioMessage(msgBean);
            }
        });
    }

    /**
     * Keeps the message id, URL, target path and md5 for the download callbacks. Its own callbacks
     * do nothing; downloadAudio overrides them.
     */
    public static class DownloadAudioListener implements FileRequestListener<File> {
        private String url;
        private int msgId;
        private String path;
        private String md5;

        public DownloadAudioListener(int msgId, String url, String path, String md5) {
            this.url = url;
            this.msgId = msgId;
            this.path = path;
            this.md5 = md5;
        }

        @Override
        public void onResponse(File data) {

        }

        @Override
        public void onAsyncResponse(File data) {

        }

        @Override
        public void onFailure(HttpError error) {

        }

        public String getMd5( ) {
            return md5;
        }

        public int getMsgId( ) {
            return msgId;
        }

        public String getPath( ) {
            return path;
        }

        public String getUrl( ) {
            return url;
        }
    }

    /**
     * Downloads to path plus ".tmp" and renames the file to path only after a response with an
     * existing file. A half-written download therefore never sits at the final path.
     */
    public void downloadAudio(final int msgId, final String url, final String path) {
        //路径是MD5过的，所以同一个地址的音频文件的路径一样，防止多次加载同一个文件
        if (this.loadQuen.contains(url)) {
            return;
        }
        // Recorded before the request starts; the response and failure handlers remove it again so
        // the URL can be fetched later.
        this.loadQuen.add(url);
        String md5 = "md5";

        DownloadAudioListener audioListener = new DownloadAudioListener(msgId, url, path, md5) {
            @Override
            public void onResponse( File response) {
                if (response != null && response.exists()) {
                    //下载成功，将文件从temp重命名到目标路径
                    JobWorker.submit_IO(new Runnable() {
                        @Override
                        public void run() {
                            // The rename runs on an IO thread; the result goes to loadListener as
                            // success or failure through ThreadHelper.post.
                            boolean result = response.renameTo(new File(getPath()));
                            if (result) {
                                if (loadListener != null) {
                                    ThreadHelper.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadListener.onLoadResult(true, getMsgId(), getUrl(), getPath());
                                        }
                                    });
                                }
                            } else {
                                if (loadListener != null) {
                                    ThreadHelper.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadListener.onLoadResult(false,  getMsgId(), getUrl(), getPath());
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    // A null or missing response file is reported as a failure straight away,
                    // without going through ThreadHelper.
                    if (loadListener != null) {
                        loadListener.onLoadResult(false,  getMsgId(), getUrl(), getPath());
                    }
                }
                // The URL is removed as soon as the rename has been scheduled, before the rename
                // finishes.
                loadQuen.remove(url);
            }

            @Override
            public void onFailure(HttpError error) {
                loadQuen.remove(url);
                if (loadListener != null) {
                    loadListener.onLoadResult(false, getMsgId(), getUrl(), getPath());
                }
            }
        };
        // The temp path and the listener are set before start(), so the response handler receives
        // the file at path plus ".tmp".
        new PreDownloadFileRequest().setUrl(url).setFilePath(path + ".tmp").setListener(audioListener).start();
    }
    /*------------------------------------加载语音消息 end--------------------------------------------*/
}
