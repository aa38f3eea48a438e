package com.bralefen.bar.widget.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.RadioGroup;

import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bar's user filter: the checked labels are reported as the request values. */
@RunWith(RobolectricTestRunner.class)
public class BarFilterDialogTest {

    private String[] reported;

    @Test
    public void finishReportsTheCheckedOptionsAndKeepsThemForTheNextShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BarFilterDialog dialog = new BarFilterDialog(activity);
        dialog.setOnFilterClickListener((user, time, relation) -> reported = new String[]{user, time, relation});
        dialog.show();

        // Defaults: everyone, within three days, all relations.
        dialog.findViewById(R.id.bar_filter_finish).performClick();
        assertEquals("all", reported[0]);
        assertEquals("259200", reported[1]);
        assertEquals("all", reported[2]);
        assertFalse(dialog.isShowing());

        dialog.show();
        ((RadioGroup) dialog.findViewById(R.id.bar_filter_user)).check(R.id.bar_filter_user3);
        ((RadioGroup) dialog.findViewById(R.id.bar_filter_time)).check(R.id.bar_filter_time2);
        ((RadioGroup) dialog.findViewById(R.id.bar_filter_relation)).check(R.id.bar_filter_relation2);
        dialog.findViewById(R.id.bar_filter_finish).performClick();
        assertEquals("female", reported[0]);
        assertEquals("10800", reported[1]);
        assertEquals("star", reported[2]);

        // Closing drops an unfinished choice; the next show restores the last reported one.
        dialog.show();
        ((RadioGroup) dialog.findViewById(R.id.bar_filter_user)).check(R.id.bar_filter_user2);
        dialog.findViewById(R.id.bar_filter_close).performClick();
        reported = null;
        dialog.show();
        assertEquals(R.id.bar_filter_user3, ((RadioGroup) dialog.findViewById(R.id.bar_filter_user)).getCheckedRadioButtonId());
        assertNull(reported);
    }
}
