package com.qihoo.livecloud.tools.jsonSign;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A signed JSON carries its signature under JSONSign; any change to the rest breaks it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonSignTest {

    @Test
    public void signedJsonVerifiesAndChangesDoNot() throws Exception {
        Pair<String, String> keys = JsonSign.genRSAKey(1024);
        String signed = JsonSign.getJsonSign("{\"sn\":\"room1\",\"ts\":1700000000}", keys.first);
        assertTrue(JsonSign.isJsonSigned(signed, keys.second));
        assertFalse(JsonSign.isJsonSigned(signed.replace("room1", "room2"), keys.second));
        assertFalse(JsonSign.isJsonSigned("{\"sn\":\"room1\"}", keys.second));
        try {
            JsonSign.getJsonSign("not json", keys.first);
            throw new AssertionError("no failure for text that is not JSON");
        } catch (Exception e) {
            assertTrue(JsonSign.isJsonException(e));
        }
    }
}
