package com.bralefen.h5plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JSBridgeUtilTest {

    static class Info {
        String liveid = "L1";
        int isScroll = 1;
    }

    /** Data goes into the answer as JSON: JSON text parsed, an object by its fields; none leaves it out. */
    @Test
    public void answerCarriesDataAsJson() throws Exception {
        JSONObject fromText = JSBridgeUtil.buildResult(0, null, "{\"a\":2}");
        assertEquals("", fromText.getString("errmsg"));
        assertEquals(2, fromText.getJSONObject("data").getInt("a"));

        JSONObject fromBean = new JSONObject(JSBridgeUtil.buildResultString(0, null, new Info()));
        assertEquals("L1", fromBean.getJSONObject("data").getString("liveid"));

        JSONObject failed = JSBridgeUtil.buildResult(91001, "invalid params", null);
        assertEquals(91001, failed.getInt("errno"));
        assertFalse(failed.has("data"));
    }
}
