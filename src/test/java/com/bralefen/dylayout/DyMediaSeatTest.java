package com.bralefen.dylayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import androidx.test.core.app.ApplicationProvider;
import com.bralefen.dylayout.utils.DyUtils;
import com.bralefen.dylayout.virtual.DyContext;
import com.bralefen.dylayout.virtual.views.DyMediaView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DyMediaSeatTest {

    /** A media seat that is laid out reports its rect, seat and uid to the layout's context. */
    @Test
    public void laidOutSeatReportsItsRect() throws Exception {
        JSONObject json = new JSONObject("{\"id\":\"media2\",\"prop\":{\"seat\":\"2\",\"camera\":1,"
                + "\"layout\":{\"left\":0,\"top\":100,\"width\":540,\"height\":300}}}");
        DyUtils.INSTANCE.setWindowInsets(0); // a room that an earlier test opened leaves its top inset
        DyContext dyContext = new DyContext();
        List<String> reports = new ArrayList<>();
        dyContext.setRenderRectListener((seat, rect, camera, uid, fromLayout, renderId, full) ->
                reports.add(seat + " " + rect.toShortString() + " " + uid + " " + fromLayout));
        DyMediaView media = new DyMediaView(dyContext, json);
        media.parseView(json, null);
        media.onPropChanged("uid", "u42");
        Context context = ApplicationProvider.getApplicationContext();

        View view = media.initRenderView(context).getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 100, 540, 400);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2", dyContext.getCameraSeat(1));
        assertEquals("2", dyContext.getSeatOfUid("u42"));
        assertEquals(new Rect(0, 100, 540, 400), dyContext.getRenderRect("2"));
        assertEquals(new Rect(0, 100, 540, 400), media.getBounds());
        assertNotNull(dyContext.getRenderView("2"));
        assertEquals("2 [0,100][540,400] u42 true", reports.get(reports.size() - 1));
    }
}
