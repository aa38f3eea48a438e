package com.bralefen.detail.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.bralefen.wallet.MyWalletCache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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

/** A gift send from the IM gift bar reaches the backend; its answer reaches the bar's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftSendManagerTest {

    private static BackendStandIn backend;
    private static File data;

    @Before
    public void initApp() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        com.bralefen.user.UserUtilsLite.accountPrefs().edit().putString(com.bralefen.user.UserUtilsLite.KEY_UID, "me").commit();
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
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

    /** Records what the bar's listener is told. */
    private static class Bar implements GiftSendManager.OnSendListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onBalanceChanged(long walletBalance, long voucherBalance, long beiKeBalance) {
            calls.add("balance " + walletBalance + "/" + voucherBalance + "/" + beiKeBalance);
        }

        @Override
        public void onSendFailure(int platform, GiftModel gift, int errorCode, String errorMsg, JSONObject results, int subErrno, int delNum) {
            calls.add("failure " + gift.giftid + " " + errorCode + " " + errorMsg + " pay=" + subErrno + " num=" + delNum);
        }

        @Override
        public void onSendSuccess(int platform, ChatGift chatGift, GiftModel gift, long balance, JSONObject result, int payType, JSONObject params, int amount) {
            calls.add("success " + gift.giftid + " balance=" + balance + " pay=" + payType + " num=" + amount);
        }

        @Override
        public void onSendVideoSuccess(int platform, GiftModel gift, long walletBalance, JSONObject data, String feedId, BaseFocusFeed feed) {
            calls.add("video " + gift.giftid + " balance=" + walletBalance + " feed=" + feedId);
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }
    }

    private static GiftModel gift(String id) {
        GiftModel gift = new GiftModel();
        gift.giftid = id;
        gift.platform = "7";
        return gift;
    }

    @Test
    public void imGiftReachesTheBackendAndTheBalanceReachesTheListener() throws Exception {
        answer("WALLET/SEND_GIFT", "{\"errno\":0,\"data\":{\"account\":{\"balance\":880,\"voucher_balance\":5,\"beike_balance\":12}}}");
        GiftSendManager manager = new GiftSendManager();
        Bar bar = new Bar();
        manager.setOnSendListener(bar);

        manager.sendImGift(gift("g7"), "u1,u2", new JSONObject().put("repeatId", "r1"), 3);
        waitUntil(() -> !bar.calls.isEmpty());

        assertEquals("[success g7 balance=880 pay=0 num=3]", bar.calls.toString());
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/WALLET/SEND_GIFT")
                && r.body.contains("g7") && r.body.contains("u1%2Cu2") && r.body.contains("r1")));
        // The answer's balances are kept for the next pre-send checks.
        assertEquals(880, MyWalletCache.getBalance());
        assertEquals(12, MyWalletCache.getBeiKeBalance());
        manager.release();
    }

    @Test
    public void successHandsOverTheBalanceOfTheAccountThatPaid() throws Exception {
        answer("WALLET/SEND_GIFT", "{\"errno\":0,\"data\":{\"account\":{\"balance\":880,\"voucher_balance\":5,\"beike_balance\":12}}}");
        GiftSendManager manager = new GiftSendManager();
        Bar bar = new Bar();
        manager.setOnSendListener(bar);
        com.bralefen.bean.AuchorBean receiver = new com.bralefen.bean.AuchorBean();
        receiver.uid = "u1";

        manager.sendGift(gift("g1"), 7, receiver, "f1", new JSONObject(), GiftSendManager.PAY_BEIKE, "dot", false, null);
        waitUntil(() -> bar.calls.size() == 1);
        manager.sendGift(gift("g2"), 7, receiver, "f1", new JSONObject(), GiftSendManager.PAY_VOUCHER, "dot", false, null);
        waitUntil(() -> bar.calls.size() == 2);

        assertTrue(bar.calls.contains("success g1 balance=12 pay=909 num=0"));
        assertTrue(bar.calls.contains("success g2 balance=5 pay=804 num=0"));
        manager.release();
    }

    @Test
    public void failureHandsOverTheServersCodeAndMessage() throws Exception {
        answer("WALLET/SEND_GIFT", "{\"errno\":2202,\"errmsg\":\"余额不足\"}");
        GiftSendManager manager = new GiftSendManager();
        Bar bar = new Bar();
        manager.setOnSendListener(bar);

        manager.sendImGift(gift("g7"), "u1", null, 4);
        waitUntil(() -> !bar.calls.isEmpty());

        assertEquals("[failure g7 2202 余额不足 pay=0 num=4]", bar.calls.toString());
    }

    @Test
    public void groupGiftTellsItsMessageBeforeAndAfterTheSend() throws Exception {
        answer("WALLET/SEND_GIFT", "{\"errno\":0,\"data\":{}}");
        GiftSendManager manager = new GiftSendManager();
        Bar bar = new Bar();
        manager.setOnSendListener(bar);
        List<String> group = new ArrayList<>();
        com.qihoo.qchat.model.Message message = new com.qihoo.qchat.model.Message();

        manager.sendGroupGift(new GiftSendManager.OnSendGroupGiftListener() {
            @Override
            public void onSendStart(com.qihoo.qchat.model.Message m) {
                group.add(m == message ? "start" : "other");
            }

            @Override
            public void onSendSuccess(com.qihoo.qchat.model.Message m) {
                group.add(m == message ? "sent" : "other");
            }
        }, gift("g3"), message, "u5", null, 0);
        assertEquals("[start]", group.toString());
        waitUntil(() -> !bar.calls.isEmpty());

        assertEquals("[start, sent]", group.toString());
        assertEquals(1, bar.calls.size());
    }

    @Test
    public void accountRefreshTellsTheThreeBalances() throws Exception {
        answer("WALLET/GET_WALLET", "{\"errno\":0,\"data\":{\"account\":{\"balance\":40,\"voucher_balance\":2,\"beike_balance\":9}}}");
        GiftSendManager manager = new GiftSendManager();
        Bar bar = new Bar();
        manager.setOnSendListener(bar);

        manager.updateAccount();
        waitUntil(() -> !bar.calls.isEmpty());

        assertEquals("[balance 40/2/9]", bar.calls.toString());
        manager.release();
    }

    @Test
    public void receiversAreCountedFromTheUidList() {
        assertEquals(3, GiftSendManager.countReceivers("u1,u2,,u3"));
        assertEquals(0, GiftSendManager.countReceivers(null));
    }

    @Test
    public void pkGiftGoesToThePkWithItsIdAndOnlyWithOne() throws Exception {
        answer("WALLET/SEND_GIFT", "{\"errno\":0,\"data\":{\"account\":{\"balance\":70}}}");
        GiftSendManager manager = new GiftSendManager();
        Bar bar = new Bar();
        manager.setOnSendListener(bar);
        com.bralefen.bean.AuchorBean host = new com.bralefen.bean.AuchorBean();
        host.uid = "host";

        // Without the PK's id nothing goes out.
        manager.sendPkGift(gift("g8"), 32, "f1", new JSONObject(), "", host, null, false, "s1", 517, "dot", false, null, false, null, "");
        manager.sendPkGift(gift("g9"), 32, "f1", new JSONObject(), "pk5", host, null, true, "s1", 517, "dot", false, null, false, null, "");
        waitUntil(() -> !bar.calls.isEmpty());

        assertEquals("[success g9 balance=70 pay=517 num=0]", bar.calls.toString());
        assertTrue(backend.requests().stream().noneMatch(r -> r.body.contains("g8")));
        assertTrue(backend.requests().stream().anyMatch(r -> r.body.contains("g9") && r.body.contains("pk5") && r.body.contains("host")));
        manager.release();
    }

    @Test
    public void feedGiftSuccessReachesTheVideoCallback() throws Exception {
        answer("WALLET/SEND_GIFT", "{\"errno\":0,\"data\":{\"account\":{\"balance\":33}}}");
        GiftSendManager manager = new GiftSendManager();
        Bar bar = new Bar();
        manager.setOnSendListener(bar);
        com.bralefen.bean.AuchorBean author = new com.bralefen.bean.AuchorBean();
        author.uid = "a1";

        manager.sendFeedGift(gift("g4"), 2, author, "feed9", "{}", "", null);
        waitUntil(() -> !bar.calls.isEmpty());

        assertEquals("[video g4 balance=33 feed=feed9]", bar.calls.toString());
        manager.release();
    }
}
