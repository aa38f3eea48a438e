package com.bralefen.h5plugin.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import com.bralefen.detail.KtvLyricActivity;
import com.bralefen.knightgroup.activities.KnightGroupRecruitActivity;
import com.bralefen.webview.bridge.IJSBridgeMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/** The H5 page's calls that open the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonJsCallTest {

    /** The calls run on a worker thread: waits for the screen they open. */
    private static Intent nextStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100; i++) {
            Intent started = Shadows.shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void call(String method, JSONObject params) {
        HashMap<String, IJSBridgeMethod> map = new HashMap<>();
        new CommonJsCall(null).register(map);
        map.get(method).onCall(method, "cb", params);
    }

    @Test
    public void applyJoinKnOpensTheRecruitScreen() throws Exception {
        call("applyJoinKN", new JSONObject());
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(KnightGroupRecruitActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void ktvShowLyricPageOpensTheLyricScreen() throws Exception {
        JSONObject params = new JSONObject().put("methods",
                new JSONArray().put(new JSONObject().put("method", "showLyricPage")));
        call("ktvMethods", params);
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(KtvLyricActivity.class.getName(), started.getComponent().getClassName());
    }
}
