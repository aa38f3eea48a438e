package com.bralefen.nearby.live.views;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralefen.nearby.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The nearby half banners report a tapped card only once a feed with two cards is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NearbyHalfBannerViewTest {

    @Test
    public void aTapBeforeAnyFeedIsShownIsDropped() {
        NearbyHalfBannerView view = new NearbyHalfBannerView(RuntimeEnvironment.getApplication());
        List<Integer> taps = new ArrayList<>();
        view.setListener((index, card) -> taps.add(index));

        view.findViewById(R.id.halfBannerFirstImage).performClick();
        assertTrue(taps.isEmpty());
    }
}
