package com.bralefen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Settings really land in the shared preferences; events posted through one accessor reach subscribers of another. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceAndEventBusTest {

    @Test
    public void settingsAreStoredInTheDefaultPreferences() {
        PreferenceManager.setFrontCamera(false);
        PreferenceManager.saveGiftConfirm("g1", 10);
        Context context = ApplicationProvider.getApplicationContext();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("front_camera", true));
        assertFalse(PreferenceManager.isFrontCamera());
        assertTrue(PreferenceManager.isGiftConfirmed("g1", 10));
        assertFalse(PreferenceManager.isGiftConfirmed("g1", 11));
    }

    public static class Subscriber {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            got.add(event);
        }
    }

    @Test
    public void eventReachesRegisteredSubscriberOnlyWhileRegistered() {
        Subscriber subscriber = new Subscriber();
        EventBusManager.getInstance().register(subscriber);
        EventBusManager.getInstance().getEventBus().post("first");
        EventBusManager.getInstance().unregister(subscriber);
        EventBusManager.getInstance().getEventBus().post("second");
        assertEquals(1, subscriber.got.size());
        assertEquals("first", subscriber.got.get(0));
    }
}
