package com.qihoo.qchatkit.activity;

import static com.bralefen.standin.TestFields.set;
import static com.bralefen.standin.TestViews.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.qchatkit.QChatProxy;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.adapter.GroupChooseMembersAdapter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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
import java.util.ArrayList;

/**
 * The clear-person screen opened for a group lists its members but the owner, removes the picked
 * ones on the group server and hands back what its callers read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupClearPersonActivityTest {

    private static BackendStandIn backend;
    private static File data;

    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        new File(data, "group").mkdirs();
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    /** A signed-in kit: the long link's native core can't start here, so the SDK's init flag is set. */
    @Before
    public void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.init(app);
        QChatProxy.getInstance().init(app);
        GlobalConfig.appContext = app;
        set(QChatAgent.class, QChatAgent.getInstance(), "mInited", true);
        QChatAgent.getInstance().login("1");
        set(QChatKitAgent.class, null, "mGrpMgr", QChatAgent.getInstance().getQHGroupManager());
        // The group is stored already (a new one would be announced to the long link's native
        // core, which can't load here).
        com.qihoo.qchat.model.QHGroup group = new com.qihoo.qchat.model.QHGroup();
        group.setId(7);
        QChatAgent.getInstance().getSaveExecutor().saveGroupInfo(group);
    }

    @After
    public void signOut() throws Exception {
        set(QChatKitAgent.class, null, "mGrpMgr", null);
        set(QChatAgent.class, QChatAgent.getInstance(), "mCurUserId", null);
        set(QChatAgent.class, QChatAgent.getInstance(), "mInited", false);
    }

    private static void answer(String path, String json) throws Exception {
        Files.write(new File(data, path).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void removesThePickedMembersAndReturnsThem() throws Exception {
        answer("group/members.json", "{\"errno\":0,\"data\":{\"members\":["
                + "{\"uid\":\"2\",\"nickname\":\"群主\",\"role\":1},"
                + "{\"uid\":\"3\",\"nickname\":\"阿明\",\"role\":0},"
                + "{\"uid\":\"4\",\"nickname\":\"小红\",\"role\":0}]}}");
        answer("group/kick.json", "{\"errno\":0,\"data\":{\"gid\":\"7\",\"gname\":\"七群\",\"owner\":\"2\",\"total\":2}}");

        GroupManageActivity caller = Robolectric.buildActivity(GroupManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class).putExtra("chat_id", 7L)).get();
        com.qihoo.qchatkit.utils.GroupUtils.gotoGroupClearPersonActivity(caller, 7L, 0, 2L, 9);
        Intent opened = shadowOf(caller).getNextStartedActivityForResult().intent;
        GroupClearPersonActivity activity = Robolectric.buildActivity(GroupClearPersonActivity.class, opened).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_group_members);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        GroupChooseMembersAdapter adapter = (GroupChooseMembersAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        QHGroupMember picked = null;
        for (QHGroupMember m : adapter.getData()) {
            assertFalse(m.getUserId() == 2);
            if (m.getUserId() == 4) picked = m;
        }
        assertFalse(activity.findViewById(R.id.title_right_rel).isEnabled());
        activity.onItemClicked(picked);
        assertTrue(activity.findViewById(R.id.title_right_rel).isEnabled());

        int before = backend.requests().size();
        activity.findViewById(R.id.title_right_rel).performClick();
        waitFor(activity::isFinishing);

        assertTrue(backend.requests().get(before).body.contains("uids=4"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("key_intent_return_form_clear_person", 0));
        ArrayList<QHGroupMember> removed = result.getParcelableArrayListExtra("key_deleted_members");
        assertEquals(4, removed.get(0).getUserId());
    }

    /**
     * The admins page shows each admin's cell; the cell's remove mark asks to take the admin's role
     * away, and the add cell opens the member chooser, which lists the group's members.
     */
    @Test
    public void adminsAddCellOpensTheMemberChooser() throws Exception {
        answer("group/members.json", "{\"errno\":0,\"data\":{\"members\":["
                + "{\"uid\":\"2\",\"nickname\":\"群主\",\"role\":1},"
                + "{\"uid\":\"3\",\"nickname\":\"阿明\",\"role\":2},"
                + "{\"uid\":\"4\",\"nickname\":\"小红\",\"role\":0}]}}");
        GroupAdminsActivity admins = Robolectric.buildActivity(GroupAdminsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupAdminsActivity.class).putExtra("chat_id", 7L)
                        .putExtra("group_manager_type", "admin")).setup().get();
        RecyclerView cells = admins.findViewById(R.id.rv_admins);
        waitFor(() -> cells.getAdapter().getItemCount() == 2);
        cells.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        cells.layout(0, 0, 1080, 1920);
        View admin = cells.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("阿明", ((android.widget.TextView) admin.findViewById(R.id.tv_admin_nickname)).getText().toString());
        admin.findViewById(R.id.img_admin_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertNotNull(findText(confirm.getWindow().getDecorView(), "确定取消“阿明”的管理员身份吗？"));
        confirm.dismiss();
        View add = cells.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.INVISIBLE, add.findViewById(R.id.img_admin_delete).getVisibility());
        add.performClick();

        Intent opened = shadowOf(admins).getNextStartedActivity();
        assertEquals(GroupChooseMemberActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("admin", opened.getStringExtra("group_manager_type"));
        GroupChooseMemberActivity chooser = Robolectric.buildActivity(GroupChooseMemberActivity.class, opened).setup().get();
        RecyclerView list = chooser.findViewById(R.id.rv_group_members);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("选择成员", ((android.widget.TextView) chooser.findViewById(R.id.txt_title)).getText().toString());
    }
}
