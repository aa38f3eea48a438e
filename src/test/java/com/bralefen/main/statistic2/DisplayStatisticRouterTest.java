package com.bralefen.main.statistic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IEventObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DisplayStatisticRouterTest {

    /** Items shown and hidden while the tag is enabled are reported once, as one event; hidden ones while disabled are not. */
    @Test
    public void reportsSpansOfEnabledTagOnce() throws Exception {
        final List<JSONObject> sent = new ArrayList<>();
        AppLog.addEventObserver(new IEventObserver() {
            @Override
            public void onEvent(String category, String tag, String label, long value, long extValue, String extJson) {
            }

            @Override
            public void onEventV3(String event, JSONObject params) {
                if (DisplayStatisticManagerImpl.EVENT.equals(event)) sent.add(params);
            }
        });
        DisplayStatisticRouter router = DisplayStatisticRouter.getInstance();
        router.register("t_list");
        router.onItemAttached("t_list", "dot_off");
        router.onItemDetached("t_list", "dot_off");
        router.setTagEnabled("t_list", true);
        router.onItemAttached("t_list", "dot_a");
        router.onItemDetached("t_list", "dot_a");
        router.report("t_list", false);
        assertTrue(sent.isEmpty());

        router.report("t_list");
        router.report("t_list");
        assertEquals(1, sent.size());
        assertEquals("t_list", sent.get(0).getString("tag"));
        assertEquals(1, sent.get(0).getJSONArray("items").length());
        assertEquals("dot_a", sent.get(0).getJSONArray("items").getJSONObject(0).getString("tjdot"));
    }
}
