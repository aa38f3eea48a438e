package com.bralefen.giftnew.manager.center.backpack.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A repeated backpack use ends with one callback to the backend, once every send has answered. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackpackRepeatHelperTest {

    private static BackendStandIn backend;
    private static File data;

    @Before
    public void initApp() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        backend = TestBackend.start(data);
        File answer = new File(data, "WALLET/REPEAT_ITEM_CALLBACK.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "{\"errno\":0}".getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private static List<String> callbacks(String giftId) throws Exception {
        for (int i = 0; i < 200; i++) {
            List<String> found = backend.requests().stream()
                    .filter(r -> r.path.equals("/WALLET/REPEAT_ITEM_CALLBACK") && r.body.contains("giftid=" + giftId))
                    .map(r -> r.body).collect(Collectors.toList());
            if (!found.isEmpty()) {
                Thread.sleep(100);
                return backend.requests().stream()
                        .filter(r -> r.path.equals("/WALLET/REPEAT_ITEM_CALLBACK") && r.body.contains("giftid=" + giftId))
                        .map(r -> r.body).collect(Collectors.toList());
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return backend.requests().stream().filter(r -> r.body.contains("giftid=" + giftId))
                .map(r -> r.body).collect(Collectors.toList());
    }

    private static BackpackUseBean use(long giftId, int platform, String receivers) {
        BackpackUseBean bean = new BackpackUseBean();
        bean.ext_id = giftId;
        bean.platform = platform;
        bean.userid = receivers;
        bean.liveid = "feed1";
        return bean;
    }

    @Test
    public void partyRoomRunSendsOneCallbackWithTheSummedStepsAfterEverySendAnswered() throws Exception {
        BackpackRepeatHelper helper = new BackpackRepeatHelper();
        AtomicInteger told = new AtomicInteger();
        helper.setRepeatHelperListener(told::incrementAndGet);
        BackpackItem item = new BackpackItem();
        BackpackUseBean bean = use(701, 25, "u1,u2,");
        bean.isQuanMai = true;

        helper.onSendRequest(bean, item, "r1", false);
        helper.onSendRequest(bean, item, "r1", false);
        helper.onSendSuccess("r1", false, 1, "d1");
        helper.responseReceived.put("r1", true);
        helper.callbackServer("r1");
        assertEquals("one send still unanswered", 0, told.get());

        helper.onSendSuccess("r1", false, 2, "d2");
        helper.callbackServer("r1");

        List<String> sent = callbacks("701");
        assertEquals(1, sent.size());
        String body = sent.get(0);
        assertTrue(body, body.contains("scene=public_room"));
        assertTrue(body, body.contains("repeat_number=3"));
        assertTrue(body, body.contains("receivers=u1%2Cu2&") || body.endsWith("receivers=u1%2Cu2"));
        assertTrue(body, body.contains("send_to_all=1"));
        assertTrue(body, body.contains("item_dcsn=d2"));
        assertEquals(1, told.get());
    }

    @Test
    public void pkRunCountsFailuresAndNamesItsScene() throws Exception {
        BackpackRepeatHelper helper = new BackpackRepeatHelper();
        BackpackItem item = new BackpackItem();

        helper.onSendRequest(use(702, 32, "u3"), item, "r2", false);
        helper.onSendRequest(use(702, 32, "u3"), item, "r2", false);
        helper.onSendSuccess("r2", false, 1, "d");
        helper.onSendFailure("r2", false);
        helper.responseReceived.put("r2", true);
        helper.callbackServer("r2");

        List<String> sent = callbacks("702");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("scene=double_pk"));
        assertTrue(sent.get(0), sent.get(0).contains("repeat_number=1"));
    }
}
