package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The group's member screen lists the members handed over for the group, under its count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupMorePersonActivityTest {

    @Test
    public void listsTheGroupsMembers() {
        List<QHGroupMember> members = new ArrayList<>();
        QHGroupMember a = new QHGroupMember(9, 1, 0);
        a.setNickname("Ann");
        a.setRole(1);
        QHGroupMember b = new QHGroupMember(9, 2, 0);
        b.setNickname("Bob");
        members.add(a);
        members.add(b);
        GroupMemberContainer.INSTANCE.putMembers(9, members);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMorePersonActivity.class)
                .putExtra("chat_id", 9L).putExtra("user_id", 1L).putExtra("member_count", 2);
        GroupMorePersonActivity activity = Robolectric.buildActivity(GroupMorePersonActivity.class, intent).setup().get();

        assertEquals("群成员", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("(2)", ((TextView) activity.findViewById(R.id.number_title)).getText().toString());
        GridView grid = activity.findViewById(R.id.more_gridview);
        assertTrue(grid.getAdapter().getCount() >= 2);
        assertEquals("Ann", ((QHGroupMember) grid.getAdapter().getItem(0)).getNickname());
    }

    /** With no members handed over for the group, a search finds nobody and shows the empty view. */
    @Test
    public void searchWithoutHandedMembersShowsNothingFound() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMorePersonActivity.class)
                .putExtra("chat_id", 10L).putExtra("user_id", 1L);
        GroupMorePersonActivity activity = Robolectric.buildActivity(GroupMorePersonActivity.class, intent).setup().get();

        ((TextView) activity.findViewById(R.id.group_search_edit)).setText("Ann");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_nothing).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.more_gridview).getVisibility());
    }
}
