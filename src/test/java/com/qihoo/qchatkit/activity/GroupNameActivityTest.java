package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The group name editor: it shows the current name with the done button off until the name is
 * edited, refuses names over 10 characters, and with the chat SDK signed out a save ends in the
 * save-failure toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupNameActivityTest {

    private GroupNameActivity open() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupNameActivity.class)
                .putExtra("key_intent_group_name_content", "老友群").putExtra("chat_id", 7L);
        return Robolectric.buildActivity(GroupNameActivity.class, start).setup().get();
    }

    @Test
    public void showsTheNameAndEnablesDoneOnlyAfterAnEdit() {
        GroupNameActivity activity = open();
        EditText name = activity.findViewById(R.id.et_group_name);
        TextView done = activity.findViewById(R.id.txt_right);

        assertEquals("群名称", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("老友群", name.getText().toString());
        assertFalse(done.isClickable());

        name.setText("新名字");
        assertTrue(done.isClickable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_group_name_clear).getVisibility());
        activity.findViewById(R.id.iv_group_name_clear).performClick();
        assertEquals("", name.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_group_name_clear).getVisibility());
    }

    @Test
    public void refusesALongNameAndReportsAFailedSave() {
        GroupNameActivity activity = open();
        EditText name = activity.findViewById(R.id.et_group_name);
        TextView done = activity.findViewById(R.id.txt_right);

        name.setText("一二三四五六七八九十一");
        done.performClick();
        assertEquals("群名称不能超过10个字", ShadowToast.getTextOfLatestToast());

        name.setText("新名字");
        done.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("sdk not login", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
