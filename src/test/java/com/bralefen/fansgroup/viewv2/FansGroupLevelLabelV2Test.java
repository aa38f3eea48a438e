package com.bralefen.fansgroup.viewv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FansGroupLevelLabelV2Test {

    /** The label shows level and club name; a hidden or empty name is left out and an expired club is dimmed. */
    @Test
    public void labelShowsLevelAndNameAndDimsExpiredClubs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FansGroupLevelLabelV2 label = new FansGroupLevelLabelV2(activity);

        label.setLevelInfo(12, "Moon club", false);
        TextView level = (TextView) label.getChildAt(1);
        TextView name = (TextView) label.getChildAt(2);
        assertEquals("12", level.getText().toString());
        assertEquals("Moon club", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(1f, label.getAlpha(), 0f);

        label.setLabelData(new FansGroupLevelLabelV2.LabelData(3, "Moon club", true, false, 0, false, false,
                FansGroupLevelLabelV2.STATUS_EXPIRED));
        assertEquals(View.GONE, name.getVisibility());
        assertTrue(label.getAlpha() < 1f);
        assertTrue(new FansGroupLevelLabelV2.LabelData(3, "x", false, false, 0, false, false,
                FansGroupLevelLabelV2.STATUS_PERMANENT).isPermanent());
    }
}
