package com.bralefen.detail.gift.model.tuya;

import static org.junit.Assert.assertEquals;

import com.bralefen.detail.gift.model.tuya.render.TuyaRenderPointList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TuyaDataManagerTest {

    @Test
    public void pointsOfEachGiftFollowItsIdUntilTheNextGift() {
        TuyaRenderPointList list = TuyaDataManager.getInstance().parseRenderPoints("9,0,0|5,6||g1,10,20|30,x|g2,1,2");
        assertEquals(3, list.pointList.size());
        assertEquals("g1", list.pointList.get(1).giftid);
        assertEquals(Arrays.asList(10, 20, 30, -1), list.pointList.get(1).pointArray);
        assertEquals(Arrays.asList(0, 0, 5, 6), list.pointList.get(0).pointArray);
    }
}
