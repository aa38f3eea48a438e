package com.bralefen.lashou.view.buff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralefen.detail.gift.model.GiftModel;
import com.prinono.zego.bean.HostSyncPullBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuffGiftManagerTest {

    private static HostSyncPullBean.BuffPrice price(float ratio, int seconds) {
        HostSyncPullBean.BuffPrice bean = new HostSyncPullBean.BuffPrice();
        bean.buff_type = "price";
        bean.buff_ratio = ratio;
        bean.buff_time = seconds;
        return bean;
    }

    /** A price buff discounts until its time is up, only while buffs are on; then the factor is 1 again. */
    @Test
    public void priceBuffRunsUntilItsEndAndOnlyWhileEnabled() {
        BuffGiftManager manager = BuffGiftManager.getInstance();
        long now = System.currentTimeMillis() / 1000;
        manager.onNewBuff(price(0.85f, 60), now, true);
        assertTrue(manager.hasBuff("price"));
        assertEquals(0.85f, manager.getBuffRatio("price"), 0f);

        manager.setEnabled(false);
        assertEquals(1f, manager.getBuffRatio("price"), 0f);
        manager.setEnabled(true);

        HostSyncPullBean.BuffPrice ended = price(0.85f, 60);
        ended.total_endtime = now - 1;
        manager.onNewBuff(ended, now, true);
        assertFalse(manager.hasBuff("price"));
        assertEquals(1f, manager.getBuffRatio("price"), 0f);
    }

    /** A gift with its own discount keeps its price under the room buff; a plain gift takes it. */
    @Test
    public void discountedGiftIsExcludedFromTheBuff() {
        GiftModel plain = new GiftModel();
        GiftModel discounted = new GiftModel();
        discounted.discount = 20;
        assertFalse(BuffGiftManager.isBuffExcluded("1", plain));
        assertTrue(BuffGiftManager.isBuffExcluded(1, discounted));
    }
}
