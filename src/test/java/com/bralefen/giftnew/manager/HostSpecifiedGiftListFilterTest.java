package com.bralefen.giftnew.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.imchat.model.ImActivityGiftRuleBean;
import com.bralefen.standin.BackendStandIn;
import com.bralefen.standin.TestBackend;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.wallet.WalletManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The gift list that the backend sends is cut to what the host's filter, the wallet and the IM rules allow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostSpecifiedGiftListFilterTest {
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
    public void signIn() {
        com.bralefen.base.BaseApplication.init(org.robolectric.RuntimeEnvironment.getApplication());
        UserUtilsLite.accountPrefs().edit().putString(UserUtilsLite.KEY_UID, "9").putString(UserUtilsLite.KEY_TOKEN, "t1").commit();
        HostSpecifiedGiftListFilter.INSTANCE.setFilterBean(null);
        HostSpecifiedGiftListFilter.INSTANCE.setImActivityGiftRule(null);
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

    private static List<String> ids(Category category) {
        List<String> ids = new ArrayList<>();
        for (GiftModel gift : category.giftModels) ids.add(gift.giftid);
        return ids;
    }

    private static GiftListBean fetchList(int platform) throws Exception {
        AtomicReference<GiftListBean> list = new AtomicReference<>();
        GiftManagerCache.getInstance().refreshGiftList("test", platform, new GiftManagerCache.GetGiftListBeanCallBack() {
            @Override
            public void onGiftListBean(GiftListBean bean) {
                list.set(bean);
            }

            @Override
            public void onRepeat(List<com.bralefen.detail.gift.model.GiftCustomRepeatBean> repeat) {
            }

            @Override
            public void onFailure() {
            }
        });
        waitUntil(() -> list.get() != null);
        return list.get();
    }

    @Test
    public void hostFilterFromTheBackendTakesGiftsOutAndTheNextRunPutsThemBack() throws Exception {
        answer("Gift/GIFT_LIST", "{\"errno\":0,\"data\":{\"version\":\"1\",\"category\":["
                + "{\"category_id\":\"hot\",\"name\":\"热门\",\"gift\":[\"g1\",\"g2\",\"g3\"]},"
                + "{\"category_id\":\"beike\",\"name\":\"贝壳\",\"category_type\":2,\"gift\":[\"g4\"]}],"
                + "\"gifts\":[{\"giftid\":\"g1\"},{\"giftid\":\"g2\"},{\"giftid\":\"g3\"},{\"giftid\":\"g4\"}]}}");
        answer("WALLET/GIFT_FILTER_LIST", "{\"errno\":0,\"data\":{\"anchor_uid\":\"a1\",\"list\":[{\"category\":["
                + "{\"category_id\":\"hot\",\"reduce\":[{\"giftid\":\"g2\"}]}]}]}}");
        GiftListBean list = fetchList(61);
        assertEquals(2, list.category.size());

        HostSpecifiedGiftListFilter.INSTANCE.requestGiftFilterList("a1", null);
        waitUntil(() -> HostSpecifiedGiftListFilter.INSTANCE.getFilterBean() != null);
        assertNotNull(HostSpecifiedGiftListFilter.INSTANCE.getFilterBean());
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/WALLET/GIFT_FILTER_LIST") && r.body.contains("a1")));

        // The wallet does not show the beike tab to this user.
        WalletManager.setShowBeikeCategory("9", 0);
        HostSpecifiedGiftListFilter.INSTANCE.filterGiftList(61, list);
        assertEquals(1, list.category.size());
        assertEquals(java.util.Arrays.asList("g1", "g3"), ids(list.category.get(0)));

        // Without a filter the next run restores the reduced category from the held list.
        HostSpecifiedGiftListFilter.INSTANCE.setFilterBean(null);
        HostSpecifiedGiftListFilter.INSTANCE.filterGiftList(61, list);
        assertEquals(java.util.Arrays.asList("g1", "g2", "g3"), ids(list.getCategoryMap().get("hot")));
    }

    @Test
    public void imListDropsActivityGiftsThatTheirQuotaRuleHides() {
        GiftListBean list = new GiftListBean();
        list.category = new ArrayList<>();
        Category im = new Category();
        im.category_id = "im";
        im.giftModels.add(activityGift("a", "daily"));
        im.giftModels.add(activityGift("b", "weekly"));
        list.category.add(im);

        ImActivityGiftRuleBean rule = com.engine.utils.JSONUtils.fromJson(ImActivityGiftRuleBean.class,
                "{\"error_dialog\":\"活动未开启\",\"list\":[{\"quota_type\":\"daily\",\"is_on\":true,\"is_show\":true},"
                        + "{\"quota_type\":\"weekly\",\"is_on\":false,\"is_show\":false}]}");
        HostSpecifiedGiftListFilter.INSTANCE.setImActivityGiftRule(rule);
        // Only list type 4 (the IM list) applies the rule.
        HostSpecifiedGiftListFilter.INSTANCE.filterGiftList(3, list);
        assertEquals(2, im.giftModels.size());
        HostSpecifiedGiftListFilter.INSTANCE.filterGiftList(4, list);
        assertEquals(1, im.giftModels.size());
        assertEquals("a", im.giftModels.get(0).giftid);
        assertFalse(rule.getImActivityGiftRuleBeanByQuotaType("weekly").is_on);
    }

    private static GiftModel activityGift(String id, String quotaType) {
        GiftModel gift = new GiftModel();
        gift.giftid = id;
        gift.property = new com.bralefen.detail.gift.model.GiftPropertyModel();
        gift.property.quota_type = quotaType;
        gift.subtype = GiftModel.TYPE_IM_ACTIVITY_GIFT;
        return gift;
    }
}
