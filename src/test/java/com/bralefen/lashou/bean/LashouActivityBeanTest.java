package com.bralefen.lashou.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LashouActivityBeanTest {

    @Test
    public void activityMessageCarriesItsIconAsATangramBadge() throws Exception {
        LashouActivityBean chat = new LashouActivityBean();
        // The chat factory marks the extends of types 269 and 270 with type 1004.
        chat.parseExtends(270, new JSONObject("{\"type\":1004,\"activity_id\":12,\"templateUrl\":\"https://t/x\","
                + "\"iconData\":\"{}\",\"end_time\":100}"));
        LashouSubscriptTangramBean badge = chat.mScriptBean;
        assertEquals(1004, badge.type);
        assertEquals(12, badge.activity_id);
        assertEquals("https://t/x", badge.templateUrl);
        assertTrue(badge.isExpired(101));
    }
}
