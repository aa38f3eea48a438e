package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Choosing the group's new owner: with the chat SDK signed out the member list can't load and the
 * retry view shows; one member at a time is chosen, the done button is on only while one is, and
 * a reload that no longer holds the chosen member drops the choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupLordTransferActivityTest {

    @Test
    public void choosesOneMemberAndShowsTheRetryViewWhenMembersCantLoad() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GroupLordTransferActivity.class)
                .putExtra("chat_id", 5L);
        GroupLordTransferActivity activity = Robolectric.buildActivity(GroupLordTransferActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("选择新群主", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("完成", ((TextView) activity.findViewById(R.id.txt_right)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_status).getVisibility());
        View done = activity.findViewById(R.id.title_right_rel);
        assertFalse(done.isEnabled());

        QHGroupMember ann = new QHGroupMember(5, 1, 0);
        QHGroupMember bob = new QHGroupMember(5, 2, 0);
        activity.onItemClicked(ann);
        activity.onItemClicked(bob);
        assertFalse(ann.isSelected);
        assertTrue(bob.isSelected);
        assertTrue(done.isEnabled());

        activity.refreshSelection(Arrays.asList(new QHGroupMember(5, 2, 0)));
        assertTrue(done.isEnabled());
        activity.refreshSelection(Arrays.asList(ann));
        assertFalse(done.isEnabled());
    }
}
