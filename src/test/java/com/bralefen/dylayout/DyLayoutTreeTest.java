package com.bralefen.dylayout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import androidx.test.core.app.ApplicationProvider;
import com.bralefen.dylayout.virtual.DyContext;
import com.bralefen.dylayout.virtual.views.DyView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DyLayoutTreeTest {

    /** A layout tree is parsed, rendered into Android views, and a bound prop follows its data. */
    @Test
    public void boundVisibilityFollowsDataIntoRenderedView() throws Exception {
        JSONObject json = new JSONObject("{\"id\":\"root\",\"child\":[{\"id\":\"badge\","
                + "\"prop\":{\"layout\":{\"left\":0,\"top\":0,\"width\":40,\"height\":20}},"
                + "\"data\":{\"visible\":\"${showBadge:0}\"}}]}");
        DyContext dyContext = new DyContext();
        DyView root = new DyView(dyContext, json);
        root.parseView(json, null);
        Context context = ApplicationProvider.getApplicationContext();
        FrameLayout rootView = (FrameLayout) root.initRenderView(context).getView();

        View badgeView = dyContext.findView("badge").getRenderView().getView();
        assertEquals(1, rootView.getChildCount());
        assertEquals(View.GONE, badgeView.getVisibility());

        dyContext.getDataManager().put("showBadge", "1");
        dyContext.findView("badge").refreshRender(context, false);
        assertEquals(View.VISIBLE, badgeView.getVisibility());
    }
}
