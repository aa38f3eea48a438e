package com.prinono.zego.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopularityAnimViewTest {

    @Test
    public void speedIsHeatGainedPerMinuteBetweenUpdatesAndClearForgetsTheRoom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopularityAnimView view = new PopularityAnimView(activity);

        view.updateHeat(1000, 5000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        view.updateHeat(1600, 5000);

        assertEquals(1200, view.getPopularitySpeed());
        assertEquals(1600, view.getCurrentHeat());
        assertEquals("Heat 1600", view.getText().toString());

        view.clear();
        assertEquals(0, view.getPopularitySpeed());
        assertEquals(0, view.getHighestHeat());
        assertEquals("Heat 0", view.getText().toString());
    }
}
