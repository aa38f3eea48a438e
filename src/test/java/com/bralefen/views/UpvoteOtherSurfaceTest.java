package com.bralefen.views;

import static org.junit.Assert.assertEquals;

import com.bralefen.bean.event.UpvoteReceiveEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpvoteOtherSurfaceTest {

    /** An upvote floats as many hearts as it carries, five at most. */
    @Test
    public void upvoteFloatsItsHearts() {
        UpvoteOtherSurface surface = new UpvoteOtherSurface(RuntimeEnvironment.getApplication());
        surface.receiveUpvote(new UpvoteReceiveEvent(1, 3));
        assertEquals(3, surface.floatingCount());
        surface.receiveUpvote(new UpvoteReceiveEvent(-1, 50));
        assertEquals(8, surface.floatingCount());
        surface.release();
    }
}
