package com.bralefen.picturecreate.manager;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhotoItemTest {

    /** A picked item handed to the next screen keeps its uri, album, type, copy path and number. */
    @Test
    public void parcelKeepsThePick() {
        PhotoItem item = new PhotoItem(3, "42", "a.jpg", Uri.parse("content://media/42"), "cam", 99L);
        item.mediaType = 2;
        item.copyPath = "/tmp/a";
        item.setSelectedIndex(2);
        Parcel p = Parcel.obtain();
        item.writeToParcel(p, 0);
        p.setDataPosition(0);
        PhotoItem back = PhotoItem.CREATOR.createFromParcel(p);
        assertEquals("42", back.imageId);
        assertEquals("content://media/42", back.imageUri.toString());
        assertEquals("cam", back.bucketID);
        assertEquals(2, back.mediaType);
        assertEquals("/tmp/a", back.copyPath);
        assertEquals(2, back.selectedIndex);
        assertEquals(3, back.position);
    }
}
