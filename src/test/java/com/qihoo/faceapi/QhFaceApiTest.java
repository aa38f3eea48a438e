package com.qihoo.faceapi;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = QhFaceApiTest.ShadowQhFaceApi.class)
public class QhFaceApiTest {

    /** The face SDK's natives are not in the build: the library is not loaded and the recognition call is recorded. */
    @Implements(QhFaceApi.class)
    public static class ShadowQhFaceApi {
        static int[] recogArgs;

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static float[][] faceRecogBitmap2(Bitmap inFaceBitmap, int rotationAngle, int mode, int flag, float[][] faces) {
            recogArgs = new int[] {rotationAngle, mode, flag};
            return faces;
        }
    }

    /** A YUV frame's direction and mode reach the recognition as its rotation and mode. */
    @Test
    public void recogYuvPassesDirectionAndMode() {
        QhFaceApi.faceRecogYUV(new byte[4 * 4 * 3 / 2], 4, 4, QhFaceApi.FACE_LEFT, 2, new float[0][], RuntimeEnvironment.getApplication());

        assertArrayEquals(new int[] {QhFaceApi.FACE_LEFT, 2, 1}, ShadowQhFaceApi.recogArgs);
    }
}
