package com.bralefen.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.guard.callbacks.GuardListener;
import com.bralefen.guard.dialog.GuardOccupyDialog;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

/** The guard occupy dialog asks the backend who holds the host's guard seat and shows the answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuardianDialogManagerTest {

    private static BackendStandIn backend;
    private static File data;
    private Activity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Before
    public void setUp() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
    }

    private static void answer(String path, String json) throws Exception {
        File file = new File(data, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static long guardRequests(String hostUid) {
        return backend.requests().stream().filter(r -> r.path.equals("/Guard/GUARDIAN_INFO")
                && r.query != null && r.query.contains("f=android_new")
                && r.body.contains("host_uid") && r.body.contains(hostUid)).count();
    }

    private static GuardOccupyDialog.DisplayConfig config(String hostUid) {
        GuardOccupyDialog.DisplayConfig config = new GuardOccupyDialog.DisplayConfig();
        AuchorBean host = new AuchorBean();
        host.uid = hostUid;
        config.host = host;
        config.title = "守护";
        config.showAction = true;
        config.actionText = "抢守护";
        return config;
    }

    @Test
    public void showAsksForTheHostsGuardAndShowsWhoHoldsTheSeat() throws Exception {
        answer("Guard/GUARDIAN_INFO", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"guard\":{\"uid\":\"g1\",\"nickname\":\"小守护\",\"avatar\":\"\"}}}");
        List<String> occupied = new ArrayList<>();
        GuardListener listener = (host, gift) -> occupied.add(host.getUid());
        GuardianDialogManager manager = new GuardianDialogManager(activity);

        manager.show(new ChatGift(), listener, config("h1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.guard_occupy_loading).getVisibility());
        waitUntil(() -> dialog.findViewById(R.id.guard_occupy_content).getVisibility() == View.VISIBLE);

        assertEquals(1, guardRequests("h1"));
        assertEquals("小守护", ((TextView) dialog.findViewById(R.id.guard_occupy_name)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.guard_occupy_loading).getVisibility());
        assertEquals("抢守护", ((TextView) dialog.findViewById(R.id.guard_occupy_action)).getText().toString());
        dialog.findViewById(R.id.guard_occupy_action).performClick();
        assertEquals("[h1]", occupied.toString());

        manager.dismissDialogs();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void thePendantsOccupyOpensTheDialogForTheRoomsAuthor() throws Exception {
        answer("Guard/GUARDIAN_INFO", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"guard\":{\"uid\":\"g3\",\"nickname\":\"守护三\"}}}");
        GuardManager guardManager = new GuardManager(activity, new android.widget.FrameLayout(activity));
        guardManager.setAuthorId("a3");

        guardManager.occupyGuard("me", "live3", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> dialog.findViewById(R.id.guard_occupy_content).getVisibility() == View.VISIBLE);
        assertEquals(1, guardRequests("a3"));
        assertEquals("守护三", ((TextView) dialog.findViewById(R.id.guard_occupy_name)).getText().toString());

        guardManager.destroy();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aFailedLoadOffersARetryThatAsksAgain() throws Exception {
        answer("Guard/GUARDIAN_INFO", "{\"errno\":5,\"errmsg\":\"busy\",\"data\":{}}");
        GuardianDialogManager manager = new GuardianDialogManager(activity);
        manager.show(null, null, config("h2"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View failed = dialog.findViewById(R.id.guard_occupy_failed);
        waitUntil(() -> failed.getVisibility() == View.VISIBLE);
        assertEquals(1, guardRequests("h2"));

        answer("Guard/GUARDIAN_INFO", "{\"errno\":0,\"errmsg\":\"\",\"data\":{}}");
        failed.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.guard_occupy_loading).getVisibility());
        waitUntil(() -> dialog.findViewById(R.id.guard_occupy_content).getVisibility() == View.VISIBLE);
        assertEquals(2, guardRequests("h2"));
        // Nobody holds the seat: the name row says so.
        assertEquals(activity.getString(R.string.guard_occupy_seat_free),
                ((TextView) dialog.findViewById(R.id.guard_occupy_name)).getText().toString());
        manager.destroy();
    }

    @Test
    public void noHostMeansNoRequest() throws Exception {
        GuardianDialogManager manager = new GuardianDialogManager(activity);
        GuardOccupyDialog.DisplayConfig config = config("x");
        config.host = null;
        long before = backend.requests().size();
        manager.show(null, null, config);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, backend.requests().size());
        manager.destroy();
    }
}
