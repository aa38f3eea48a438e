package com.bralefen.h5plugin.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.bralefen.upgrade.UpgradeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultJSCallTest {

    private final Map<String, JSONObject> answers = new LinkedHashMap<>();
    private DefaultJSCall call;

    @Before
    public void setUp() {
        call = new DefaultJSCall("H5Inner");
        call.setIJSCallback(answers::put);
    }

    /** A page's checkUpdate opens the update screen in a new task. */
    @Test
    public void checkUpdateOpensUpgradeScreen() {
        call.invoke("checkUpdate", "cb", new JSONObject());

        Application app = RuntimeEnvironment.getApplication();
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** A value the page stores is read back by the page under its key, and by the app. */
    @Test
    public void storedValueIsReadBack() throws Exception {
        call.invoke("setValue", "", new JSONObject().put("key", "tab").put("value", "hot"));
        call.invoke("getValue", "read", new JSONObject().put("key", "tab"));

        assertEquals("hot", DefaultJSCall.getValue("tab"));
        JSONObject read = answers.get("read");
        assertEquals(0, read.getInt("errno"));
        assertEquals("hot", read.getJSONObject("data").getString("value"));
    }
}
