package com.bralefen.guard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bralefen.guard.dialog.bean.Tab;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.PushArenaRecord;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import kotlin.Unit;

/** The virtual-guard page's data: the PK info, then the switch and arena states, and their pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyVirtualViewModelTest {

    private static BackendStandIn backend;
    private static File data;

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
        com.bralefen.user.UserUtilsLite.accountPrefs().edit().putString(com.bralefen.user.UserUtilsLite.KEY_UID, "me").commit();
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

    @Test
    public void pkInfoThenStatesReachThePage() throws Exception {
        answer("VirtualPK/PK_INFO", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"background\":\"bg\",\"tab\":["
                + "{\"tabName\":\"arena\",\"actionType\":\"arena\",\"androidVersion\":\"1.0\"},"
                + "{\"tabName\":\"future\",\"actionType\":\"future\",\"androidVersion\":\"999.0\"}]}}");
        answer("VirtualPK/SWITCH_STATES", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"notice\":true}}");
        answer("VirtualPK/ARENA_STATES", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"arena\":false}}");
        MyVirtualViewModel model = new MyVirtualViewModel();
        List<String> tabs = new ArrayList<>();
        model.getTabs().observeForever(list -> { for (Tab t : list) tabs.add(t.getTabName()); });
        List<String> ui = new ArrayList<>();

        model.requestData(new RequestUICallback(() -> { ui.add("start"); return Unit.INSTANCE; },
                (ok, msg) -> { ui.add("end " + ok); return Unit.INSTANCE; }));
        waitUntil(() -> model.getSwitchStatesLive().getValue() != null && model.getPushStatesLive().getValue() != null
                && model.getPushStatesLive().getValue().size() == 2);

        assertEquals("[start, end true]", ui.toString());
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/VirtualPK/PK_INFO") && r.query.contains("uid=me")));
        // A tab that asks for a newer app version is left out.
        assertEquals("[arena]", tabs.toString());
        // Switch answers go to the pushed states only; arena states to both.
        assertEquals("{arena=false}", model.getSwitchStatesLive().getValue().toString());
        assertEquals(Boolean.TRUE, model.getPushStatesLive().getValue().get("notice"));

        PushArenaRecord record = new PushArenaRecord();
        record.parse(new JSONObject("{\"map\":{\"arena\":true}}"));
        EventBusManager.getInstance().getEventBus().post(record);
        shadowOf(Looper.getMainLooper()).idle();
        HashMap<String, Boolean> both = model.getSwitchStatesLive().getValue();
        assertEquals(Boolean.TRUE, both.get("arena"));
        assertEquals(Boolean.TRUE, model.getPushStatesLive().getValue().get("arena"));
    }

    @Test
    public void aFailedPkInfoEndsWithItsMessageAndAsksNoStates() throws Exception {
        answer("VirtualPK/PK_INFO", "{\"errno\":3,\"errmsg\":\"closed\",\"data\":{}}");
        MyVirtualViewModel model = new MyVirtualViewModel();
        List<String> ui = new ArrayList<>();
        long switches = backend.requests().stream().filter(r -> r.path.equals("/VirtualPK/SWITCH_STATES")).count();
        model.requestData(new RequestUICallback(null, (ok, msg) -> { ui.add(ok + " " + msg); return Unit.INSTANCE; }));
        waitUntil(() -> !ui.isEmpty());
        assertEquals("[false closed]", ui.toString());
        assertEquals(switches, backend.requests().stream().filter(r -> r.path.equals("/VirtualPK/SWITCH_STATES")).count());
    }
}
