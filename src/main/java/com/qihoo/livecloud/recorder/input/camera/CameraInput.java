/*
 * Moves camera preview frames into the encoding path on a worker thread. init stores the media
 * settings, reads the preview size from the camera, and registers a buffered preview callback fed
 * by six preallocated buffers. It also creates a single-thread executor. While isEncoding is set,
 * each frame is queued (at most 5 waiting) and one task per frame passes it to doCallback, then
 * hands the buffer back to the camera. Otherwise the buffer goes straight back and the frame is
 * dropped. start and pauseTansport only flip isEncoding. stop also shuts the executor down, waits
 * for it to finish and discards the queue, so frames stop flowing until init runs again.
 */
package com.qihoo.livecloud.recorder.input.camera;

import android.content.Context;
import android.hardware.Camera;

import com.qihoo.livecloud.recorder.input.BaseInput;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.recorder.setting.MediaSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CameraInput extends BaseInput {
    private static final String TAG = "CameraInput";
    private static long oldBrivateCountTime;
    private static long tempBrivateContTime;
    /**
     * Built once by initPreviewCallback and reused by every later init, so it always reads the
     * current inputSetting, queue and executor fields rather than values captured at creation.
     */
    private Camera.PreviewCallback mPreviewCallback = null;

    private ExecutorService mVideoEncodeExecutor;

    /**
     * Read on the camera callback thread and on the executor thread; start, pauseTansport and stop
     * change it from the caller's thread.
     */
    private boolean isEncoding = false;
    /**
     * Holds frame buffers between the camera callback and the executor task. stop sets it to null
     * and initCameraSettings recreates it.
     */
    private LinkedBlockingQueue<byte[]> mDataQueue ;

    private int videoWidth = 0;
    private int videoHeight = 0;

    private void initCameraSettings() {
        // The frame size comes from the camera's actual preview size, not from the source or codec
        // sizes in MediaSettings.
        Camera.Size size = inputSetting.getCamera().getParameters().getPreviewSize();

        videoWidth = size.width;
        videoHeight = size.height;

        initPreviewCallback();
        // Clears any plain preview callback before the buffered one is installed, so each frame is
        // delivered through a single callback.
        inputSetting.getCamera().setPreviewCallback(null);
        inputSetting.getCamera().setPreviewCallbackWithBuffer(mPreviewCallback);
        // With setPreviewCallbackWithBuffer the camera only fills buffers that were handed to it,
        // so these six form the whole pool. Each buffer is width*height*3/2 bytes; for a 1280x720
        // preview that is 1,382,400 bytes.
        for (int i =0 ; i< 6 ; i++){
            byte[] frameData = new byte[videoWidth
                    * videoHeight * 3 / 2];
            inputSetting.getCamera().addCallbackBuffer(frameData);
        }
        // The capacity of 10 is above the limit of 5 enforced in the callback, so offer there does
        // not fail for lack of room.
        if (mDataQueue == null) {
            mDataQueue = new LinkedBlockingQueue<byte[]>(10);
        } else {
            mDataQueue.clear();
        }

        RecorderLogger.i(TAG,"CameraInput-----initCameraSettings()---");
    }

    private void initPreviewCallback() {
        if (mPreviewCallback != null) {
            return;
        }
        mPreviewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                // Returning early here leaves no buffer to hand back, so a null frame costs
                // nothing from the pool.
                if (data == null) {
                    return;
                }

                if (inputSetting == null || inputSetting.getCamera() == null) {
                    return;
                }

                if (isEncoding && mDataQueue != null) {
                    // 将 mDataQueue 的大小控制在 5 帧以内，丢帧
                    if (mDataQueue.size() < 5) {
                        mDataQueue.offer(data);

                        // Each accepted frame schedules exactly one task. On the single worker
                        // thread, tasks and queued buffers therefore pair up in FIFO order.
                        if (mVideoEncodeExecutor != null  && !mVideoEncodeExecutor.isShutdown()) {
                            mVideoEncodeExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    byte[] videoData = mDataQueue.poll();
                                    // isEncoding is checked again because pauseTansport or stop
                                    // may have run after the frame was queued. Such a frame is
                                    // skipped but its buffer is still returned.
                                    if (isEncoding) {
                                        doCallback(videoData,videoWidth, videoHeight);
                                    }
                                    // The buffer goes back whether or not it was delivered.
                                    // Without this the six-buffer pool would drain and the camera
                                    // would stop producing frames.
                                    inputSetting.getCamera().addCallbackBuffer(videoData);
                                }
                            });
                        }
                    }else {
                        // Queue already holds 5 frames: this frame is dropped and its buffer
                        // returned at once, keeping the pool full.
                        inputSetting.getCamera().addCallbackBuffer(data);
                    }
                } else {
                   inputSetting.getCamera().addCallbackBuffer(data);
                }
            }
        };
    }


    @Override
    public boolean init(Context context, MediaSettings mediaSettings) {

        RecorderLogger.i(TAG,"CameraInput-----init()---");
        boolean ret = false;
        // Without settings or a camera, init returns false and leaves all state untouched.
        if (mediaSettings != null && mediaSettings.getCamera() != null) {

            // On re-init the running pipeline is stopped first, which waits for queued tasks.
            // Encoding is re-enabled only if it was on before; the executor and queue are rebuilt
            // just below.
            if (inputSetting != null) {
                boolean isRunning = isEncoding;
                stop();
                if (isRunning) {
                    start();
                }
            }

            inputSetting = mediaSettings;
            // Zeroed before initCameraSettings reads them again from the new camera's preview
            // size.
            videoWidth = 0;
            videoHeight = 0;

            initCameraSettings();
            // Non-null here only on a first init where no stop has run; stop always leaves it
            // null.
            if (mVideoEncodeExecutor == null) {
                mVideoEncodeExecutor = Executors.newSingleThreadExecutor();
            }

            ret = true;
        }

        return ret;
    }

    @Override
    public void unInit() {
    }

    public void pauseTansport() {
        isEncoding = false;
        RecorderLogger.i(TAG,"CameraInput-----pauseTansport()---isEncoding:"+isEncoding);
    }

    @Override
    public void start() {
        isEncoding = true;
        RecorderLogger.i(TAG,"CameraInput-----start()---isEncoding:"+isEncoding);
    }

    @Override
    public synchronized void stop() {
        RecorderLogger.i(TAG,"video stop start");

        isEncoding = false;

        if (mVideoEncodeExecutor != null) {
            mVideoEncodeExecutor.shutdown();
            try {
                // The wait is effectively unbounded: the caller blocks until every queued frame
                // task has run, and those tasks still return their buffers. An interruption is
                // only printed and the stop continues.
                mVideoEncodeExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVideoEncodeExecutor = null;
        }

        if (mDataQueue != null) {
            mDataQueue.clear();
            mDataQueue = null;
        }

        RecorderLogger.i(TAG,"video stop end");
    }
}
