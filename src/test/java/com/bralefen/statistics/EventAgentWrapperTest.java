package com.bralefen.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IEventObserver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Events reach the Finder (AppLog) copy with their parameters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventAgentWrapperTest {

    @Test
    public void entranceExposureReachesFinderWithItsParameters() throws Exception {
        final List<Object[]> seen = new ArrayList<>();
        AppLog.addEventObserver(new IEventObserver() {
            @Override
            public void onEvent(String category, String tag, String label, long value, long extValue, String extJson) {
            }

            @Override
            public void onEventV3(String event, JSONObject params) {
                seen.add(new Object[]{event, params});
            }
        });

        EventAgentWrapper.onEntranceExposureEvent(ApplicationProvider.getApplicationContext(), "live_room");

        assertEquals(1, seen.size());
        assertEquals("entrance_exposure_firstrecharge", seen.get(0)[0]);
        JSONObject params = (JSONObject) seen.get(0)[1];
        assertEquals("live_room", params.getString("from"));
        assertTrue(params.has("__user__"));
    }
}
