package com.bralefen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScrollerRelativeLayoutTest {

    /** Scrolling the page up ends in live mode, scrolling it back down in ready mode. */
    @Test
    public void finishedScrollTellsTheMode() {
        ScrollerRelativeLayout layout = new ScrollerRelativeLayout(RuntimeEnvironment.getApplication());
        final List<String> modes = new ArrayList<>();
        layout.setLiveModeListener(new LiveModeListener() {
            @Override
            public void showLiveMode() {
                modes.add("live");
            }

            @Override
            public void showReadyMode() {
                modes.add("ready");
            }
        });
        layout.setScrollDuration(0);
        layout.scrollByOffset(100);
        for (int i = 0; i < 5; i++) layout.computeScroll();
        assertTrue(layout.isScrollFinished());
        assertEquals(100, layout.getScrollY());
        layout.scrollByOffset(-100);
        for (int i = 0; i < 5; i++) layout.computeScroll();
        assertEquals(0, layout.getScrollY());
        assertEquals("[live, ready]", modes.toString());
    }
}
