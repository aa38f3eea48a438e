package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The admins screen opens for the admin list with its title and the admin limit in the rule text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupAdminsActivityTest {

    @Test
    public void opensTheAdminListWithItsLimit() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAdminsActivity.class)
                .putExtra("chat_id", 5L).putExtra("group_manager_type", "admin");
        GroupAdminsActivity activity = Robolectric.buildActivity(GroupAdminsActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.group_admins),
                ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_admins_desc)).getText().toString().contains("3"));
    }
}
