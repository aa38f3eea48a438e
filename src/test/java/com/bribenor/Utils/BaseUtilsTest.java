package com.bribenor.Utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseUtilsTest {

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static BaseUtils.ImageBuffer buffer(int cameraId, int senser, int display) {
        BaseUtils.ImageBuffer b = new BaseUtils.ImageBuffer();
        b.cameraId = cameraId;
        b.senserOrientation = senser;
        b.displayRotation = display;
        return b;
    }

    /** The front camera's angle is mirrored; the back camera's is the plain difference. */
    @Test
    public void displayOrientationMirrorsTheFrontCamera() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        assertEquals(180, BaseUtils.getCameraDisplayOrientation(buffer(0, 0, 270)));
        assertEquals(90, BaseUtils.getCameraDisplayOrientation(buffer(1, 0, 0)));
        assertEquals(0, BaseUtils.getCameraDisplayOrientation(buffer(1, 0, 90)));
    }

    /** The sensor angle is rounded to a quarter turn, then added (back) or taken off (front). */
    @Test
    public void sensorRotationRoundsToAQuarterTurn() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        assertEquals(180, BaseUtils.getRotationFromCameraToSenser(buffer(0, 100, 0)));
        assertEquals(0, BaseUtils.getRotationFromCameraToSenser(buffer(1, 280, 0)));
        assertEquals(90, BaseUtils.getRotationFromCameraToSenser(buffer(0, 350, 0)));
    }
}
