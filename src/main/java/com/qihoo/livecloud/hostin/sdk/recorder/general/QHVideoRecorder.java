/*
 * Captures NV21 camera preview frames with the legacy android.hardware.Camera API and passes each
 * one, on a single background thread, to a video source sink and an optional local render
 * callback. preview() opens the camera through openCamera(), binds it to the TextureView's
 * SurfaceTexture or to an offscreen one it creates, registers this object as a buffered preview
 * callback and starts the preview. onPreviewFrame queues filled buffers and schedules one task per
 * frame; each task polls a frame, delivers it and hands the buffer back to the camera, so a fixed
 * pool of buffers keeps circulating. releaseCamera stops the preview, drains the executor and
 * releases the camera, and destroy also detaches the view.
 */
package com.qihoo.livecloud.hostin.sdk.recorder.general;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.tools.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class QHVideoRecorder implements Camera.PreviewCallback, TextureView.SurfaceTextureListener{

    /**
     * Number of preview buffers allocated on each camera open, and also the queue capacity. With
     * 4, onPreviewFrame queues a frame only while fewer than 3 are waiting, so at most 3 frames
     * are pending at once.
     */
    private static final int FRAME_BUFFER_NUM = 4;

    private Context context;

    private QHCameraType mCurrCameraType;
    /**
     * Requested sizes are stored as portrait width and height. setCameraPreviewSize compares them
     * swapped, so 720 by 1280 matches a supported 1280x720 camera size.
     */
    private int m_camera_preview_width1;
    private int m_camera_preview_height1;
    private int m_camera_preview_width2;
    private int m_camera_preview_height2;

    private int mCameraPreviewWidth;
    private int mCameraPreviewHeight;

    private QHLiveCloudVideoSourceEvent mVideoSource;
    private QHLocalVideoRenderCallback mLocalVideoRenderCallback;

    private int rotation = 0;
    /**
     * Rotation sent with every delivered frame. It is the display rotation for the back camera and
     * (rotation + 180) % 360 for the front camera, so a rotation of 90 gives 270.
     */
    private int mCodeOrientation = 0;

    private ExecutorService mVideoEncodeExecutor;
    private LinkedBlockingQueue<byte[]> mDataQueue;

    /**
     * Set true by preview and false by destroy. It gates both enqueueing in onPreviewFrame and
     * delivery inside the queued tasks.
     */
    private boolean isEncoding = false;

    private Camera mCamera;

    /**
     * True once initGLSurfaceView has attached a view. preview then waits for the view's
     * SurfaceTexture, and destroy leaves releasing that texture to the view.
     */
    private boolean hasTextureView;

    public QHVideoRecorder(Context context){
        m_camera_preview_width1 = 720;
        m_camera_preview_height1 = 1280;
        m_camera_preview_width2 = 720;
        m_camera_preview_height2 = 1280;
        this.context = context;
        mCurrCameraType = QHCameraType.FRONT;
        hasTextureView = false;
    }

    /**
     * Restarts the preview only when a view is attached, because that preview call was skipped
     * earlier while no texture existed.
     */
    private void handleSetSurfaceTexture(SurfaceTexture st) {
        mCurrentSurfaceTexture = st;
        if (hasTextureView)
            preview();
    }

    /**
     * releaseCamera runs first. It shuts down the executor and clears the queue, so every open
     * starts with a fresh set of buffers sized for the new preview size.
     */
    private void openCamera() {
        releaseCamera();

        // Camera.open() with no id opens the first back-facing camera, so mCurrCameraType does not
        // choose the camera on this path.
        if (QHCameraUtil.isFroyo())
            mCamera = Camera.open();// 去取后置那个摄像头
        else
            mCamera = Camera.open(mCurrCameraType.getCameraId());

        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");
        }

        Camera.Parameters params = mCamera.getParameters();
        if (mCurrCameraType == QHCameraType.BACK)
            setFocusMode(params, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        else
            setFocusMode(params, Camera.Parameters.FOCUS_MODE_AUTO);

        // In this branch rotation is not updated, so mCodeOrientation below is computed from the
        // value rotation already held (0 initially).
        if (QHCameraUtil.is2016Nexus6P() && mCurrCameraType == QHCameraType.FRONT) {
            setCameraDisplayOrientation(QHCameraUtil.addDegreesToRotation(QHCameraUtil.getDisplayRotationValue(context), 180));
        } else {
            rotation = QHCameraUtil.getDisplayRotationValue(context);
            setCameraDisplayOrientation(rotation);
        }

        if (mCurrCameraType == QHCameraType.FRONT)
            mCodeOrientation = (rotation + 180) % 360;
        else
            mCodeOrientation = rotation;

        setCameraPreviewSize(params);

        params.setPreviewFormat(ImageFormat.NV21);

        // The parameters are applied before the preview size is read back, so the buffers match
        // the size the camera will actually use.
        mCamera.setParameters(params);

        int[] fpsRange = new int[2];
        Camera.Size mCameraPreviewSize = params.getPreviewSize();
        params.getPreviewFpsRange(fpsRange);
        String previewFacts = mCameraPreviewSize.width + "x" + mCameraPreviewSize.height;

        if (mDataQueue != null) {
            mDataQueue.clear();
        } else {
            mDataQueue = new LinkedBlockingQueue<>(FRAME_BUFFER_NUM);
        }

        // 保证视频帧数据不丢，后续用队列从相机buffer中取出数据进行编码
        for (int i = 0; i < FRAME_BUFFER_NUM; i++) {
            // NV21 holds a full-size Y plane plus interleaved VU at quarter size, which is 12 bits
            // per pixel: 1280x720 needs 921600 + 460800 = 1382400 bytes.
            byte[] mCallbackBuffer = new byte[mCameraPreviewSize.width * mCameraPreviewSize.height * 3 / 2];
            mCamera.addCallbackBuffer(mCallbackBuffer); // 对于nv21格式，这样才能存下preview里的数据
        }

        mCameraPreviewWidth = mCameraPreviewSize.width;
        mCameraPreviewHeight = mCameraPreviewSize.height;

        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, camera previewSize: (" + mCameraPreviewWidth + "," + mCameraPreviewHeight + ")");
        }
    }

    private void setCameraDisplayOrientation(int rotation) {
        if (mCamera != null)
            mCamera.setDisplayOrientation(rotation);
    }

    /**
     * An exact match of either requested size wins immediately and clears any 16:9 candidates.
     * Otherwise the largest exact 16:9 size is used, and failing that the largest supported size.
     */
    private void setCameraPreviewSize(Camera.Parameters params) {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();

        List<Camera.Size> result = new ArrayList<Camera.Size>();
        for (Camera.Size size : sizes) {
            if ((size.width == m_camera_preview_height1 && size.height == m_camera_preview_width1)) {
                result.clear();
                result.add(size);
                break;
            }
            if ((size.width == m_camera_preview_height2 && size.height == m_camera_preview_width2)) {
                result.clear();
                result.add(size);
                break;
            }
            // This is 1.0 only when width*9 equals height*16 exactly: 1920x1080 gives 17280/17280
            // and qualifies, while 1280x768 does not.
            double aspect = (double) size.width * 9 / (size.height * 16);  // 16:9 的规则
            if (aspect == 1.0)
                result.add(size);
        }

        // 设置预览size
        int width;
        int height;
        if (result.size() > 0) { // 传出16:9中的最大预览size
            if (result.size() > 1) {
                // Sorts ascending by pixel area, so the last element is the largest candidate.
                Collections.sort(result, new Comparator<Camera.Size>(){
                    @Override
                    public int compare(Camera.Size size1, Camera.Size size2) {
                        int a = size1.width * size1.height;
                        int b = size2.width * size2.height;
                        return a > b ? 1 : a == b ? 0 : -1;
                    }
                });
            }

            width = result.get(result.size() - 1).width;
            height = result.get(result.size() - 1).height;
        } else { // 传出list中的最大预览size
            if (sizes.size() > 1) {
                // Sorts the list returned by getSupportedPreviewSizes in place, using the same
                // ascending area order.
                Collections.sort(sizes, new Comparator<Camera.Size>(){
                    @Override
                    public int compare(Camera.Size size1, Camera.Size size2) {
                        int a = size1.width * size1.height;
                        int b = size2.width * size2.height;
                        return a > b ? 1 : a == b ? 0 : -1;
                    }
                });
            }

            width = sizes.get(sizes.size() - 1).width;
            height = sizes.get(sizes.size() - 1).height;
        }

        params.setPreviewSize(width, height);
    }

    /**
     * If the requested mode is unsupported, the camera's current focus mode stays unchanged.
     */
    private void setFocusMode(Camera.Parameters params, String focusMode) {
        if (params == null)
            return;

        if (params.getSupportedFocusModes().contains(focusMode))
            params.setFocusMode(focusMode);
    }

    public void destroy() {
        // Cleared before the executor drains, so tasks still queued skip delivery.
        isEncoding = false;
        releaseCamera();

        // An offscreen texture that preview created is released here. A view-owned texture is
        // released by the view after onSurfaceTextureDestroyed returns true.
        if (!hasTextureView && mCurrentSurfaceTexture != null) {
            mCurrentSurfaceTexture.release();
            mCurrentSurfaceTexture = null;
        }

        if (mTextureView != null) {
            mTextureView.setSurfaceTextureListener(null);
            mTextureView = null;
        }

        if (Logger.LOG_ENABLE) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn: QHVideoRecorder destroy()..");
        }
    }

    private SurfaceTexture mCurrentSurfaceTexture;
    private TextureView mTextureView;
    /**
     * The argument is cast to TextureView, so any other View type throws ClassCastException. Call
     * this before preview so that preview waits for the texture.
     */
    public void initGLSurfaceView(View glSurfaceView) {
        mTextureView = (TextureView) glSurfaceView;
        mTextureView.setSurfaceTextureListener(this);
        hasTextureView = true;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        // Every buffer that arrives must be passed back through addCallbackBuffer, here or in the
        // task. Otherwise the pool of 4 runs dry and the camera stops delivering frames.
        if (bytes == null || mCamera == null)
            return;

        if (isEncoding && mDataQueue != null) {
            if (mDataQueue.size() < FRAME_BUFFER_NUM - 1) {

                mDataQueue.offer(bytes);

                if (mVideoEncodeExecutor != null && !mVideoEncodeExecutor.isShutdown()) {
                    // Each enqueued frame schedules exactly one task that polls one frame, and the
                    // single thread keeps frames in arrival order.
                    mVideoEncodeExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isEncoding) {
                                byte[] mCurrentFrame = mDataQueue.poll();

                                if (mVideoSource != null) {
                                    int degree = mCodeOrientation;
                                    mVideoSource.deliverFrame(mCurrentFrame, mCameraPreviewWidth, mCameraPreviewHeight, 0, 0, 0, 0,
                                            degree, System.currentTimeMillis(), 3);
                                }

                                if (mLocalVideoRenderCallback != null) {
                                    mLocalVideoRenderCallback.onFrameAvailable(mCurrentFrame, mCameraPreviewWidth, mCameraPreviewHeight);
                                }
                                // Returns the buffer to the camera pool only after both consumers
                                // have used it.
                                if (mCamera != null && mCurrentFrame != null) {
                                    mCamera.addCallbackBuffer(mCurrentFrame);
                                }
                            }
                        }
                    });
                }
            } else {
                // The queue is near full, so this frame is dropped and its buffer is reused at
                // once.
                mCamera.addCallbackBuffer(bytes);
            }
        } else {
            mCamera.addCallbackBuffer(bytes);
        }
    }

    /**
     * If a view is attached but its texture is not available yet, this returns without effect.
     * onSurfaceTextureAvailable calls it again later.
     */
    public synchronized void preview() {
        if (hasTextureView && mCurrentSurfaceTexture == null)
            return;

        isEncoding = true;
        openCamera();

        if (mCamera == null)
            return;

        if (mCurrentSurfaceTexture == null)
            mCurrentSurfaceTexture = new SurfaceTexture(10);

        if (mCurrentSurfaceTexture != null) {
            try {
                mCamera.setPreviewTexture(mCurrentSurfaceTexture);
            } catch (Throwable t) {
                // If binding the texture fails, the camera is released and preview returns without
                // starting, while isEncoding stays true.
                mCamera.release();
                mCamera = null;
                t.printStackTrace();
                Logger.e("LiveCloudHostIn", "LiveCloudHostIn, Camera start preview failed! ");
                return;
            }
        }

        try {
            mCamera.setPreviewCallbackWithBuffer(this);
            // Created lazily because openCamera's releaseCamera shuts the previous executor down
            // and sets it to null.
            if (mVideoEncodeExecutor == null)
                mVideoEncodeExecutor = Executors.newSingleThreadExecutor();
        } catch (Throwable t) {
            mCamera.release();
            mCamera = null;
            t.printStackTrace();
        }

        if (mCamera != null) {
            mCamera.startPreview();
        } else {
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn, Camera start preview failed! ");
        }
    }

    /**
     * Preview is stopped first so no new frames arrive. The executor is then drained, so pending
     * tasks finish while the camera is still open, and only after that is the camera released.
     */
    public void releaseCamera(){
        if (mCamera != null) {
            mCamera.stopPreview();
        }

        if (mVideoEncodeExecutor != null) {
            mVideoEncodeExecutor.shutdown();
            try {
                mVideoEncodeExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mVideoEncodeExecutor = null;
        }

        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        if (mDataQueue != null)
            mDataQueue.clear();

    }

    /**
     * Toggles the facing and reopens the camera. preview calls openCamera again, so the camera is
     * opened twice here, and the second open is skipped if a view's texture is not yet available.
     */
    public void switchCamera(){
        if (mCurrCameraType == QHCameraType.FRONT)
            mCurrCameraType = QHCameraType.BACK;
        else
            mCurrCameraType = QHCameraType.FRONT;

        openCamera();
        preview();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        handleSetSurfaceTexture(st);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        // Stops the camera before the texture it renders into goes away.
        releaseCamera();
        mCurrentSurfaceTexture = null;

        // Returning true lets the view release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {

    }

    /**
     * Read on the executor thread for every frame, so a callback set here takes effect from the
     * next delivered frame.
     */
    public void setLocalVideoCallback(QHLocalVideoRenderCallback localVideoRenderCallback){
        this.mLocalVideoRenderCallback = localVideoRenderCallback;
    }

    public void setVideoSource(QHLiveCloudVideoSourceEvent videoSource) {
        // Read on the executor thread for every frame; it receives the frame, the preview size and
        // mCodeOrientation.
        this.mVideoSource = videoSource;
    }
}
