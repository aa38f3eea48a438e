package com.bralefen.cloudcontrol.config;

import static org.junit.Assert.assertArrayEquals;

import android.os.Build;

import com.bralefen.manager.PreferenceManagerLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The record cool time comes from the cloud setting stored under its key, by device model. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreenConfigTest {

    @Test
    public void coolTimeOfThisModelComesFromTheStoredSetting() {
        PreferenceManagerLite.setString("watch_record_screen_video_config",
                "{\"cool_time\":\"" + Build.MODEL + ":2,3;All:1,2\"}");
        assertArrayEquals(new int[]{2, 3}, RecordScreenConfig.getCoolTime());
    }
}
