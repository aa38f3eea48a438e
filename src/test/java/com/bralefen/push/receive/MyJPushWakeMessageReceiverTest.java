package com.bralefen.push.receive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.service.WakedResultReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyJPushWakeMessageReceiverTest {

    /** A wake broadcast is tracked with its wake type as a decimal string. */
    @Test
    public void wakeIsTrackedWithItsType() {
        ShadowLog.clear();
        Intent wake = new Intent("cn.jpush.android.intent.WakedReceiver")
                .putExtra(WakedResultReceiver.EXTRA_WAKE_TYPE, 3);
        new MyJPushWakeMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), wake);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FinderEventsManager");
        assertFalse(logs.isEmpty());
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("report_jpush_wake "));
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("\"wake_type\":\"3\""));
    }
}
