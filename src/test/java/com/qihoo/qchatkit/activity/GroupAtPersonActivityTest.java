package com.qihoo.qchatkit.activity;

import static com.bralefen.standin.TestFields.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.qchatkit.QChatProxy;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.dialog.AtSearchDialog;
import com.qihoo.qchatkit.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    /**
     * The members of a stored group are listed by name; touching a letter of the side bar shows it
     * and scrolls the list to the first member under it, and a tapped member goes back as the mention.
     */
    @Test
    public void sideBarLetterScrollsToItsMembersAndAMemberIsPicked() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        new File(data, "group").mkdirs();
        StringBuilder members = new StringBuilder();
        for (char c = 'A'; c <= 'Z'; c++) {
            members.append(c == 'A' ? "" : ",").append("{\"uid\":\"").append(100 + c - 'A')
                    .append("\",\"nickname\":\"").append(c).append("ee\",\"role\":0}");
        }
        Files.write(new File(data, "group/members.json").toPath(),
                ("{\"errno\":0,\"data\":{\"members\":[" + members + "]}}").getBytes(StandardCharsets.UTF_8));
        BackendStandIn backend = TestBackend.start(data);
        Application app = RuntimeEnvironment.getApplication();
        com.bralefen.base.BaseApplication.init(app);
        QChatProxy.getInstance().init(app);
        GlobalConfig.appContext = app;
        // The long link's native core can't start here, so the SDK's init flag is set.
        set(QChatAgent.class, QChatAgent.getInstance(), "mInited", true);
        QChatAgent.getInstance().login("1");
        set(QChatKitAgent.class, null, "mGrpMgr", QChatAgent.getInstance().getQHGroupManager());
        QHGroup group = new QHGroup();
        group.setId(7);
        QChatAgent.getInstance().getSaveExecutor().saveGroupInfo(group);
        // The user's groups, which the kit loads after the long link's login.
        Class<?> groups = Class.forName("com.qihoo.qchatkit.agent.QChatKitGroupCache");
        java.lang.reflect.Method cache = groups.getDeclaredMethod("set", QHGroup.class);
        cache.setAccessible(true);
        cache.invoke(null, group);
        try {
            Intent start = new Intent(app, GroupAtPersonActivity.class).putExtra("chat_id", 7L);
            GroupAtPersonActivity activity = Robolectric.buildActivity(GroupAtPersonActivity.class, start).setup().get();
            ListView list = activity.findViewById(R.id.list);
            for (int i = 0; i < 100 && list.getCount() == 0; i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(26, list.getCount());
            assertEquals("Aee", ((QHGroupMember) list.getItemAtPosition(0)).getNickname());

            SideBar bar = activity.findViewById(R.id.sideBar);
            float y = bar.getHeight() * 13.5f / 27; // "#", then A to Z: the 14th cell is M
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
            ShadowLooper.idleMainLooper();
            assertEquals(12, list.getFirstVisiblePosition());
            assertEquals("Mee", ((TextView) list.getChildAt(0).findViewById(R.id.contactitem_nick)).getText().toString());

            list.performItemClick(list.getChildAt(1), 13, 13);
            assertTrue(activity.isFinishing());
            Intent picked = shadowOf(activity).getResultIntent();
            assertEquals("113 ", picked.getStringExtra("id"));
            assertEquals("@Nee\u2005", picked.getStringExtra("name"));
        } finally {
            java.lang.reflect.Method delete = groups.getDeclaredMethod("delete", long.class);
            delete.setAccessible(true);
            delete.invoke(null, 7L);
            set(QChatKitAgent.class, null, "mGrpMgr", null);
            set(QChatAgent.class, QChatAgent.getInstance(), "mCurUserId", null);
            set(QChatAgent.class, QChatAgent.getInstance(), "mInited", false);
            TestBackend.stop(backend);
        }
    }
}
