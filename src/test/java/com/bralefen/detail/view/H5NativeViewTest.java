package com.bralefen.detail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.bralefen.h5plugin.info.NativeViewInfo;
import com.bralefen.h5plugin.info.NativeViewItemFrameInfo;
import com.bralefen.h5plugin.info.NativeViewItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5NativeViewTest {

    /** Each item becomes a view; a click reports the info's callback and the item's key unless clicks are off. */
    @Test
    public void itemsAreShownAndClicksReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5NativeView view = new H5NativeView(activity);
        List<String> clicks = new ArrayList<>();
        view.setListener((callback, key) -> clicks.add(callback + "/" + key));

        NativeViewInfo info = new NativeViewInfo("cbNative");
        info.getItems().add(new NativeViewItemInfo("gift", "https://img.example.org/a.png", false,
                new NativeViewItemFrameInfo(1, 2, 30, 30)));
        info.getItems().add(new NativeViewItemInfo("banner", "https://img.example.org/b.png", true,
                new NativeViewItemFrameInfo(1, 40, 30, 30)));
        view.bindViewInfo(info);
        view.bindViewInfo(info);

        assertEquals(2, view.getChildCount());
        view.getChildAt(0).performClick();
        assertFalse(view.getChildAt(1).performClick());
        assertEquals(List.of("cbNative/gift"), clicks);
    }
}
