package com.bralefen.dynamicpublish;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video preview opens for a play URL, closes by its close button and refuses to open without one. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    @Test
    public void opensForAUrlAndClosesByTheCloseButton() {
        Intent intent = new Intent().putExtra("playurl", "http://127.0.0.1:9/clip.mp4")
                .putExtra("playcover", "http://127.0.0.1:9/cover.jpg");
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.close_view).performClick();
        assertTrue(activity.isFinishing());

        VideoPreviewActivity empty = Robolectric.buildActivity(VideoPreviewActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
    }
}
