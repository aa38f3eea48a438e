package com.bralefen.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A delivered control config is stored under the subclass's preference key and applied. */
@RunWith(RobolectricTestRunner.class)
public class ControlConfigTest {

    @Test
    public void remoteValueIsCachedUnderTheSubclassKey() {
        String json = "{\"fade_pk_two_height\":420}";
        UiSettings.INSTANCE.applyValue(json, false);
        assertEquals(json, PreferenceManagerLite.getStringPrefWithDefault("ui_settings_key", "{}"));
        assertEquals(420, UiSettings.INSTANCE.getPkHeight());
        assertEquals(300, UiSettings.INSTANCE.getPublicRoomHeight());
    }
}
