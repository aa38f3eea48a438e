/*
 * Drives one legacy Android Camera for a live preview. It opens the front or back camera, picks an
 * NV21 preview size, sets focus, orientation, zoom and flash, and streams preview frames to a
 * LiveCameraManagerCallback. openCamera configures the device and registers the frame callback
 * through refreshCallback and updateCallback. startPreview or switchCamera then attach a
 * SurfaceTexture and start the preview. Each frame reaches onPreviewFrame, is matched against
 * three recycled buffers, may be thinned to every other frame, and is handed to the callback by
 * applyCapture, which puts the resulting array back in the camera's queue. A static instance from
 * getInstance is cleared by release, and tap-to-focus maps view coordinates into the camera's
 * -1000..1000 area space.
 */
package com.bralefen.video_render.manager;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import com.engine.logfile.LogManagerLite;
import com.gesture.GestureInfo;
import com.bralefen.camera.CameraHelper;
import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.live.camera.CameraOrientationManager;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.welsatix.fu.FUFaceDetector;
import com.welsatix.fu.FUFaceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Receives preview frames as a Camera.PreviewCallback and device angles as an orientation
 * listener. switchCamera, closeCamera and openCamera are synchronized on the instance, so opening,
 * switching and closing never interleave with each other.
 */
public class LiveCameraManager implements Camera.PreviewCallback, CameraOrientationManager.IOrientationListener {
    /**
     * Created lazily by getInstance and set back to null by release; the constructor is public, so
     * callers can also build separate instances that this field does not track.
     */
    private static LiveCameraManager sInstance;
    /**
     * Held weakly, so this manager does not keep the activity alive. Each method that needs the
     * activity returns early when the reference is gone or when release has nulled it.
     */
    private WeakReference<Activity> activityRef;

    /**
     * 这些机型优先使用 auto 对焦模式
     */
    public static boolean isSpecialModel = false;

    static {
        // Matching is by substring of Build.MODEL, so any model name that contains one of these
        // codes qualifies. A name containing SM-N9008 also contains SM-N900, yet the inner check
        // below keeps it out.
        String phoneModel = Build.MODEL;
        if (phoneModel.contains("GT-I9505") || phoneModel.contains("GT-I9506")
                || phoneModel.contains("GT-I9500") || phoneModel.contains("SGH-I337")
                || phoneModel.contains("SGH-M919") || phoneModel.contains("SCH-I545")
                || phoneModel.contains("SPH-L720") || phoneModel.contains("GT-I9508")
                || phoneModel.contains("SHV-E300") || phoneModel.contains("SCH-R970")
                || phoneModel.contains("SM-N900") || phoneModel.contains("LG-D801")) {
            if (!phoneModel.contains("SM-N9008")) {
                isSpecialModel = true;
            }
        }
    }

    /**
     * The orientation listener is only created and registered when an activity is given; it is
     * built from the application context rather than the activity itself.
     */
    public LiveCameraManager(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        if (activity != null) {
            orientationManager = new CameraOrientationManager(activity.getApplicationContext());
            orientationManager.setListener(this);
        }

        previewFrameCount = 0;
    }

    private GestureInfo[] gestureInfos = new GestureInfo[5];
    private CameraOrientationManager orientationManager = null;
    /**
     * A Surface.ROTATION_* value, set by setRotation or setDeviceRotation and read by
     * updateDisplayAngle and CameraHelper.getDisplayOrientation.
     */
    private int rotationIndex;
    /**
     * Latest angle from the orientation listener, or read directly from the orientation manager
     * when openCamera runs.
     */
    private int deviceOrientation = 0;

    /**
     * Facing that camera switches and back-camera opens record. openCamera compares it with the
     * current camera's facing to decide whether a facing change needs a close and reopen.
     */
    private boolean defaultFront = true;
    /**
     * 是否隔一帧取一帧
     */
    private boolean halfRate = false;
    /**
     * Only counts frames while halfRate is on; frames that land on an even count are dropped.
     */
    private int frameCounter = 0;
    /**
     * Total frames seen, used in log lines; only the constructor resets it.
     */
    private long previewFrameCount=0;

    public int viewWidth = 504;
    public int viewHeight = 896;
    public int cropWidth = 750;
    public int cropHeight = 668;

    private int fallbackWidth = 360;
    private int fallbackHeight = 640;


    /**
     * 实际摄像机画面宽高
     */
    public int previewWidth = 0;
    public int previewHeight = 0;

    /**
     * Degrees passed to Camera.setDisplayOrientation. It is reported to the callback and used by
     * focusOnPoint to rotate tap coordinates into sensor space.
     */
    private int displayOrientation = 0;
    private int sensorOrientation = 0;
    private int pendingOrientation = 0;

    private int initWidth = viewWidth;
    private int initHeight = viewHeight;

    /**
     * Null whenever no device is held; closeCamera releases the device and then clears this.
     */
    private Camera camera = null;

    /**
     * Set true only after a device is open and its display orientation has been applied.
     * updateCallback and clearCallback skip the camera calls while it is false.
     */
    private AtomicBoolean cameraOpened = new AtomicBoolean(false);

    /**
     * -1 means no specific camera, so openCamera picks by facing. openCamera stores 1 after
     * openFrontCamera and 0 after openBackCamera; switchCamera stores the ids that CameraHelper
     * reports.
     */
    private int cameraId = -1;

    /**
     * Only evaluated in openCamera when cameraId is 1.
     */
    private boolean supportsTorch = false;

    private CameraHelper cameraHelper = null;

    private List<Camera.Size> supportedSizes = null;

    private boolean isSwitching = false;

    /**
     * Surface from the last successful startPreview, which switchCamera attaches to the newly
     * opened camera.
     */
    private SurfaceTexture previewTexture = null;

    private AtomicBoolean previewEnabled = new AtomicBoolean(true);

    private int pendingFlag = 0;

    /**
     * Consulted only when cameraId is -1, to choose between the front and back camera.
     */
    private boolean preferFront = true;

    private int cameraCount = 1;

    private boolean skipFocus = false;

    /**
     * 360 minus the screen rotation in degrees; see updateDisplayAngle.
     */
    int displayAngle = 0;

    /**
     * Facing most recently requested through openCamera; startPreview reopens the camera when a
     * different facing is asked for.
     */
    private boolean frontFacing = false;

    /**
     * Passed to camera.autoFocus by focusAt; the focus result is not acted on.
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean paramBoolean, Camera paramCamera) {

        }

    };

    /**
     * Size at the last checkPreviewSize call, used to detect a change of preview size.
     */
    private int lastPreviewWidth = 0;
    private int lastPreviewHeight = 0;

    /**
     * Set by checkPreviewSize whenever the preview size differs from the last recorded one.
     */
    boolean bufferDirty = true;

    /**
     * When true, frames arrive in three preallocated arrays that must be handed back with
     * addCallbackBuffer. When false, setPreviewCallback is used instead.
     */
    private boolean useCallbackBuffer = true;

    /**
     * Prevents a second registration and buffer allocation while the camera stays open;
     * clearCallback resets it.
     */
    private boolean callbackRegistered = false;

    /**
     * onPreviewFrame accepts a frame only when its array is one of these three objects, compared
     * by identity.
     */
    private byte[] buffer1 = null;
    private byte[] buffer2 = null;
    private byte[] buffer3 = null;


    /**
     * Returns true, so refreshCallback always registers the callback and onPreviewFrame never
     * takes its inactive branch.
     */
    private synchronized boolean isActive() {
        return true;
    }

    private long lastFrameTime = 0;

    private boolean needsRefresh = true;

    private int pendingZoom = 0;
    private int pendingState = 0;

    /**
     * Registers this object for preview frames once per open. Each buffer is width*height*3/2
     * bytes, because NV21 has a full-size Y plane followed by interleaved VU at quarter
     * resolution; at 1280x720 that is 1,382,400 bytes. It must run after the preview size is
     * chosen. Three buffers let the camera fill one while others are still with the callback.
     */
    private void updateCallback() {
        if (camera == null ||
                !cameraOpened.get() ||
                callbackRegistered)
            return;

        // Set before any camera call, so a repeated call returns at the guard above.
        callbackRegistered = true;

        if (useCallbackBuffer) {
            camera.setPreviewCallbackWithBuffer(this);

            buffer1 = new byte[previewHeight * previewWidth * 3 / 2];
            buffer2 = new byte[previewHeight * previewWidth * 3 / 2];
            buffer3 = new byte[previewHeight * previewWidth * 3 / 2];
            camera.addCallbackBuffer(buffer1);
            camera.addCallbackBuffer(buffer2);
            camera.addCallbackBuffer(buffer3);

        } else {
            camera.setPreviewCallback(this);
        }

    }


    /**
     * The flag is reset even without an open camera, so the next open registers again. Both
     * setters are cleared so that either callback mode is detached, and the buffers are dropped.
     */
    private void clearCallback() {
        callbackRegistered = false;

        if (camera == null || !cameraOpened.get())
            return;

        camera.setPreviewCallback(null);
        camera.setPreviewCallbackWithBuffer(null);
        buffer1 = buffer2 = buffer3 = null;
        bufferInUse.set(false);

    }

    /**
     * The callback may return a different array to use from then on. The matching buffer slot is
     * swapped for it so that onPreviewFrame still recognises it when the camera hands it back. For
     * example, if buffer2 arrives and the callback returns X, buffer2 becomes X and X is queued.
     * Requeuing goes through this.camera, not the parameter.
     */
    private void applyCapture(byte[] data, Camera camera) {
        if (callback != null) {
            byte[] updateData = callback.onCapYuv2(data, previewWidth, previewHeight, System.currentTimeMillis());
            if (updateData != null) {
                if (data == buffer1)
                    buffer1 = updateData;
                else if (data == buffer2)
                    buffer2 = updateData;
                else if (data == buffer3)
                    buffer3 = updateData;
                data = updateData;
            }
        }
        // In buffer mode the camera only fills arrays that have been queued, so a frame that is
        // never returned here leaves one fewer buffer in rotation.
        if (useCallbackBuffer)
            this.camera.addCallbackBuffer(data);
    }

    /**
     * Goes through isActive, which returns true, so this always ends in updateCallback.
     */
    private void refreshCallback() {
        if (isActive())
            updateCallback();
        else
            clearCallback();
    }

    /**
     * Called at the end of openCamera to note whether the chosen size differs from the previous
     * one.
     */
    private void checkPreviewSize() {
        if (lastPreviewHeight != previewHeight || lastPreviewWidth != previewWidth) {
            bufferDirty = true;
            lastPreviewWidth = previewWidth;
            lastPreviewHeight = previewHeight;
        }
    }

    /**
     * Returns 0 on success with previewWidth and previewHeight set, 1 for null parameters or when
     * nothing fits, and 2 for an empty size list. The order is: keep the current size if it is
     * supported, else the first preferred size, else the second, else the largest 16:9 size. With
     * recording false, as openCamera passes, 1280x720 is preferred over 640x480.
     */
    private int choosePreviewSize(Camera.Parameters parameters, boolean recording) {
        if (parameters == null)
            return 1;
        int hdWidth = 1280, hdHeight = 720, sdWidth = 640, sdHeight = 480;

        final int firstWidth, firstHeight, secondWidth, secondHeight;

        if (recording) {
            firstWidth = sdWidth;
            firstHeight = sdHeight;
            secondWidth = hdWidth;
            secondHeight = hdHeight;

        } else {
            firstWidth = hdWidth;
            firstHeight = hdHeight;
            secondWidth = sdWidth;
            secondHeight = sdHeight;

        }

        supportedSizes = parameters.getSupportedPreviewSizes();
        if (supportedSizes == null ||
                supportedSizes.size() <= 0)
            return 2;

        // A size from a previous open is kept if this camera supports it; openCamera zeroes the
        // size on a facing change so that a fresh choice is made.
        if (previewWidth != 0 &&
                previewHeight != 0) {
            for (int i = 0; i < supportedSizes.size(); i++) {
                Camera.Size size = supportedSizes.get(i);
                if (size.width == previewWidth && size.height == previewHeight)
                    return 0;
            }
        }

        boolean hasSecond = false;

        // A first-choice match returns at once, while a second-choice match is only recorded, so
        // the first choice wins even if it appears later in the list.
        for (int i = 0; i < supportedSizes.size(); i++) {
            Camera.Size size = supportedSizes.get(i);

            if (size.width == firstWidth && size.height == firstHeight) {
                previewWidth = firstWidth;
                previewHeight = firstHeight;
                return 0;
            }

            if (size.width == secondWidth && size.height == secondHeight)
                hasSecond = true;

        }

        if (hasSecond) {
            previewWidth = secondWidth;
            previewHeight = secondHeight;
            return 0;

        }

        // 取与 1280x720 同比例的最大尺寸
        Camera.Size chooseSize = null;

        for (int i = 0; i < supportedSizes.size(); i++) {
            Camera.Size size = supportedSizes.get(i);
            // Cross-multiplying tests for exactly 16:9 without division. For example, 1920*720
            // equals 1080*1280 (1,382,400), so 1920x1080 qualifies, while 800x480 gives 576,000
            // against 614,400 and does not.
            if (size.width * hdHeight == size.height * hdWidth) {
                // A candidate replaces the current pick only if it is larger in both dimensions.
                if (chooseSize == null ||
                        (size.width > chooseSize.width && size.height > chooseSize.height))
                    chooseSize = size;
            }
        }

        if (chooseSize != null) {
            previewWidth = chooseSize.width;
            previewHeight = chooseSize.height;
            return 0;
        }

        return 1;
    }

    private LiveCameraManagerCallback callback = null;

    /**
     * With no instance yet, this returns null for a null or finishing activity. Once an instance
     * exists, the activity argument is ignored, and the instance stays bound to its first activity
     * unless setActivity is called.
     */
    public static LiveCameraManager getInstance(Activity activity) {
        if (sInstance == null && activity != null) {
            if (!activity.isFinishing()) {
                sInstance = new LiveCameraManager(activity);
            } else {
                return null;
            }
        }

        return sInstance;
    }

    /**
     * Returns the full printed stack trace as text, or an empty string for null.
     */
    public static String getStackTrace(Exception t) {
        if (t == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        pw.flush();
        sw.flush();
        String ret = sw.toString();
        return ret;
    }

    /**
     * Clears the field first, then releases the captured detector on the render thread. The local
     * copy keeps the detector reachable until that task runs.
     */
    private void releaseDetector() {
        final FUFaceDetector detector = faceDetector;
        if (detector != null) {
            faceDetector = null;
            VideoRenderEngine.INSTANCE.runOnRenderThread(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    if (detector != null) {
                        detector.release();
                    }
                    return null;
                }
            });
        }
    }

    public void setCallback(LiveCameraManagerCallback callback) {
        this.callback = callback;
    }

    public void setSkipFocus(boolean skipFocus) {
        this.skipFocus = skipFocus;
    }

    /**
     * Reopens the camera when none is open or a different facing is requested. The surface is
     * stored only after startPreview succeeds, so switchCamera later reattaches only a surface
     * that worked.
     */
    public void startPreview(SurfaceTexture surface, boolean frontCamera) {
        if (camera == null || this.frontFacing != frontCamera) {
            this.openCamera(frontCamera);
        }

        if (surface != null) {
            try {
                camera.setPreviewTexture(surface);
                camera.startPreview();
                previewTexture = surface;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clamps the request to 0..getMaxZoom(); for example, 45 with a maximum of 30 becomes 30.
     * Returns false when there is no camera, zoom is unsupported, or a parameter call throws.
     */
    public boolean setZoom(int paramInt) {
        try {
            if (camera != null && camera.getParameters().isZoomSupported()) {
                if (paramInt < 0)
                    paramInt = 0;
                else if (paramInt > camera.getParameters().getMaxZoom())
                    paramInt = camera.getParameters().getMaxZoom();

                Camera.Parameters parameters = camera.getParameters();
                parameters.setZoom(paramInt);
                camera.setParameters(parameters);
                return true;
            }
        } catch (Exception localException) {
            return false;
        }

        return false;
    }

    /**
     * Closes the camera, toggles cameraId between the back and front ids, reopens with the current
     * frontFacing flag and reattaches the saved surface. If starting the preview fails, a first
     * attempt shows a toast and calls itself with fromError true. That retry toggles the id again,
     * returning to the previous camera. A failure inside the retry reports onOpenCameraError
     * instead, so it recurses at most once.
     */
    public synchronized void switchCamera(boolean fromError) {
        LogManagerLite.getInstance().i("LiveCameraManager switchCamera（）camera_count = " + previewFrameCount);
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (null == activity) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (!CameraHelper.hasFrontCamera()) {
            ToastUtils.showToast(activity, "没有前置摄像头");
            return;
        }
        isSwitching = false;
        closeCamera();
        if (callback != null) {
            callback.onSwitchCameraClose();
        }
        // Only the current back id moves to the front id; any other value, including -1, moves to
        // the back id.
        if (cameraId == CameraHelper.getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK)) {
            cameraId = CameraHelper.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
            // defaultFront changes only when the front facing was not requested.
            if (!frontFacing) {
                defaultFront = true;
            }
        } else {
            cameraId = CameraHelper.getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
            if (!frontFacing) {
                defaultFront = false;
            }
        }
        supportedSizes = null;
        // The field is cleared and restored only after the preview starts on the new camera.
        SurfaceTexture texture = previewTexture;
        previewTexture = null;
        openCamera(frontFacing);
        if (camera == null) {
            return;
        }
        try {
            if (texture != null) {
                camera.setPreviewTexture(texture);
                camera.startPreview();
                previewTexture = texture;
            }
        } catch (Throwable t) {
            if (fromError) {
                if (callback != null) {
                    callback.onOpenCameraError();
                }
            } else {
                ToastUtils.showToast(activity, "摄像头切换出现问题");
                switchCamera(true);
            }
        }

        needsRefresh = true;
    }

    /**
     * The callback is told before the camera check, so it learns the flash state even when no
     * camera is open.
     */
    public void turnFlashOff() {
        if (callback != null) {
            callback.onFlashOpen(false);
        }
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Torch mode keeps the light on continuously during the preview, unlike a single flash at
     * capture.
     */
    public void turnFlashOn() {
        if (callback != null) {
            callback.onFlashOpen(true);
        }
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * Marks the camera closed, runs the onRelease hook, releases the detector, then clears the
     * static instance and the activity reference. Afterwards, methods that need an activity return
     * early until setActivity supplies one.
     */
    public void release() {
        cameraOpened.set(false);
        onRelease();
        releaseDetector();
        if (sInstance != null) {
            sInstance = null;
        }
        if (activityRef != null) {
            activityRef = null;
        }

    }


    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onOrientationChanged(int angle) {
        // Only stores the angle; nothing here reconfigures the camera.
        this.deviceOrientation = angle;
    }

    /**
     * Steps run in order: disable orientation tracking, mark closed, detach callbacks, stop the
     * preview, release the device. Each camera call is wrapped separately, so release still runs
     * if stopPreview throws. onCloseCameraSuccess is sent even when no camera was held.
     */
    public synchronized void closeCamera() {
        LogManagerLite.getInstance().i("LiveCameraManager closeCamera（）camera_count = " + previewFrameCount);
        if (orientationManager != null) {
            orientationManager.disable();
        }
        cameraOpened.set(false);
        bufferInUse.set(false);
        if (camera != null) {
            try {
                clearCallback();
                // When this BlackWhiteList check is true, the texture stays attached and only
                // stopPreview runs before release.
                if (!BlackWhiteList.isWhiteListNotSetPreviewTexture()) {
                    camera.setPreviewTexture(null);
                }
                camera.stopPreview();
            } catch (Throwable t) {
            }
            try {
                camera.release();
            } catch (Throwable t) {
            }

            camera = null;
        }
        bufferInUse.set(false);
        if (frameIndex != null) {
            frameIndex.set(0);
        }

        releaseDetector();

        if (callback != null) {
            callback.onCloseCameraSuccess();
        }
    }

    public void setHalfRate(boolean halfRate) {
        this.halfRate = halfRate;
    }

    /**
     * Returns 0 when no camera is open or reading the parameters throws.
     */
    public int getMaxZoom() {
        try {
            if (camera != null) {
                return camera.getParameters().getMaxZoom();
            }
        } catch (Exception localException) {
            return 0;
        }

        return 0;
    }

    public int getZoom() {
        try {
            if (camera != null) {
                return camera.getParameters().getZoom();
            }
        } catch (Exception localException) {
            return 0;
        }

        return 0;
    }

    /**
     * False until the first openCamera has created cameraHelper.
     */
    public boolean isFrontCamera() {
        if (cameraHelper != null) {
            return cameraHelper.isFrontCamera(cameraId);
        }

        return false;
    }

    /**
     * Either auto or torch counts as flash support. Any exception while reading the modes, for
     * example on a list-less device, leaves the result false.
     */
    public boolean hasFlash() {
        boolean bFlashModeSuppourted = false;
        if (camera != null) {
            try {
                List<String> flashModes = camera.getParameters().getSupportedFlashModes();
                for (int i = 0; i < flashModes.size(); ++i) {
                    if (flashModes.get(i).equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO) ||
                            flashModes.get(i).equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
                        bFlashModeSuppourted = true;
                        break;
                    }
                }
            } catch (Throwable t) {
            }
        }
        return bFlashModeSuppourted;
    }


    public boolean isZoomSupported() {
        try {
            if (camera != null) {
                return camera.getParameters().isZoomSupported();
            }
        } catch (Exception localException) {
            return false;
        }

        return false;
    }

    /**
     * Reset to 0 by closeCamera.
     */
    private AtomicInteger frameIndex = new AtomicInteger(0);
    ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<>(1);
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private byte[] tempBuffer = null;
    private Object lock = new Object();
    private AtomicBoolean bufferInUse = new AtomicBoolean(false);
    private PointF[] facePoints = null;
    private PointF[] lastFacePoints = null;
    private PointF[] smoothFacePoints = null;
    private float[] faceAngles = new float[3];
    private long lastDetectTime = 0;
    private long lastGestureTime = 0;
    private boolean faceFound = false;
    private long detectInterval = 1500L;
    private AtomicBoolean detectorInitialized = new AtomicBoolean(false);
    private AtomicBoolean detectorEnabled = new AtomicBoolean(false);
    private FUFaceDetector faceDetector = null;
    private FUFaceInfo faceInfo = null;
    private String faceModelPath = null;
    private AtomicBoolean detectorLoading = new AtomicBoolean(false);
    private String gestureModelPath = null;

    /**
     * Runs for every delivered frame. It rejects arrays that are not one of the three current
     * buffers, requeues and drops every second frame under halfRate, and passes the rest to
     * applyCapture. Exceptions from the capture callback are printed and logged with their stack
     * trace rather than thrown back to the camera.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        previewFrameCount++;
        // Logs only every 300th frame to keep the log small.
        if (previewFrameCount % 300 == 0) {
            LogManagerLite.getInstance().i("LiveCameraManager onPreviewFrame = " + previewFrameCount);
        }
        if (this.camera != null) {
            if (data != null) {
                // Identity check: arrays from before buffers were reallocated or replaced are
                // ignored.
                if (data != buffer1 &&
                        data != buffer2 &&
                        data != buffer3)
                    return;

                if (!isActive()) {
                    if (useCallbackBuffer)
                        this.camera.addCallbackBuffer(data);

                    return;
                }
                // With halfRate on, counts 1, 3, 5 pass and 2, 4, 6 are dropped, halving the frame
                // rate.
                if (halfRate) {
                    frameCounter++;
                    if (frameCounter % 2 == 0) {
                        if (useCallbackBuffer) {

                            if (this.camera != null) {
                                this.camera.addCallbackBuffer(data);
                            }
                        }
                        return;
                    }

                }
                                try {
                                    applyCapture(data, camera);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogManagerLite.getInstance().i("camera：" + getStackTrace(e));
                                }

            }


        }




    }

    /**
     * Hook called by release; it does nothing here.
     */
    public void onRelease() {

    }

    /**
     * Needs a live activity. It always updates displayAngle, but applies and reports the new
     * display orientation only while a camera and cameraHelper exist.
     */
    public void setRotation(int rotationIndex) {
        if (activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (null == activity) {
            return;
        }

        this.rotationIndex = rotationIndex;

        updateDisplayAngle();


        if (cameraHelper != null && camera != null) {
            try {
                displayOrientation = CameraHelper.getDisplayOrientation(cameraId, this.rotationIndex);
                camera.setDisplayOrientation(displayOrientation);
                if (callback != null) {
                    callback.onRotate(displayOrientation);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Opens and configures a camera for the requested facing. A facing mismatch may first close
     * the current device and zero the preview size. The camera is chosen by explicit id, else by
     * facing, with one retry after 500 ms. Then display orientation, preview size, focus mode,
     * NV21 format and the frame callback are applied, and the callback receives size, facing and
     * success in that order. Failures close the camera and report onOpenCameraError.
     */
    public synchronized void openCamera(boolean frontCamera) {
        if (activityRef == null) {
            LogManagerLite.getInstance().i("LiveCameraManager openCamera mActivity == null");
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null) {
            LogManagerLite.getInstance().i("LiveCameraManager openCamera mActivity.get() == null");
            return;
        }
        LogManagerLite.getInstance().i("LiveCameraManager openCamera start() camera_count = " + previewFrameCount);
        // A front request while the current camera is not front forces a close and a fresh choice
        // by facing.
        if (frontCamera) {
            if (!isFrontCamera()) {
                closeCamera();
                cameraId = -1;
            }
        }

        if (frontCamera != frontFacing) {
            // No reopen is needed when the current camera already matches defaultFront; otherwise
            // the size is zeroed so choosePreviewSize picks anew.
            if (isFrontCamera() == defaultFront) {
            } else {
                if (!frontCamera) {
                    cameraId = -1;
                    preferFront = defaultFront;
                    detectorEnabled.set(false);
                }

                closeCamera();
                previewWidth = 0;
                previewHeight = 0;
            }
        }

        frontFacing = frontCamera;

        if (orientationManager != null) {
            orientationManager.enable();
            updateDisplayAngle();
            orientationManager.setActivity(activity);
            deviceOrientation = orientationManager.getOrientation();
        }

        if (camera == null) {
            if (cameraHelper == null) {
                cameraHelper = new CameraHelper();
            }

            // An explicit id, as set by switchCamera, wins; -1 falls back to choosing by
            // preferFront and the requested facing.
            if (cameraId != -1) {
                camera = cameraHelper.open(cameraId);
            } else if (preferFront || frontCamera) {
                camera = cameraHelper.openFrontCamera();
                cameraId = 1;
                if (frontCamera) {

                } else {
                    defaultFront = true;
                }

            } else {
                camera = cameraHelper.openBackCamera();
                cameraId = 0;
                if (frontCamera) {

                } else {
                    defaultFront = false;
                }
            }

            // A single retry after blocking the calling thread for 500 ms.
            if (camera == null) {
                LogManagerLite.getInstance().i("LiveCameraManager openCamera error frist mCamera ==null");
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (cameraHelper == null) {
                    cameraHelper = new CameraHelper();
                }
                if (cameraId != -1) {
                    camera = cameraHelper.open(cameraId);
                } else if (preferFront || frontCamera) {
                    camera = cameraHelper.openFrontCamera();
                    cameraId = 1;

                } else {
                    camera = cameraHelper.openBackCamera();
                    cameraId = 0;
                }
            }
            try {


                // If both attempts returned null, this call throws. The catch closes the camera,
                // and the null check below reports onOpenCameraError.
                displayOrientation = CameraHelper.getDisplayOrientation(cameraId, this.rotationIndex);
                camera.setDisplayOrientation(displayOrientation);

                cameraOpened.set(true);
            } catch (Throwable t) {
                t.printStackTrace();
                closeCamera();
                LogManagerLite.getInstance().i("LiveCameraManager openCamera setDisplayOrientation error");
            }
        }

        if (camera == null) {
            LogManagerLite.getInstance().i("LiveCameraManager openCamera second mCamera==null");
            if (callback != null) {
                callback.onOpenCameraError();
            }
            return;
        }

        Camera.Parameters parameters = camera.getParameters();

        boolean shouldUpdatePreviewSize = false;
        // Passing false selects the 1280x720-first order in choosePreviewSize.
        final int ret = choosePreviewSize(parameters, shouldUpdatePreviewSize);
        if (ret != 0) {
            LogManagerLite.getInstance().i("LiveCameraManager openCamera error choseCameraPreviewSize ret =" + ret);
            closeCamera();
            if (callback != null) {
                callback.onOpenCameraError();
            }
            return;
        }

        // setAutoFocus commits its own setParameters, before the size and format are set here.
        setAutoFocus(camera, parameters);
        parameters.setPreviewSize(previewWidth, previewHeight);
        parameters.setPreviewFormat(ImageFormat.NV21);

        camera.setParameters(parameters);

        // Must come after the preview size is fixed, because the callback buffers are sized from
        // previewWidth and previewHeight.
        refreshCallback();

        // Torch support is only checked when the id is 1, the id openCamera stores after opening
        // the front camera.
        if (cameraId == 1) {
            try {
                List<String> flashModes = camera.getParameters().getSupportedFlashModes();
                for (int i = 0; i < flashModes.size(); ++i) {
                    if (flashModes.get(i).equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO) ||
                            flashModes.get(i).equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
                        supportsTorch = true;
                        break;
                    }
                }
            } catch (Throwable t) {
                supportsTorch = false;
            }
        }

        checkPreviewSize();

        if (callback != null) {
            callback.onCameraPreviewSize(previewWidth, previewHeight, 4, displayOrientation);
            callback.onCameraFaceFront(isFrontCamera());
            callback.onOpenCameraSuccess();
        }
        LogManagerLite.getInstance().i("LiveCameraManager openCamera onOpenCameraSuccess");
    }

    /**
     * Unlike setRotation, this only updates displayAngle and leaves the camera's display
     * orientation unchanged.
     */
    public void setDeviceRotation(int rotationIndex) {
        this.rotationIndex = rotationIndex;

        updateDisplayAngle();
    }

    /**
     * Resetting the id makes the next openCamera choose by facing instead of reusing a specific
     * camera.
     */
    public void setPreferFront(boolean preferFront) {
        this.preferFront = preferFront;
        cameraId = -1;
    }

    /**
     * Maps the rotation to degrees and stores 360 minus that value; ROTATION_90 gives 270, and
     * ROTATION_0 gives 360, not 0. Any other value leaves delta at 0, giving 360.
     */
    private void updateDisplayAngle() {
        int delta = 0;
        switch (rotationIndex) {
            case Surface.ROTATION_0:
                delta = 0;
                break;
            case Surface.ROTATION_90:
                delta = 90;
                break;
            case Surface.ROTATION_180:
                delta = 180;
                break;
            case Surface.ROTATION_270:
                delta = 270;
                break;
        }


        displayAngle = 360 - delta;
    }

    /**
     * Priority is auto (only for the listed models), then continuous video, then infinity;
     * otherwise nothing is set. On failure the previous mode is put back into the parameters
     * object, so openCamera's later setParameters does not carry the rejected mode. Returns true
     * only when a mode was applied.
     */
    private boolean setAutoFocus(Camera camera, Camera.Parameters parameters) {

        String mode = null;

        List<String> focusModes = parameters.getSupportedFocusModes();

        if (focusModes == null)
            return false;

        if (isSpecialModel &&
                focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mode = Camera.Parameters.FOCUS_MODE_AUTO;

        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;

        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            mode = Camera.Parameters.FOCUS_MODE_INFINITY;
        }

        String previousMode = parameters.getFocusMode();
        try {
            if (!TextUtils.isEmpty(mode)) {
                parameters.setFocusMode(mode);
                camera.setParameters(parameters);

                return true;
            }

        } catch (Exception e) {
            parameters.setFocusMode(previousMode);
        }

        return false;
    }

    /**
     * Unlike setAutoFocus, this prefers auto for every model and cancels any running autofocus
     * first. It is used by focusAt before a tap focus.
     */
    private boolean setFocusMode(Camera camera, Camera.Parameters parameters) {
        String mode = null;

        camera.cancelAutoFocus();

        List<String> focusModes = parameters.getSupportedFocusModes();

        if (focusModes == null)
            return false;

        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mode = Camera.Parameters.FOCUS_MODE_AUTO;

        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;

        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            mode = Camera.Parameters.FOCUS_MODE_INFINITY;
        }

        try {
            if (!TextUtils.isEmpty(mode)) {
                parameters.setFocusMode(mode);
                camera.setParameters(parameters);

                return true;
            }

        } catch (Exception e) {
            parameters.setFocusMode(parameters.getFocusMode());

        }

        return false;
    }

    /**
     * The rect must lie in the camera's -1000..1000 space, and weight 1000 is the maximum area
     * weight. Metering and focus areas are set only where supported. Then any running focus is
     * cancelled, the parameters are applied and a new autofocus starts.
     */
    private void focusAt(Rect rect) {
        if (this.camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                // 不能保证相机支持这个特征，所以此处做检查
                int maxNumFocusAreas = parameters.getMaxNumFocusAreas();
                new StringBuilder().append("parameters.getMaxNumFocusAreas() : ").append(parameters.getMaxNumFocusAreas());
                List<Camera.Area> focusAreas = new ArrayList<>();
                List<Camera.Area> nAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(rect, 1000));
                nAreas.add(new Camera.Area(rect, 1000));

                // 设置测光区域
                if (parameters.getMaxNumMeteringAreas() > 0) {
                    parameters.setMeteringAreas(nAreas);
                }

                if (maxNumFocusAreas > 0) {
                    // 添加对焦区域
                    parameters.setFocusAreas(focusAreas);
                }

                setFocusMode(camera, parameters);

                camera.cancelAutoFocus();
                camera.setParameters(parameters);
                camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a tap in a view of the given size to camera coordinates: x*2000/width-1000, so x=540 in
     * a 720-wide view gives 500. The point is then rotated by displayOrientation, mirrored for the
     * front camera, and turned into a 200-unit square clamped to the range.
     */
    public void focusOnPoint(int x, int y, int previewWidth, int previewHeight) {

        x = x * 2000 / previewWidth - 1000;
        y = y * 2000 / previewHeight - 1000;

        int rotate = displayOrientation;
        boolean frontCamera = cameraHelper != null && cameraHelper.isFrontCamera(cameraId);
        if (rotate != 0) {
            switch (rotate) {
                case 90:
                    // For 90 degrees on a back camera, (500,-200) becomes (-500,-200), and the XOR
                    // swap below turns it into (-200,-500).
                    x = -x;
                    if (frontCamera) {
                        y = -y;
                    }

                    // These three XORs exchange x and y without a temporary variable.
                    x = x ^ y;
                    y = x ^ y;
                    x = x ^ y;

                    break;
                case 180:
                    x = -x;
                    y = -y;
                    if (frontCamera) {
                        x = -x;
                    }

                    break;
                case 270:
                    // For a front camera the two negations cancel, so only the swap applies.
                    y = -y;
                    if (frontCamera) {
                        y = -y;
                    }

                    x = x ^ y;
                    y = x ^ y;
                    x = x ^ y;

                    break;
            }
        } else if (frontCamera) {
            // At 0 degrees the front camera only mirrors horizontally.
            x = -x;
        }

        // A radius of 100 gives a 200x200 area, one tenth of each axis; clamping makes it smaller
        // near the edges, so x=950 gives right=1000.
        int radius = 100;

        int left = Math.max(x - radius, -1000);
        int top = Math.max(y - radius, -1000);
        int right = Math.min(x + radius, 1000);
        int bottom = Math.min(y + radius, 1000);

        Rect focusRect = new Rect(left, top, right, bottom);

        focusAt(focusRect);

    }

}
