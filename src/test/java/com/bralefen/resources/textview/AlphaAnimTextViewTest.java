package com.bralefen.resources.textview;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.manager.WorldRedPacketPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Parts of the base layer: the alpha-animated text view and the world red packet's cached state. */
@RunWith(RobolectricTestRunner.class)
public class AlphaAnimTextViewTest {

    @Test
    public void textWithoutAnimationShowsInTheIncomingView() {
        Context context = ApplicationProvider.getApplicationContext();
        AlphaAnimTextView view = new AlphaAnimTextView(context, Robolectric.buildAttributeSet().build());
        view.showText("12", false);
        assertEquals("12", view.getInView().getText().toString());
        assertEquals(1f, view.getInView().getAlpha(), 0f);
        assertEquals(0f, view.getOutView().getAlpha(), 0f);
    }

    @Test
    public void worldRedPacketStateIsCachedPerUser() {
        WorldRedPacketPreference.setCached("u1", 1000L, 2);
        assertEquals("1000-2", WorldRedPacketPreference.getCached("u1"));
        assertEquals("", WorldRedPacketPreference.getCached("u2"));
    }
}
