package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.bralefen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The group management screen: the lord of a normal group sees the transfer entry, and the
 * banned entry opens the group's banned list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupManagementActivityTest {

    @Test
    public void lordSeesTransferAndBannedOpensTheBannedList() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupManagementActivity.class)
                .putExtra("chat_id", 5L).putExtra("group_type", 2).putExtra("is_lord", true);
        GroupManagementActivity activity = Robolectric.buildActivity(GroupManagementActivity.class, start).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_management_transfer).getVisibility());

        activity.findViewById(R.id.group_banned).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo.qchatkit.activity.GroupAdminsActivity", next.getComponent().getClassName());
        assertEquals(5L, next.getLongExtra("chat_id", 0L));
        assertEquals("banned", next.getStringExtra("group_manager_type"));
    }
}
