package com.qihoo.qchatkit.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The member picker opens under its title; without a network it asks nothing and offers a retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupChooseMemberDialogTest {

    @Test
    public void offlineItShowsTheRetryViewInsteadOfLoading() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GroupChooseMemberDialog dialog = new GroupChooseMemberDialog(activity);
        dialog.setGroupId(7L);
        dialog.show();

        assertEquals(activity.getString(R.string.group_add_gift_receiver),
                ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_status).getVisibility());
        assertEquals(activity.getString(R.string.group_no_internet), ShadowToast.getTextOfLatestToast());
    }
}
