package com.bralefen.video_render;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.SurfaceTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraLinkRenderTest {

    private static CameraLinkRender cameraItem(boolean landMode, List<String> sizes) {
        CameraLinkRender render = new CameraLinkRender();
        render.setCallback((IVideoRenderItemCallback) Proxy.newProxyInstance(
                IVideoRenderItemCallback.class.getClassLoader(), new Class<?>[]{IVideoRenderItemCallback.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onSizeChanged")) {
                        sizes.add(Arrays.toString(args));
                    }
                    return null;
                }));
        render.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        render.setLandMode(landMode);
        render.setSurface(new SurfaceTexture(0), 0, 0);
        return render;
    }

    @Test
    public void aPortraitItemStartsTheCameraAtOnceAtItsPreviewSize() {
        List<String> sizes = new ArrayList<>();
        cameraItem(false, sizes).start(0);
        assertEquals(Collections.singletonList("[360, 640]"), sizes);
    }

    @Test
    public void aLandscapeItemWaitsForTheDisplayToTurnThenStartsAfterSixTries() {
        List<String> sizes = new ArrayList<>();
        cameraItem(true, sizes).start(0);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(Collections.emptyList(), sizes);

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Collections.singletonList("[640, 360]"), sizes);
    }
}
