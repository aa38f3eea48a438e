/*
 * Runs one download-and-remux job at a time through a single process-wide instance. start()
 * creates a HandlerThread, then on that thread probes the source's codecs through PlayUtil and
 * starts either a Transcode or a TranscodeStream native job. Native progress, success and error
 * callbacks are turned into handler messages. The handler then releases the native object, calls
 * the caller's TranscodeMsgCallBack and quits its looper. stop() releases whichever native object
 * exists under the same lock, drops queued messages and quits the thread. isDownloading,
 * downloadType and both native references are shared by the caller's thread, the handler thread
 * and the native callbacks.
 */
package com.qihoo.livecloud.play.jni;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.model.MediaCodecInfo;

import java.util.Map;

public class QHVCDownloader {
    private static final String TAG = "QHVCDownloader";
    /**
     * Message codes used to forward native events to the handler thread; arg1 carries the progress
     * value only for MSG_PROGRESS.
     */
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_COMPLETE = 1;
    private static final int MSG_ERROR = 2;
    /**
     * Both are recreated on every accepted start() and dropped again when a job completes, fails
     * or is stopped.
     */
    private Handler handler;
    private HandlerThread handlerThread;
    /**
     * At most one of these is set per job, chosen by downloadType. Destroy-and-null always happens
     * while holding the instance lock, so the handler cleanup and stop() cannot both destroy the
     * same object.
     */
    private volatile Transcode transcode;
    private volatile TranscodeStream transcodeStream;
    /**
     * Set by start() and cleared by the handler cleanup or by stop(); while true, further start()
     * calls are rejected.
     */
    private volatile boolean isDownloading = false;
    /**
     * Decides which of the two native references the cleanup paths destroy; the download thread
     * overwrites it once the remux path is chosen.
     */
    private int downloadType = Transcode_Type; //下载的方式，转码或者转ts

    private static final int Transcode_Type = 1;//复用转码
    private static final int TranscodeStream_Type = 2;//复用ts

    /**
     * Every method is called on the download HandlerThread, not on the thread that called start().
     */
    public interface TranscodeMsgCallBack{
        void onProgress(int progress);
        void onComplete();
        void onError();
    }

    /**
     * 获取一个下载实例
     * @return
     */
    public static QHVCDownloader getInstance(){
        // Lazily created on first call by the holder class's static initializer, so every caller
        // shares one instance.
        return SingletonHolder.instance;
    }

    /**
     * 启动下载
     * @param src 下载地址
     * @param start 下载开始时间
     * @param end 下载结束时间
     * @param decryptType 解密方式
     * @param dst 下载到的本地路径
     * @param callback 下载结果回调
     * @return
     */
    public int start(final String src, final long start, final long end,final int fps, final String key, final int decryptType, final String dst, final Map<String,Object> snapParams, final TranscodeMsgCallBack callback) {
        PlayerLogger.i(TAG,"start");
        // A second start while a job is active returns -1 without touching the running job.
        if (isDownloading){
            PlayerLogger.w(TAG,"is downloading...");
            return -1;
        }
        isDownloading = true;
        handlerThread = new HandlerThread("downloadThread");
        handlerThread.start();
        // Messages are handled one at a time on downloadThread, so no completion or error is
        // processed until the posted startup work below has returned.
        handler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case MSG_PROGRESS:
                        // arg1 is the native progress value cast from long to int.
                        callback.onProgress(msg.arg1);
                        break;
                    case MSG_COMPLETE:
                        // Same lock as stop(), so the native object is destroyed at most once.
                        synchronized (QHVCDownloader.this) {
                            if (downloadType == Transcode_Type && transcode != null) {
                                transcode.destory();
                                transcode = null;
                            }
                            if (downloadType == TranscodeStream_Type && transcodeStream != null) {
                                transcodeStream.destory();
                                transcodeStream = null;
                            }
                        }
                        callback.onComplete();
                        // quitSafely lets messages that are already due still run, then ends the
                        // looper; the thread reference and busy flag are then reset so a new
                        // start() is accepted.
                        getLooper().quitSafely();
                        handlerThread = null;
                        isDownloading = false;
                        break;
                    case MSG_ERROR:
                        synchronized (QHVCDownloader.this) {
                            if (downloadType == Transcode_Type && transcode != null) {
                                transcode.destory();
                                transcode = null;
                            }
                            if (downloadType == TranscodeStream_Type && transcodeStream != null) {
                                transcodeStream.destory();
                                transcodeStream = null;
                            }
                        }
                        callback.onError();
                        // Sets the interrupt flag on the handler thread itself, which is the
                        // current thread here, before its looper quits.
                        Thread.currentThread().interrupt();
                        getLooper().quitSafely();
                        handlerThread = null;
                        isDownloading = false;
                        break;
                }
            }
        };

        // This Thread is never started; handler.post runs its run() directly on downloadThread.
        // The native probe and startRemux therefore block that looper until they return.
        Thread thread = new Thread(){
            @Override
            public void run(){
                        PlayerLogger.i(TAG, "start download thread");
                        // Native call that fills in the source's audio and video codec names using
                        // the caller's key and decrypt type.
                        MediaCodecInfo mediaCodecInfo = PlayUtil.getMediaCodecInfo(src,key, decryptType);//从底层获取编码信息
                        // interrupted() checks and clears the current thread's flag, which is
                        // downloadThread. It is true when stop() interrupted the thread before the
                        // probe returned, and then no native job is created.
                        if (interrupted()) {
                            PlayerLogger.i(TAG, "thread interrupt");
                            return;
                        }
                        PlayerLogger.i(TAG, "mediaCodecInfo=" + mediaCodecInfo.toString());
                        // With either codec missing, both are forced to g711 and mjpeg, which
                        // always leads to remux type 4 below.
                        if (mediaCodecInfo.getAudioCodec() == null || mediaCodecInfo.getVideoCodec() == null) {
                            PlayerLogger.w(TAG, "mediaCodecInfo fail codec is null");
                            // 当音视频编码未读取到时使用默认g711和mjpeg
                            mediaCodecInfo.setAudioCodec("g711");
                            mediaCodecInfo.setVideoCodec("mjpeg");
                        }
                        // 音频不是aac或视频为mjpeg时使用TranscodeStream复用，否则使用Transcode
                        int remuxType = -1;
                        // Chooses the remux mode. aac audio with h264 video, or empty audio with
                        // non-mjpeg video, keeps -1 and uses Transcode. aac with mjpeg gives 3.
                        // g711 with mjpeg gives 4. g711 with h264 gives 5, or 4 when a rotate
                        // value is given.
                        if (!TextUtils.isEmpty(mediaCodecInfo.getAudioCodec()) && !"aac".equals(mediaCodecInfo.getAudioCodec())
                                || "mjpeg".equals(mediaCodecInfo.getVideoCodec())) {//mjpeg编码器
                            remuxType = 4;
                            if ("mjpeg".equals(mediaCodecInfo.getVideoCodec()) && "aac".equals(mediaCodecInfo.getAudioCodec())) {
                                remuxType = 3;
                            }
                            if (!"mjpeg".equals(mediaCodecInfo.getVideoCodec()) && !"aac".equals(mediaCodecInfo.getAudioCodec())) {
                                remuxType = 5;
                                // 有旋转角度时使用复用方式4
                                if (snapParams != null && snapParams.containsKey("rotate")) {
                                    Object rotateO = snapParams.get("rotate");
                                    if (rotateO != null && rotateO instanceof Integer) {
                                        int rotate = (Integer) rotateO;
                                        if (rotate != 0 && rotate != 360) {
                                            remuxType = 4;
                                        } else {
                                            remuxType = 5;
                                        }
                                    }
                                }
                            }
                        }
                        // Any positive remux type routes the job to TranscodeStream; only -1 uses
                        // Transcode.
                        if (remuxType > 0) {
                            downloadType = TranscodeStream_Type;
                            transcodeStream = new TranscodeStream();
                            transcodeStream.create();
                            // This path passes 0 for start, end and decrypt type, so the caller's
                            // time range and decrypt type are not forwarded; key, fps, dst and
                            // snapParams are.
                            transcodeStream.startRemux(remuxType, src, 0, 0, 0, fps, dst, key, snapParams, new TranscodeStream.TranscodeMsgCallBack() {
                                @Override
                                public void onMsg(long n64Command, long n64Param) {
                                    PlayerLogger.i(TAG, "-------command " + n64Command + " param:" + n64Param);
                                    // Progress is forwarded on every report; log lines are written
                                    // on each callback regardless of command.
                                    if (n64Command == TranscodeStream.TranscodeTCommandProgress) {
                                        PlayerLogger.d(TAG, "下载进度 " + n64Param);
                                        Message message = Message.obtain();
                                        message.what = MSG_PROGRESS;
                                        message.arg1 = (int) n64Param;
                                        handler.sendMessage(message);
                                    }
                                    // Only success with the complete param counts as finished; an
                                    // error is reported as the success command paired with the
                                    // error param.
                                    if (n64Command == TranscodeStream.TranscodeTCommandSucess &&n64Param == TranscodeStream.TranscodeTParamComplete) {
                                        PlayerLogger.d(TAG, "下载成功");
                                        Message message = Message.obtain();
                                        message.what = MSG_COMPLETE;
                                        handler.sendMessage(message);
                                    }
                                    // Destroy acknowledgement only clears the reference and sends
                                    // no message to the caller.
                                    if (n64Command == TranscodeStream.TranscodeTCommandSucess &&n64Param == TranscodeStream.TranscodeTParamDestory){
                                        PlayerLogger.d(TAG, "下载任务销毁完成");
                                        transcodeStream = null;
                                    }
                                    if (n64Command == TranscodeStream.TranscodeTCommandSucess &&n64Param == TranscodeStream.TranscodeTParamError) {
                                        PlayerLogger.d(TAG, "下载失败");
                                        Message message = Message.obtain();
                                        message.what = MSG_ERROR;
                                        handler.sendMessage(message);
                                    }
                                }
                            });
                        } else {
                            downloadType = Transcode_Type;
                            transcode = new Transcode();
                            transcode.create();
                            // Unlike the stream path, this one forwards the caller's start, end
                            // and decrypt type.
                            transcode.startRemux(src, start, end, key, decryptType, dst, snapParams, new Transcode.TranscodeMsgCallBack() {
                                @Override
                                public void onMsg(long n64Command, long n64Param) {
                                    if (n64Command == Transcode.TranscodeTCommandProgress) {
                                        PlayerLogger.d(TAG, "下载进度 " + n64Param);
                                        Message message = Message.obtain();
                                        message.what = MSG_PROGRESS;
                                        message.arg1 = (int) n64Param;
                                        handler.sendMessage(message);
                                    }
                                    // Any success command counts as complete here, regardless of
                                    // its param.
                                    if (n64Command == Transcode.TranscodeTCommandSucess) {
                                        PlayerLogger.d(TAG, "下载成功");
                                        Message message = Message.obtain();
                                        message.what = MSG_COMPLETE;
                                        handler.sendMessage(message);
                                    }
                                    if (n64Command == Transcode.TranscodeTCommandError) {
                                        PlayerLogger.d(TAG, "下载失败");
                                        Message message = Message.obtain();
                                        message.what = MSG_ERROR;
                                        handler.sendMessage(message);
                                    }
                                }
                            });
                        }
            }
        };
        // Queues the startup work on downloadThread; 0 only means the job was accepted, and the
        // real outcome arrives through the callback.
        handler.post(thread);
        return 0;
    }

    /**
     * 停止下载
     */
    public void stop(){
        // Returns early when no job is running and neither native object exists.
        PlayerLogger.i(TAG,"stop");
        if (!isDownloading && transcode == null && transcodeStream == null) {
            PlayerLogger.i(TAG, "the transcode is destory");
            return;
        }
        // Holds the same lock as the handler cleanup, so an object that cleanup already destroyed
        // and nulled is skipped here.
        synchronized (this) {
            if (downloadType == Transcode_Type && transcode != null) {
                // Only the Transcode path is asked to stop remuxing before being destroyed;
                // TranscodeStream is destroyed directly.
                transcode.stopRemux();
                transcode.destory();
                transcode = null;
            }
            if (downloadType == TranscodeStream_Type && transcodeStream != null) {
                transcodeStream.destory();
                transcodeStream = null;
            }
        }
        if (handler!=null) {
            // Removes every queued message and the posted startup work, if not yet run, so no
            // callback fires for a stopped job from what was already queued.
            handler.removeCallbacksAndMessages(null);
        }
        // Read once, because the download thread nulls the field when it completes or fails.
        HandlerThread thread = handlerThread;
        if (thread!=null){
            // The interrupt makes the interrupted() check in the startup work return early if the
            // probe is still running; quitSafely then ends the looper.
            thread.interrupt();
            thread.quitSafely();
            handlerThread = null;
        }
        isDownloading = false;
        PlayerLogger.i(TAG,"stop end");
    }

    /**
     * Holder idiom: the instance is built when this class is first loaded, which happens on the
     * first getInstance() call.
     */
    private static class SingletonHolder{
        private static final QHVCDownloader instance = new QHVCDownloader();
    }
    /**
     * Private so that getInstance() is the only way to obtain the downloader.
     */
    private QHVCDownloader(){}
}
