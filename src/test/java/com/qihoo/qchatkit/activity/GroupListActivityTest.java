package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The kit's group list opens with its title, search box and list (no group loaded before login). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupListActivityTest {

    @Test
    public void opensWithTitleAndList() {
        GroupListActivity activity = Robolectric.buildActivity(GroupListActivity.class).setup().get();

        assertEquals("群组", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_nothing).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_right).getVisibility());
    }
}
