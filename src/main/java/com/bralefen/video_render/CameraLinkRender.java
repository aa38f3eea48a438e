/*
 * Drives a camera preview for a video render item: it creates a camera manager from the stored
 * activity, points it at a SurfaceTexture, and forwards preview frames and RTC-captured audio to
 * an IVideoRenderItemCallback. The object is also its own camera control, so zoom, flash and
 * camera switching go to the same manager. setActivity and setSurface must be called before start,
 * and setLandMode and setRenderInfo only take effect at the next start. start may defer itself on
 * a main-thread handler while the display rotation disagrees with the land mode, and stop or
 * muting cancels that pending retry. Many other render-item operations are empty or return 0,
 * false, null or -1.
 */
package com.bralefen.video_render;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.camera.CameraConfig;
import com.bralefen.camera.CameraHelper;
import com.bralefen.camera.MyCameraManager;
import com.bralefen.rtc.IRtcAudioCallBack;
import com.bralefen.rtc.IRtcEngine;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.plugin.UseFaceUListener;
import com.bribenor.BaseRender;
import com.bribenor.FaceUBaseSurface;
import com.alberen.utils.EffectParams;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class CameraLinkRender implements IVideoDoRenderItem, IBaseCameraControl, MyCameraManager.PreviewSizeChangeListener, MyCameraManager.OnPreviewCallBack, IRtcAudioCallBack
{
    /**
     * Receives the preview size, preview frames and captured PCM; every forward checks it for
     * null, so it may be left unset.
     */
    private IVideoRenderItemCallback callback;
    /**
     * Requested camera facing, applied to the manager in start and flipped by switchCamera, so the
     * next start keeps the last choice.
     */
    private boolean frontCamera=true;
    /**
     * Held weakly so this object does not keep the activity alive; start dereferences it without a
     * null check, so setActivity must run first.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The one pending retry of start, kept so cancelPendingRestart can remove it from the handler.
     */
    private Runnable restartTask;
    /**
     * Bound to the main looper, so deferred starts run on the UI thread.
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    private MyCameraManager cameraManager;
    /**
     * Number of deferred starts in the current wait; reset when start proceeds or a restart is
     * cancelled.
     */
    private int retryCount=0;
    /**
     * Capture and target sizes handed to the manager; after a start it holds the config read back
     * from the manager, including the preview size.
     */
    private CameraConfig cameraConfig;
    private SurfaceTexture surfaceTexture;
    /**
     * Requested orientation, compared with the display rotation in start.
     */
    private boolean landMode;

    @Override
    public void setLandMode(boolean landMode)
    {
        // Capture stays 1280x720 in both modes; only the target flips, 640x360 for land mode and
        // 360x640 otherwise.
        this.landMode = landMode;
        if (landMode)
        {
            setCameraCondfig(1280,720,640,360);
        }
        else
        {
            setCameraCondfig(1280,720,360,640);
        }
    }

    public void setCallback(IVideoRenderItemCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public int getID()
    {
        // Uses the identity hash, since this class does not override hashCode.
        return hashCode();
    }

    @Override
    public void setRenderInfo(RenderItemInfo renderInfo)
    {
        // Only the camera facing is taken from the info, and it reaches the manager at the next
        // start.
        this.frontCamera=renderInfo.frontCamera;
    }

    @Override
    public void setSurface(SurfaceTexture surface, int videoWidth, int videoHeight)
    {
        // The video size is ignored; until a surface is set, start does nothing beyond creating
        // the manager.
        this.surfaceTexture=surface;
    }

    public void setCameraCondfig(int w,int h,int preW,int preH)
    {
        // The config is created lazily, so later calls edit the same object in place.
        if(cameraConfig==null)
        {
            cameraConfig=new CameraConfig();
        }
        cameraConfig.cameraWidth=w;
        cameraConfig.cameraHeight=h;
        cameraConfig.targetWidth=preW;
        cameraConfig.targetHeight=preH;
    }

    @Override
    public void onSurfaceTextureSizeChanged(int w, int h)
    {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        return false;
    }

    @Override
    public boolean isInverse()
    {
        return false;
    }

    public void onConfigurationChanged()
    {

    }

    @Override
    public void setActivityRotation(int rotation)
    {
        // Ignored while no manager exists; a manager created later by start does not receive this
        // value.
        if(cameraManager!=null)
            cameraManager.setActivityRotation(rotation);
    }

    @Override
    public void start(int startType)
    {
        // A manager survives muting and is only replaced after stop releases it and nulls the
        // field.
        if(cameraManager==null)
        {
            cameraManager = MyCameraManager.create(activityRef.get());
            // If create returns null, the rest of start is skipped.
            if(cameraManager!=null)
                cameraManager.setPreviewSizeChangeListener(this);
        }
        if(cameraManager!=null&& surfaceTexture !=null)
        {
            try
            {
                // If the activity is gone or this lookup throws, the catch below prints the error
                // and setup continues without a display rotation being set.
                int rotation = activityRef.get().getWindowManager().getDefaultDisplay().getRotation();
                // retry later (up to 6 times) while the display rotation does not yet match the land mode
                if (!(landMode == (rotation % 180 == 0)) || retryCount >= 6)
                {
                    new StringBuilder().append("start land=").append(landMode).append("  rotation=").append(rotation);
                    // Clearing the counter lets a later start wait again from zero.
                    retryCount = 0;
                    restartTask = null;
                    // Reached when land mode is true and rotation % 180 is nonzero, when land mode
                    // is false and it is zero, or once six retries have passed. Example: land mode
                    // true with rotation 0 defers six times, 500 ms apart, and the seventh call
                    // proceeds after about three seconds.
                    cameraManager.setDisplayRotation(rotation);
                }
                else
                {
                    // The task is created once per wait and re-posted, so cancelPendingRestart can
                    // remove it through one reference.
                    if (restartTask == null)
                    {
                        restartTask = new Runnable() {
                            @Override
                            public void run()
                            {
                                start(0);
                            }
                        };
                    }
                    retryCount++;
                    // Returns before the camera is configured; the delayed start(0) runs the whole
                    // method again.
                    handler.postDelayed(restartTask, 500);
                    return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Without a config from setLandMode, the manager keeps its own.
            if(cameraConfig!=null)
            {
                cameraManager.setCameraConfig(cameraConfig);
            }
            cameraManager.setFrontCamera(frontCamera);
            cameraManager.setSurfaceTexture(surfaceTexture);
            cameraManager.setPreviewCallBack(this);
            // The config read back supplies the preview size reported below and is the object
            // setLandMode edits from then on.
            cameraConfig=cameraManager.getCameraConfig();
            if(callback!=null)
            {
                callback.onSizeChanged(cameraConfig.previewWidth,cameraConfig.previewHeight);
            }
        }
    }

    @Override
    public void stop(int stopType)
    {
        // The pending retry is cancelled first; a posted start that ran after the release would
        // find no manager and create a new one.
        cancelPendingRestart();
        closeCameraAndReleaseManager();
    }

    private void cancelPendingRestart()
    {
        // With no task pending, only the counter is reset.
        retryCount=0;
        if(restartTask!=null)
        {
            handler.removeCallbacks(restartTask);
            restartTask=null;
        }
    }

    @Override
    public void setMute(boolean isMute)
    {

    }

    @Override
    public void muteLocalVideoStream(boolean isMute)
    {
        // Muting closes the camera, cancels any pending restart and keeps the manager; unmuting
        // reuses it through start(0).
        if(isMute)
        {
            cancelPendingRestart();
            closeCamera();
        }
        else
        {
            start(0);
        }
    }

    @Override
    public void setLoopInfo(long loopStart, long loopEnd)
    {

    }

    @Override
    public void setEndPos(long endPos)
    {

    }

    @Override
    public void reversePlay(boolean isReverse)
    {

    }

    @Override
    public void seekTo(long time)
    {

    }

    @Override
    public long getDuration()
    {
        return 0;
    }

    @Override
    public long getCurrentStreamTime()
    {
        return 0;
    }

    @Override
    public void changeLiveMode(int mode)
    {

    }

    @Override
    public void destroy()
    {

    }

    @Override
    public void enableAudioVolumeIndication(boolean enable)
    {

    }

    @Override
    public int getAudioVolumeIndication()
    {

        return -1;
    }

    @Override
    public void setFaceFind(boolean enable)
    {

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void stopCamera()
    {
        // Goes through stop, so the manager is released rather than just the camera closed; stop
        // does not look at the stop type.
        stop(IVideoDoRenderItem.STOP_TYPE_OTHER);
    }

    @Override
    public int getRealWidth() {
        return 0;
    }

    @Override
    public int getRealHeight() {
        return 0;
    }

    @Override
    public int getCameraPreviewWidth()
    {
        return 0;
    }

    @Override
    public int getCameraPreviewHeight()
    {
        return 0;
    }

    @Override
    public void setActivity(Activity activity)
    {
        // A new activity also reaches an existing manager; otherwise it is used when start creates
        // one.
        activityRef=new WeakReference<>(activity);
        if(cameraManager!=null)
        {
            cameraManager.setActivity(activity);
        }
    }

    /**
     * Only detaches the preview callback; the SurfaceTexture field stays set for the next start.
     */
    public void releaseSurface()
    {
        if(cameraManager!=null)
        {
            cameraManager.setPreviewCallBack(null);
        }
    }

    public void releaseCameraManager()
    {
        if(cameraManager!=null)
        {
            cameraManager.release();
            cameraManager=null;
        }
    }

    public void closeCameraAndReleaseManager()
    {
        // closeCamera must run before releaseCameraManager nulls the field, or it would do
        // nothing.
        closeCamera();
        releaseSurface();
        releaseCameraManager();
    }

    @Override
    public void setFaceFind(int type, boolean enable)
    {

    }

    @Override
    public void setBeauty(float delta, float red, float white, float thinFace, float bigEye, Map<String, Float> liquifyParam, int style)
    {

    }

    @Override
    public void openEffect(String effectPath)
    {

    }

    @Override
    public void openCamera(boolean isOpen)
    {

    }

    @Override
    public void setFrameRate(int frameRate)
    {

    }

    public void setFilter(int i, String path, float intensity)
    {

    }

    @Override
    public void setBDComposerNodes(String[] nodes) {

    }

    @Override
    public void setBDUpdateComposerNodes(String nodes, String tag, float value) {

    }

    @Override
    public void showPelnotec(String name)
    {

    }

    @Override
    public void dismissPelnotec()
    {

    }

    @Override
    public void updataBlurCallback()
    {

    }

    @Override
    public void setInBackground(boolean inBackground)
    {

    }

    @Override
    public void setUseFaceUListener(UseFaceUListener listener)
    {

    }

    @Override
    public void onTouchEvent(MotionEvent event)
    {

    }

    @Override
    public String getGesture(boolean faceInverse)
    {
        return null;
    }

    @Override
    public void setGestureFind(boolean enable)
    {

    }

    @Override
    public boolean getFacePointF(FaceUBaseSurface.FaceUFaceInfo[] faceUFaceInfoArray, boolean faceInverse)
    {
        return false;
    }

    @Override
    public Map<String, Object> getMediaInformation()
    {
        return null;
    }

    @Override
    public List<SGPlayerInfoEx> getPlayingVideos()
    {
        return null;
    }

    @Override
    public void enableEcoMode(boolean type)
    {

    }

    public void enableFUFacesDetection(boolean type)
    {

    }

    @Override
    public void setBeautyProtect(boolean useProtect)
    {

    }

    @Override
    public void useRefine(boolean type)
    {

    }

    @Override
    public int getGiftFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] faceUFaceInfoArray, boolean faceInverse, long trackID)
    {
        return -1;
    }

    @Override
    public IBaseCameraControl getCameraControl()
    {
        // The same object serves as render item and camera control, sharing one manager.
        return this;
    }

    @Override
    public void setLiquifyShader(String path)
    {

    }

    public void enableMPFacesDetection(boolean type)
    {

    }

    public void enableMPHandsDetection(boolean type)
    {

    }

    public void enableRIFacesDetection(boolean type)
    {

    }

    @Override
    public String getFuface()
    {
        return "";
    }

    @Override
    public boolean isFrontCamera()
    {
        // Reports the manager's facing, which can differ from the requested frontCamera flag;
        // false when no manager exists.
        if (cameraManager != null)
        {
            return cameraManager.isFrontCamera();
        }
        return false;
    }

    @Override
    public int getRotate()
    {
        return 0;
    }

    public boolean hasFrontCamera()
    {
        // Asks the device through CameraHelper, so it answers before any manager exists.
        return CameraHelper.hasFrontCamera();
    }

    //    获取缩放具体值
    @Override
    public int getZoom()
    {
        // Each zoom call returns 0 or false while no manager exists.
        if (cameraManager != null)
        {
            return cameraManager.getZoom();
        }
        return 0;
    }

    @Override
    public boolean isZoomSupported()
    {
        if (cameraManager != null)
        {
            return cameraManager.isZoomSupported();
        }
        return false;
    }

    //    获取最大的缩放具体数值
    @Override
    public int getMaxZoom()
    {
        if (cameraManager != null)
        {
            return cameraManager.getMaxZoom();
        }
        return  0;
    }

    //    设置缩放具体值
    @Override
    public boolean setZoom(int value)
    {
        if (cameraManager != null)
        {
            return cameraManager.setZoom(value);
        }
        return false;
    }

    //    切摄像头
    @Override
    public void switchCamera(ISwitchCamemaListener listener)
    {
        // The flag flips even without a manager, so the next start opens the other camera; the
        // listener is notified synchronously either way.
        frontCamera=!frontCamera;
        if (cameraManager != null)
        {
            cameraManager.switchCamera();
        }
        if (listener != null)
        {
            listener.onSwitched();
        }
    }

    //   停止采集
    @Override
    public void closeCamera()
    {
        if (cameraManager != null)
        {
            cameraManager.closeCamera();
        }
    }

    @Override
    public boolean isFlashOn()
    {
        return false;
    }

    //    获取是否支持闪光灯
    @Override
    public boolean isSupportFlash()
    {
        // Always false; isSupportedFlash is the variant that asks the manager.
        return false;
    }

    //    闪光灯开
    @Override
    public void turnOnFlash() {
        if (cameraManager != null)
        {
            cameraManager.turnOnFlash();
        }
    }

    //    闪关灯关
    @Override
    public void turnOffFlash() {
        if (cameraManager != null)
        {
            cameraManager.turnOffFlash();
        }
    }

    //     获取是否支持闪光灯
    public boolean isSupportedFlash()
    {
        if (cameraManager != null)
        {
            return cameraManager.isSupportedFlash();
        }
        return false;
    }

    @Override
    public void open3DFaceU(String strPath, String strData)
    {

    }

    public void open2DFaceU(String strPath, int enable, boolean faceInverse, boolean useIMGPos, FaceUBaseSurface.FaceUBaseSurfaceListener listener)
    {

    }

    @Override
    public void startRecordAudio()
    {
        // Registers on the shared RTC engine so captured audio reaches onAudioFrame; nothing
        // happens when the engine is absent.
        IRtcEngine engine = VideoRenderEngine.INSTANCE.getRtcEngine();
        if (engine != null)
        {
            engine.setAudioFrameCallback(this);
        }
    }

    @Override
    public void stopRecordAAC()
    {
        IRtcEngine engine = VideoRenderEngine.INSTANCE.getRtcEngine();
        if (engine != null)
        {
            // Passing null detaches this object from the engine's audio frames.
            engine.setAudioFrameCallback(null);
        }
    }

    @Override
    public void setFocusTouch(int x, int y, int r, int type)
    {

    }

    @Override
    public void onTargetFrame(byte[] targetFrame, int format, int drawTimes)
    {
        // Preview frames from the manager, registered in start and unregistered by releaseSurface,
        // pass straight to the render callback.
        if(callback!=null)
        {
            callback.onTargetFrame(targetFrame,format,drawTimes);
        }
    }

    @Override
    public void onAudioFrame(byte[] audioDataFrame, int sampleRate, int channelNum, int samplebit)
    {
        new StringBuilder().append("onAudioFrame audioDatalen=").append(audioDataFrame.length).append(" sampleRate=").append(sampleRate)
                .append(" numOfChannels=").append(channelNum).append(" bitDepth=").append(samplebit);
        // RTC PCM goes to the byte-array overload of onCapAudioPCM.
        if(callback!=null)
        {
            callback.onCapAudioPCM(audioDataFrame,sampleRate,channelNum,samplebit);
        }
    }

    @Override
    public void setBDFilter(String s) {

    }

    @Override
    public void setBDFilterIntensity(float intensity) {

    }

    @Override
    public boolean onOriginalFrame(byte[] data, int format, int rotation)
    {
        return false;
    }

    @Override
    public void setEffectViewLayout(int x, int y, int w, int h)
    {

    }

    @Override
    public void setEffectSurfaceViewport(BaseRender.DisplayMode mode, int x, int y, int w, int h)
    {

    }

    @Override
    public void onChange(int width, int height) {

    }

    @Override
    public void setBeauty(EffectParams effectParams) {

    }

    @Override
    public void setPluginsDownloadFinished(boolean downloadFinished) {

    }
}
