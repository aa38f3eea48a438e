package com.bralefen.bar.pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.CustomDialogWithNotShowAgain;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.bralefen.user.UserUtils;
import com.bralefen.wallet.WalletManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bar lobby's pick-up card entry: a tap opens the task dialog, and the payment row buys a card
 * (Bar/BUY_PICKUP_CARD) after the price tip, or offers a recharge when the balance is short.
 */
@RunWith(RobolectricTestRunner.class)
public class BarPickupGroupTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        File data = Files.createTempDirectory("backend").toFile();
        write(data, "Bar/PICKUP_TASK.json", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"card_num\":0,\"url\":\"\","
                + "\"payment\":{\"title\":\"Buy cards\",\"button_active\":true,\"price\":30,"
                + "\"button_active_content\":\"Buy\",\"note\":\"\"}}}");
        write(data, "Bar/BUY_PICKUP_CARD.json", "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"card_num\":1}}");
        backend = TestBackend.start(data);
    }

    private static void write(File data, String path, String json) throws Exception {
        File answer = new File(data, path);
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopBackend() {
        TestBackend.stop(backend);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the lobby entry and waits until the payment row carries its loaded task. */
    private static BarPickupTaskDialog openTasks(Activity activity) throws InterruptedException {
        FrameLayout root = new FrameLayout(activity);
        ImageView entry = new ImageView(activity);
        entry.setId(R.id.bar_pickup);
        TextView label = new TextView(activity);
        label.setId(R.id.bar_pickup_text);
        root.addView(entry);
        root.addView(label);
        activity.setContentView(root);
        BarPickupGroup group = new BarPickupGroup(root);
        final boolean[] shown = {false};
        group.setOnPickupGroupListener(new BarPickupGroup.OnPickupGroupListener() {
            @Override public void onHeartTaskClick() {}
            @Override public void onVoiceTaskClick() {}
            @Override public void onTaskDialogShow() { shown[0] = true; }
        });
        entry.performClick();
        assertTrue(shown[0]);
        assertTrue(group.isTaskDialogShowing());
        BarPickupTaskDialog dialog = (BarPickupTaskDialog) ShadowDialog.getLatestDialog();
        View payButton = dialog.paymentItem.findViewById(R.id.bar_task_item_btn);
        waitFor(() -> payButton.getTag() != null);
        return dialog;
    }

    @Test
    public void buyingACardAsksOnceThenPostsThePrice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WalletManager.setBalance(UserUtils.getUserId(), 100);
        PreferenceManagerLite.putBooleanPref("bar_pickup_pay_showtip", true);
        BarPickupTaskDialog tasks = openTasks(activity);
        int before = backend.requests().size();

        tasks.paymentItem.findViewById(R.id.bar_task_item_btn).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof CustomDialogWithNotShowAgain);
        CustomDialogWithNotShowAgain tip = (CustomDialogWithNotShowAgain) latest;
        assertTrue(tip.contentView.getText().toString().contains("30"));
        tip.notShowAgainBox.performClick();
        tip.confirmButton.performClick();

        waitFor(() -> backend.requests().stream().skip(before).anyMatch(r -> r.path.equals("/Bar/BUY_PICKUP_CARD")));
        BackendStandIn.Recorded buy = backend.requests().stream().skip(before)
                .filter(r -> r.path.equals("/Bar/BUY_PICKUP_CARD")).findFirst().get();
        assertEquals("POST", buy.method);
        assertTrue(buy.body, buy.body.contains("num=1") && buy.body.contains("price=30"));
        waitFor(() -> "已成功购买一张搭讪卡".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PreferenceManagerLite.getBooleanPref("bar_pickup_pay_showtip", true));
    }

    @Test
    public void aPriceAboveTheBalanceOffersARechargeInstead() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WalletManager.setBalance(UserUtils.getUserId(), 10);
        BarPickupTaskDialog tasks = openTasks(activity);
        int before = backend.requests().size();

        tasks.paymentItem.findViewById(R.id.bar_task_item_btn).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertNotNull(latest);
        assertFalse(latest instanceof CustomDialogWithNotShowAgain);
        CustomDialogNew recharge = (CustomDialogNew) latest;
        assertTrue(recharge.isShowing());
        assertEquals(activity.getString(R.string.bar_recharge), recharge.confirmButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.requests().stream().skip(before).noneMatch(r -> r.path.equals("/Bar/BUY_PICKUP_CARD")));
    }
}
