package com.welsatix.face;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;

import com.qihoo.faceapi.util.QhFaceInfo;
import com.welsatix.utils.MTSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MTFaceInfoTest {

    /** A face box reaching the frame's lower right corner keeps its sides in place when normalised. */
    @Test
    public void normalisedFaceBoxKeepsItsSides() {
        QhFaceInfo face = new QhFaceInfo();
        face.faceRect.set(90, 160, 180, 320);
        MTFaceInfo info = new MTFaceInfo();

        assertEquals(0, info.normQHFaceInfo(face, new MTSize(180, 320), 0, false));
        assertEquals(new Rect(0, 0, 1, 1), info.faceRect);
    }
}
