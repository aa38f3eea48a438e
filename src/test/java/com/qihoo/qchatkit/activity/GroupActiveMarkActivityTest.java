package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.qihoo.qchatkit.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The group activity screen opens from the manage screen, asks the backend for the group's members
 * by activity and lists the most active one and a section per level, whose members a tap shows;
 * a failed answer offers a retry. Its help icon and the sections' open/closed icons are the kit's
 * own drawables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupActiveMarkActivityTest {

    private static BackendStandIn backend;
    private static File answer;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        answer = new File(data, "group/activeList.json");
        answer.getParentFile().mkdirs();
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private static GroupActiveMarkActivity openFromManageScreen() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        Intent manage = new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class).putExtra("chat_id", 31L);
        GroupManageActivity manageScreen = Robolectric.buildActivity(GroupManageActivity.class, manage).setup().get();
        manageScreen.findViewById(R.id.group_active_mark).performClick();
        Intent next = shadowOf(manageScreen).getNextStartedActivity();
        assertEquals(GroupActiveMarkActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(GroupActiveMarkActivity.class, next).setup().get();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    @Test
    public void listsTheMembersByActivityAndOpensASection() throws Exception {
        Files.write(answer.toPath(), ("{\"errno\":0,\"errmsg\":\"\",\"data\":{"
                + "\"first\":{\"list\":[{\"uid\":\"5\",\"nickname\":\"阿明\",\"avatar\":\"a.png\",\"extends\":{\"active_mark\":{\"first_icon\":\"f.png\"}}}]},"
                + "\"active_4\":{\"list\":[{\"uid\":\"5\",\"nickname\":\"阿明\"},{\"uid\":\"6\",\"nickname\":\"小红\"}]},"
                + "\"not_send_a_week\":{\"list\":[{\"uid\":\"9\",\"nickname\":\"老王\"}]}}}").getBytes(StandardCharsets.UTF_8));
        int before = backend.requests().size();
        GroupActiveMarkActivity activity = openFromManageScreen();
        RecyclerView list = activity.findViewById(R.id.rv_group_active_marks);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        BackendStandIn.Recorded request = backend.requests().get(before);
        assertEquals("/group/activeList", request.path);
        assertEquals(true, request.body.contains("gid=31"));
        // The most active member, four activity levels, the spacer and three silence sections.
        assertEquals(9, list.getAdapter().getItemCount());
        layOut(list);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, first.findViewById(R.id.first_member_container).getVisibility());
        View active = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("活跃（2人）", ((TextView) active.findViewById(R.id.tv_active_status)).getText().toString());
        assertEquals(0xFF999999, ((ColorDrawable) ((ImageView) activity.findViewById(R.id.img_right)).getDrawable()).getColor());
        assertEquals(0xFFCCCCCC, ((ColorDrawable) ((ImageView) active.findViewById(R.id.img_expands_icon)).getDrawable()).getColor());

        active.performClick();
        assertEquals(11, list.getAdapter().getItemCount());
        layOut(list);
        View opened = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(0xFF999999, ((ColorDrawable) ((ImageView) opened.findViewById(R.id.img_expands_icon)).getDrawable()).getColor());
        View member = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("小红", ((TextView) member.findViewById(R.id.tv_member_nickanme)).getText().toString());
        // Signed out of the chat SDK nobody holds the right to remove members.
        assertEquals(View.GONE, member.findViewById(R.id.tv_active_kick).getVisibility());

        // A member's row opens the member's page; the help icon opens the rules page.
        member.performClick();
        Intent personal = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.bralefen.profile.ta.PersonalActivity", personal.getComponent().getClassName());
        assertEquals("6", personal.getStringExtra("userid"));
        activity.findViewById(R.id.title_right_rel).performClick();
        assertEquals("com.bralefen.dispatch.ActivityH5Inner", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedAnswerOffersARetry() throws Exception {
        Files.write(answer.toPath(), "{\"errno\":500,\"errmsg\":\"稍后再试\",\"data\":null}".getBytes(StandardCharsets.UTF_8));
        GroupActiveMarkActivity activity = openFromManageScreen();
        View retry = activity.findViewById(R.id.network_error_container);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_group_active_marks).getVisibility());

        // The retry asks again and shows the list.
        Files.write(answer.toPath(), "{\"errno\":0,\"errmsg\":\"\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        RecyclerView list = activity.findViewById(R.id.rv_group_active_marks);
        activity.findViewById(R.id.button_refresh).performClick();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
    }
}
