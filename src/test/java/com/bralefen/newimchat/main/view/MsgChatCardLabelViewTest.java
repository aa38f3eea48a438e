package com.bralefen.newimchat.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The label chips of a private-chat user card: one chip per non-empty label, and chips that do not
 * fit in two lines are not shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsgChatCardLabelViewTest {

    @Test
    public void labelsBecomeChipsWithinTwoLines() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.init(app);
        MsgChatCardLabelView view = new MsgChatCardLabelView(app, null);
        view.setLabels(Arrays.asList("music", "", "travel", "games", "films", "books", "sport", "art", "food"));
        ViewGroup flow = view.findViewById(R.id.flow_labels);
        assertEquals(8, flow.getChildCount());

        int width = View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        view.layout(0, 0, 150, view.getMeasuredHeight());

        int lineTops = 0;
        int lastTop = -1;
        int shown = 0;
        for (int i = 0; i < flow.getChildCount(); i++) {
            View chip = flow.getChildAt(i);
            if (chip.getWidth() == 0) continue;
            shown++;
            if (chip.getTop() != lastTop) {
                lineTops++;
                lastTop = chip.getTop();
            }
        }
        assertEquals(2, lineTops);
        assertTrue(shown < 8);
    }
}
