package com.bralefen.profile.ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonalActivityTest {

    @Test
    public void startOpensThePageOfTheUserHandedOver() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalActivity.start(caller, "10086", "search", 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        assertFalse(page.isFinishing());
        assertEquals("10086", page.getUserId());
        assertEquals("search", page.getFrom());

        PersonalActivity.start(caller, "", "search", 0);
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void withoutUserItCloses() {
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertTrue(page.isFinishing());
    }
}
