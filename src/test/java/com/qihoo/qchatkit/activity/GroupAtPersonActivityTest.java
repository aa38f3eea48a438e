package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.dialog.AtSearchDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The @-member page of a group the app doesn't hold shows the no-network panel; its search box
 * opens the member search over the page, hiding the title, and its cancel text closes it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupAtPersonActivityTest {

    @Test
    public void searchOpensOverThePageAndBackClosesIt() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupAtPersonActivity.class).putExtra("chat_id", 404L);
        GroupAtPersonActivity activity = Robolectric.buildActivity(GroupAtPersonActivity.class, start).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.at_no_internet_lin).getVisibility());

        activity.findViewById(R.id.EditTextOut).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search instanceof AtSearchDialog);
        assertTrue(search.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.title_out).getVisibility());

        search.findViewById(R.id.cancel).performClick();
        assertFalse(search.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_out).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
