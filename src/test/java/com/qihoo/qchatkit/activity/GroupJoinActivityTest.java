package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.bean.GroupJoinPageBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The group join pages show the group handed to them; joining asks the backend, and the answer
 * opens the group's chat, tells that approval is pending, or shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupJoinActivityTest {

    private static BackendStandIn backend;
    private static File answer;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        answer = new File(data, "group/inviteJoin.json");
        answer.getParentFile().mkdirs();
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private static GroupJoinPageBean page() {
        GroupJoinPageBean page = new GroupJoinPageBean();
        page.gname = "周末约歌";
        page.total = 37;
        page.mem_limit = 200;
        page.owner = "900";
        page.members = new ArrayList<>(Arrays.asList("a.png", "b.png"));
        page.history_message = new ArrayList<>(Arrays.asList("早", "晚上好", "来了"));
        return page;
    }

    private static Intent start(Class<?> screen) {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("chat_id", 12L)
                .putExtra(GroupJoinActivity.KEY_USERID, "77").putExtra(GroupJoinActivity.KEY_INVITEID, "inv1")
                .putExtra(GroupJoinActivity.KEY_TRACEID, "t1").putExtra(GroupJoinActivity.KEY_JOIN_PAGE_DATA, page());
    }

    private static void answer(String json) throws Exception {
        Files.write(answer.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static void waitFor(Runnable click, java.util.function.BooleanSupplier done) throws Exception {
        click.run();
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void showsTheGroupAndRollsItsMessagesIn() {
        GroupJoinActivity activity = Robolectric.buildActivity(GroupJoinActivity.class, start(GroupJoinActivity.class)).setup().get();

        assertEquals("周末约歌", ((TextView) activity.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("暂无群公告", ((TextView) activity.findViewById(R.id.tv_notice)).getText().toString());
        assertEquals("群成员 37/200", ((TextView) activity.findViewById(R.id.tv_members_count)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_members)).getAdapter().getItemCount());
        RecyclerView messages = activity.findViewById(R.id.rv_latest_messages);
        assertEquals(3, messages.getAdapter().getItemCount());

        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(5, messages.getAdapter().getItemCount());
    }

    @Test
    public void joiningOpensTheChatOrTellsThatApprovalIsPending() throws Exception {
        GroupJoinActivity activity = Robolectric.buildActivity(GroupJoinActivity.class, start(GroupJoinActivity.class)).setup().get();
        int before = backend.requests().size();

        answer("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"join_check\":2}}");
        waitFor(() -> activity.findViewById(R.id.btn_join_group).performClick(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        BackendStandIn.Recorded request = backend.requests().get(before);
        assertEquals("/group/inviteJoin", request.path);
        assertTrue(request.body, request.body.contains("gid=12") && request.body.contains("invite_id=inv1"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo.qchatkit.activity.PepperGroupChatActivity", chat.getAction());
        assertEquals(12L, chat.getLongExtra("chat_id", 0));

        answer("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"join_check\":1}}");
        waitFor(() -> activity.findViewById(R.id.btn_join_group).performClick(),
                () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已发送申请，等待管理员审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInvitationPageShowsTheServersRefusal() throws Exception {
        GroupJoinInviterActivity activity = Robolectric.buildActivity(GroupJoinInviterActivity.class, start(GroupJoinInviterActivity.class)).setup().get();
        assertEquals("周末约歌", ((TextView) activity.findViewById(R.id.tv_group_name)).getText().toString());

        answer("{\"errno\":3001,\"errmsg\":\"群已满\",\"data\":{}}");
        waitFor(() -> activity.findViewById(R.id.btn_back2_chat).performClick(),
                () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("群已满", ShadowToast.getTextOfLatestToast());

        // Already in the group: the chat opens.
        answer("{\"errno\":3105,\"errmsg\":\"已在群中\",\"data\":{}}");
        waitFor(() -> activity.findViewById(R.id.btn_back2_chat).performClick(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo.qchatkit.activity.PepperGroupChatActivity", chat.getAction());
        assertEquals(12L, chat.getLongExtra("chat_id", 0));
    }
}
