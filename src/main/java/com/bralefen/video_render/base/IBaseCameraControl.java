package com.bralefen.video_render.base;

import android.app.Activity;
import android.view.MotionEvent;

import com.alberen.utils.EffectParams;
import com.bralefen.video_render.plugin.UseFaceUListener;
import com.bribenor.BaseRender;
import com.bribenor.FaceUBaseSurface;

import java.util.Map;

/**
 * The camera side of a render item: an item that drives the camera (CameraLinkRender) hands itself
 * out as this through getCameraControl(); items without a camera hand out null. It opens and
 * switches the camera, zooms, lights the flash, and takes the beauty, filter and face effect
 * settings of the camera's picture.
 */
public interface IBaseCameraControl {
    /** Told once the camera has been switched. */
    interface ISwitchCamemaListener {
        void onSwitched();
    }

    void setActivity(Activity activity);

    void setActivityRotation(int rotation);

    int getCameraPreviewWidth();

    int getCameraPreviewHeight();

    void openCamera(boolean isOpen);

    void closeCamera();

    boolean isFrontCamera();

    void switchCamera(ISwitchCamemaListener listener);

    void setFrameRate(int frameRate);

    int getZoom();

    boolean isZoomSupported();

    int getMaxZoom();

    boolean setZoom(int value);

    boolean isFlashOn();

    boolean isSupportFlash();

    void turnOnFlash();

    void turnOffFlash();

    void setFocusTouch(int x, int y, int r, int type);

    void onTouchEvent(MotionEvent event);

    void setFaceFind(int type, boolean enable);

    void setGestureFind(boolean enable);

    String getGesture(boolean faceInverse);

    boolean getFacePointF(FaceUBaseSurface.FaceUFaceInfo[] faceUFaceInfoArray, boolean faceInverse);

    void setUseFaceUListener(UseFaceUListener listener);

    void setBeauty(float delta, float red, float white, float thinFace, float bigEye, Map<String, Float> liquifyParam, int style);

    void setBeauty(EffectParams effectParams);

    void setBeautyProtect(boolean useProtect);

    void updataBlurCallback();

    void useRefine(boolean type);

    void enableEcoMode(boolean type);

    void setLiquifyShader(String path);

    void openEffect(String effectPath);

    void open3DFaceU(String strPath, String strData);

    void showPelnotec(String name);

    void dismissPelnotec();

    void setBDComposerNodes(String[] nodes);

    void setBDUpdateComposerNodes(String nodes, String tag, float value);

    void setBDFilter(String s);

    void setBDFilterIntensity(float intensity);

    void setEffectViewLayout(int x, int y, int w, int h);

    void setEffectSurfaceViewport(BaseRender.DisplayMode mode, int x, int y, int w, int h);

    void setPluginsDownloadFinished(boolean downloadFinished);

    /** The face effect in use, or "" for none. */
    String getFuface();
}
