package com.bralefen.video_render;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoRenderItemCallbackMainTest {

    /** An implementation of type that writes each call (name and arguments) to log. */
    private static <T> T recorder(Class<T> type, List<String> log) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    log.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return method.getReturnType() == boolean.class ? false
                            : method.getReturnType().isPrimitive() && method.getReturnType() != void.class ? 0 : null;
                }));
    }

    @Test
    public void mainItemEventsReachTheItemAndThePluginsListener() {
        List<String> log = new ArrayList<>();
        VideoRenderSurfaceViewPlugin plugin = new VideoRenderSurfaceViewPlugin();
        plugin.setRenderListener(recorder(IVideoRenderListener.class, log));
        IVideoRenderItem item = recorder(IVideoRenderItem.class, log);
        VideoRenderItemCallbackMain callback = new VideoRenderItemCallbackMain(2, plugin, item);

        callback.onSizeChanged(640, 360);
        callback.onBufferingProgress(40);
        callback.onCompletion();

        assertEquals(Arrays.asList(
                "setVideoSize[640, 360]",
                "onItemSizeChanged[2, Rect(0, 0 - 640, 360)]",
                "onSizeChanged[640, 360]",
                "getRenderItemInfo",
                "onCompletion"), log);
    }
}
