package com.bralefen.bar.widget.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.bar.widget.BarFirstStarDialog;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bar's gift panel: on show it loads the day's hearts (Bar/BAR_OPTIONS) and the wallet; a tap
 * on the current page sends one heart (Bar/SEND_HEART) or, after the first-star prompt, one star
 * (Bar/SEND_STAR); a failed send gives the heart back.
 */
@RunWith(RobolectricTestRunner.class)
public class BarGiftPannelTest {
    private static BackendStandIn backend;
    private static File data;

    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        answer("Bar/BAR_OPTIONS", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"heart_num\":5}}");
        answer("WALLET/GET_WALLET", "{\"errno\":0,\"data\":{\"account\":{\"balance\":100}}}");
        backend = TestBackend.start(data);
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    @Before
    public void signIn() {
        com.bralefen.base.BaseApplication.init(RuntimeEnvironment.getApplication());
        com.bralefen.user.UserUtilsLite.accountPrefs().edit().putString(com.bralefen.user.UserUtilsLite.KEY_UID, "me").commit();
    }

    private static void answer(String path, String json) throws Exception {
        File file = new File(data, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean sent(int before, String path, String part) {
        return backend.requests().stream().skip(before)
                .anyMatch(r -> r.path.equals(path) && r.body != null && r.body.contains(part));
    }

    private BarGiftPannel pannel;
    private final List<String> heartsSent = new ArrayList<>();

    /** The panel and its surface in a screen, wired by BarGiftGroup and shown for guest "g1". */
    private TextView openPannel() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        pannel = new BarGiftPannel(activity);
        pannel.setId(R.id.bar_giftpannel_view);
        BarSurface surface = new BarSurface(activity);
        surface.setId(R.id.bar_gift_surface);
        root.addView(surface);
        root.addView(pannel);
        activity.setContentView(root);
        BarGiftGroup group = new BarGiftGroup(root);
        group.setReceiverData("g1", "", "Ta", "test");
        group.setHeartStarListener(heartsSent::add);
        group.setPannelVisible(true);
        TextView count = pannel.findViewById(R.id.bar_gift_send_left_count);
        waitFor(() -> count.getText().toString().contains("5"));
        return count;
    }

    /** The pager's heart or star page, once the pager has laid it out. */
    private View page(boolean heart) throws InterruptedException {
        ViewPager pager = pannel.findViewById(R.id.bar_gift_view_pager);
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                Object tag = pager.getChildAt(i).getTag();
                if (tag instanceof BarGiftAdapter.BarGiftItem && ((BarGiftAdapter.BarGiftItem) tag).isHeart == heart) {
                    found[0] = pager.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void heartTapSendsOneHeartAndCountsDown() throws Exception {
        answer("Bar/SEND_HEART", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"is_heart\":true}}");
        TextView count = openPannel();
        assertEquals("今日剩余5", count.getText().toString());
        int before = backend.requests().size();

        page(true).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今日剩余4", count.getText().toString());
        waitFor(() -> sent(before, "/Bar/SEND_HEART", "receiver_suid=g1"));
        assertTrue(sent(before, "/Bar/SEND_HEART", "num=1"));
        waitFor(() -> heartsSent.contains("g1"));
    }

    @Test
    public void failedHeartIsGivenBackWithTheServersMessage() throws Exception {
        answer("Bar/SEND_HEART", "{\"errno\":1,\"errmsg\":\"对方已离开\"}");
        TextView count = openPannel();

        page(true).performClick();
        waitFor(() -> "对方已离开".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> count.getText().toString().equals("今日剩余5"));
        assertTrue(heartsSent.isEmpty());
    }

    @Test
    public void firstStarAsksBeforeItIsSent() throws Exception {
        answer("Bar/SEND_STAR", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"remain_time\":60}}");
        TextView count = openPannel();
        ViewPager pager = pannel.findViewById(R.id.bar_gift_view_pager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> count.getText().toString().equals("100 >"));
        int before = backend.requests().size();

        page(false).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BarFirstStarDialog);
        BarFirstStarDialog prompt = (BarFirstStarDialog) ShadowDialog.getLatestDialog();
        assertTrue(backend.requests().stream().skip(before).noneMatch(r -> r.path.equals("/Bar/SEND_STAR")));

        prompt.confirmButton.performClick();
        waitFor(() -> sent(before, "/Bar/SEND_STAR", "receiver_suid=g1"));
        assertFalse(BarGiftSender.isFirstStar());
    }
}
