package com.bralefen.live.camera;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held while the camera is open (between enable and disable) and tells
 * the listener each new angle: 0, 90, 180 or 270, the sensor's degrees rounded to the nearest
 * quarter turn.
 */
public class CameraOrientationManager {

    public interface IOrientationListener {
        void onOrientationChanged(int angle);
    }

    private final OrientationEventListener eventListener;
    private IOrientationListener listener;
    private int orientation = 0;

    public CameraOrientationManager(Context context) {
        eventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                int angle = ((degrees + 45) / 90 * 90) % 360;
                if (angle != orientation) {
                    orientation = angle;
                    if (listener != null) {
                        listener.onOrientationChanged(angle);
                    }
                }
            }
        };
    }

    public void setListener(IOrientationListener listener) {
        this.listener = listener;
    }

    /** The activity the camera is shown in. The angle comes from the sensor alone, so it is not kept. */
    public void setActivity(Activity activity) {
    }

    /** The last angle seen, 0 before any. */
    public int getOrientation() {
        return orientation;
    }

    public void enable() {
        if (eventListener.canDetectOrientation()) {
            eventListener.enable();
        }
    }

    public void disable() {
        eventListener.disable();
    }
}
