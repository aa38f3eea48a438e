package com.bralefen.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpecializedPushStatisticsTest {

    /** A push click with a unique_key reaches the tracker as broadcast_push_click with its event_type. */
    @Test
    public void pushClickIsTrackedAsOneEvent() {
        ShadowLog.clear();
        SpecializedPushStatistics.INSTANCE.reportPushClick(
                "{\"text\":\"{\\\"unique_key\\\":\\\"spring_sale\\\"}\"}");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FinderEventsManager");
        assertFalse(logs.isEmpty());
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("broadcast_push_click "));
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("\"event_type\":\"spring_sale\""));
    }

    /** Without a unique_key nothing is reported. */
    @Test
    public void pushClickWithoutKeyIsNotTracked() {
        ShadowLog.clear();
        SpecializedPushStatistics.INSTANCE.reportPushClick("{\"text\":\"{}\"}");
        assertTrue(ShadowLog.getLogsForTag("FinderEventsManager").isEmpty());
    }
}
