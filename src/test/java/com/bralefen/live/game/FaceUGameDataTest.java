package com.bralefen.live.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.Parcel;

import com.bribenor.FaceUBaseSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The face a detector found goes to the face game as parcelled game data. */
@RunWith(RobolectricTestRunner.class)
public class FaceUGameDataTest {

    private static FaceUBaseSurface.FaceUFaceInfo face() {
        FaceUBaseSurface.FaceUFaceInfo info = new FaceUBaseSurface.FaceUFaceInfo();
        for (int i = 0; i < info.mFacePoints.length; i++) {
            info.mFacePoints[i] = new PointF(i, i * 2);
        }
        info.mFaceDetWidth = 180;
        info.mFaceDetHeight = 320;
        info.mOpenMouth = true;
        info.isHeadLR = true;
        info.isEyeBlink = true;
        return info;
    }

    @Test
    public void aDetectedFaceCrossesTheParcelWithItsPointsSizeAndActions() {
        FaceUGameData data = FaceUGameData.obtain().build(true, face());
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FaceUGameData read = FaceUGameData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(180, read.imageWidth);
        assertEquals(320, read.imageHeight);
        assertEquals(1, read.face.size());
        FaceUGameData.FaceData face = read.face.get(0);
        assertEquals(95, face.points95.length);
        assertEquals(new PointF(94, 188), face.points95[94]);
        assertTrue(face.faceAction.isMouthOpen);
        assertTrue(face.faceAction.isHeadLeftRight);
        assertTrue(face.faceAction.isEyeBlinked);
        assertFalse(face.faceAction.isHeadUpDown);
        assertFalse(face.faceAction.isEyebrowUp);
    }

    @Test
    public void withoutAFaceOnlyTheImageSizeIsKeptAndARecycledHolderComesBackBlank() {
        FaceUGameData data = FaceUGameData.obtain().build(true, face());
        data.build(false, face());
        assertTrue(data.face.isEmpty());
        assertEquals(180, data.imageWidth);

        data.recycle();
        FaceUGameData again = FaceUGameData.obtain();
        assertSame(data, again);
        assertEquals(0, again.imageWidth);
        assertEquals(0, again.imageHeight);
        assertTrue(again.face.isEmpty());
    }
}
