package com.bralefen.detail.watch.live.biz.bottomtouch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A pinch scales the video about the focus and a pan never uncovers the video's own bounds. */
public class LiveVideoScaleMathTest {

    @Test
    public void scalesAboutFocusAndClampsPanToBaseBounds() {
        LiveVideoScaleBounds base = new LiveVideoScaleBounds(0, 0, 100, 200);
        assertEquals(new LiveVideoScaleBounds(-100, -100, 100, 300),
                LiveVideoScaleMath.INSTANCE.computeBounds(base, 2f, 100f, 100f, 0f, 0f));
        assertEquals(new LiveVideoScaleBounds(0, -200, 200, 200),
                LiveVideoScaleMath.INSTANCE.computeBounds(base, 2f, 100f, 100f, 500f, -500f));
    }
}
