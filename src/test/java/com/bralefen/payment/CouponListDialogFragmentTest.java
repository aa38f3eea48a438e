package com.bralefen.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.manager.EventBusManager;
import com.bralefen.payment.bean.PayCouponBean;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The coupon sheet asks the wallet for the usable coupons, lists them, and prices the one picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CouponListDialogFragmentTest {

    @org.junit.Before
    public void initApp() {
        com.bralefen.base.BaseApplication.init(org.robolectric.RuntimeEnvironment.getApplication());
    }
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

    public static class DiscountCatcher {
        final List<PayCouponBean> beans = new ArrayList<>();

        @Subscribe
        public void onEvent(PayCouponBean bean) {
            beans.add(bean);
        }
    }

    private static RecyclerView laidOut(View root) {
        RecyclerView list = root.findViewById(R.id.coupon_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void sheetListsTheWalletsCouponsAndPricesThePickedOne() throws Exception {
        answer("WALLET/COUPON_LIST", "{\"errno\":0,\"schema\":\"https://web.example/coupons\",\"list\":["
                + "{\"couponCode\":\"C1\",\"couponDiscountTitle\":\"9折\",\"title\":\"充值折扣券\",\"expireAt\":\"12-31\","
                + "\"leastConsumeAmount\":6,\"couponStatus\":\"NORMAL\"},"
                + "{\"couponCode\":\"C2\",\"couponDiscountTitle\":\"5元\",\"title\":\"满百减五\",\"expireTip\":\"今日到期\","
                + "\"leastConsumeAmount\":100,\"couponStatus\":\"NORMAL\"}]}");
        answer("WALLET/DISCOUNT_CALCULATION", "{\"errno\":0}");
        DiscountCatcher catcher = new DiscountCatcher();
        EventBusManager.getInstance().getEventBus().register(catcher);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CouponListDialogFragment sheet = CouponListDialogFragment.create("30", "");
        sheet.show(activity.getSupportFragmentManager(), "coupons");
        shadowOf(Looper.getMainLooper()).idle();
        View root = sheet.getView();
        CouponListView listView = root.findViewById(R.id.coupon_list_view);
        waitUntil(() -> laidOut(root).getAdapter().getItemCount() == 2);

        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/WALLET/COUPON_LIST") && r.body.contains("NORMAL")));
        RecyclerView list = laidOut(root);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("https://web.example/coupons", listView.getSchema());
        View first = list.getLayoutManager().findViewByPosition(0);
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("充值折扣券", ((TextView) first.findViewById(R.id.coupon_title)).getText().toString());
        assertEquals("12-31到期", ((TextView) first.findViewById(R.id.coupon_expire_at)).getText().toString());
        assertEquals("今日到期", ((TextView) second.findViewById(R.id.coupon_expire_tip)).getText().toString());

        // The 30 order reaches the first coupon's threshold: picking it asks for the discount.
        first.findViewById(R.id.coupon_check).performClick();
        waitUntil(() -> !catcher.beans.isEmpty());
        assertEquals(1, catcher.beans.size());
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/WALLET/DISCOUNT_CALCULATION") && r.body.contains("C1")));
        assertTrue(laidOut(root).getLayoutManager().findViewByPosition(0).findViewById(R.id.coupon_check).isSelected());

        // The second needs 100: its box only toasts and nothing is selected.
        second.findViewById(R.id.coupon_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(laidOut(root).getLayoutManager().findViewByPosition(1).findViewById(R.id.coupon_check).isSelected());
        EventBusManager.getInstance().getEventBus().unregister(catcher);
    }

    @Test
    public void offlineSheetShowsTheErrorInsteadOfTheList() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        CouponListDialogFragment sheet = CouponListDialogFragment.create("30", "");
        sheet.show(activity.getSupportFragmentManager(), "coupons");
        shadowOf(Looper.getMainLooper()).idle();

        View root = sheet.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.coupon_error_view).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.coupon_list_view).getVisibility());
    }
}
