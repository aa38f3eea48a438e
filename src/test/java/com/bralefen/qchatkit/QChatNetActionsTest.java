package com.bralefen.qchatkit;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.activity.GroupAdminsActivity;

import org.junit.AfterClass;
import org.junit.Before;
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

/**
 * The kit's group requests go to the group server once the app has set the kit up: the banned
 * members screen asks for the group's banned list and shows the answer, or the server's error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QChatNetActionsTest {

    private static BackendStandIn backend;
    private static File answer;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        answer = new File(data, "group/bannedList.json");
        answer.getParentFile().mkdirs();
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Before
    public void setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
        QChatProxy.getInstance().init(RuntimeEnvironment.getApplication());
    }

    private static GroupAdminsActivity openBannedList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupAdminsActivity.class)
                .putExtra("chat_id", 5L).putExtra("group_manager_type", "banned");
        return Robolectric.buildActivity(GroupAdminsActivity.class, intent).setup().get();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void theBannedListComesFromTheGroupServer() throws Exception {
        Files.write(answer.toPath(), ("{\"errno\":0,\"errmsg\":\"\",\"data\":{\"members\":["
                + "{\"uid\":\"8\",\"nickname\":\"阿明\",\"avatar\":\"a.png\",\"role\":0}]}}").getBytes(StandardCharsets.UTF_8));
        int before = backend.requests().size();
        GroupAdminsActivity activity = openBannedList();
        RecyclerView list = activity.findViewById(R.id.rv_admins);
        waitFor(() -> list.getAdapter().getItemCount() > 1);

        BackendStandIn.Recorded request = backend.requests().get(before);
        assertEquals("/group/bannedList", request.path);
        assertEquals(true, request.body.contains("gid=5"));
        // The banned member, then the add item.
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        TextView name = list.getChildAt(0).findViewById(R.id.tv_admin_nickname);
        assertEquals("阿明", name.getText().toString());
    }

    @Test
    public void aServerErrorReachesTheScreen() throws Exception {
        Files.write(answer.toPath(), "{\"errno\":1003,\"errmsg\":\"无权查看\",\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        openBannedList();
        waitFor(() -> "无权查看".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("无权查看", ShadowToast.getTextOfLatestToast());
    }
}
