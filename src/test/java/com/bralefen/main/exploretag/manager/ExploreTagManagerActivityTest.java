package com.bralefen.main.exploretag.manager;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tag manager screen, registered in the manifest, starts and stays open. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTagManagerActivityTest {

    @Test
    public void startsAndStaysOpen() {
        ExploreTagManagerActivity activity = Robolectric.setupActivity(ExploreTagManagerActivity.class);
        assertFalse(activity.isFinishing());
    }
}
