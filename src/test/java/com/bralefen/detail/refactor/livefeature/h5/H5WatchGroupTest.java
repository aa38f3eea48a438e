package com.bralefen.detail.refactor.livefeature.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.bean.AuchorBean;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5WatchGroupTest {

    private final List<String> calls = new ArrayList<>();
    private H5WatchGroup group;
    private View view;

    @Before
    public void setUp() {
        group = new H5WatchGroup();
        view = new View(ApplicationProvider.getApplicationContext());
        H5WatchGroupListener listener = (H5WatchGroupListener) Proxy.newProxyInstance(
                H5WatchGroupListener.class.getClassLoader(), new Class<?>[]{H5WatchGroupListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "[]" : Arrays.toString(args)));
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        group.setWatchGroupListener(listener);
        AuchorBean host = new AuchorBean();
        host.uid = "host-1";
        AuchorBean anchor = new AuchorBean();
        anchor.uid = "anchor-7";
        group.setLiveInfo(host, anchor, "live-42", null, false);
    }

    private static WebAppWatchLiveItemBean item(String key) {
        WebAppWatchLiveItemBean bean = new WebAppWatchLiveItemBean();
        bean.key = key;
        return bean;
    }

    /** The room's knight and get-sun items reach the watch page with the room's live id and the anchor's uid. */
    @Test
    public void webAppItemClicksReachTheWatchPageWithRoomAndAnchor() {
        group.onWebAppItemClick(view, item("knight"));
        group.onWebAppItemClick(view, item("getSun"));

        assertEquals(Arrays.asList("onKnightClick[live-42, anchor-7]", "onGetSunClick[live-42, anchor-7]"), calls);
    }

    /** While the status listener reports blocked, and for a null item, a click reaches nobody. */
    @Test
    public void blockedOrEmptyClicksAreDropped() {
        group.setStatusListener(new H5WatchGroup.H5StatusListener() {
            @Override
            public boolean isBlocked() {
                return true;
            }

            @Override
            public void onWanStateChanged(boolean state) {
            }
        });
        group.onWebAppItemClick(view, item("knight"));
        group.setStatusListener(null);
        group.onWebAppItemClick(view, null);

        assertTrue(calls.isEmpty());
    }
}
