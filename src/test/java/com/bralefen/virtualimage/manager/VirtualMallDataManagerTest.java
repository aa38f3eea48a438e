package com.bralefen.virtualimage.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.bralefen.manager.PreferenceManagerLite;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The mall reads the stored goods list: each unit learns the goods and tab that sell it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VirtualMallDataManagerTest {

    @Test
    public void storedGoodsListFillsUnitsAndTabs() {
        PreferenceManagerLite.putStringPref("virtual_goods_list", "{\"goodsList\":["
                + "{\"goodsId\":\"g1\",\"goodsName\":\"hat\",\"unit\":\"hat_red\",\"tabId\":\"7\",\"isFree\":1,\"isShow\":1}],"
                + "\"tab\":[{\"type\":2,\"isShow\":1,\"tabName\":\"hats\",\"tabId\":7,\"goods\":[\"g1\"]}]}");
        VirtualMallDataManager mall = VirtualMallDataManager.getInstance();
        mall.parseMallData(new ArrayList<>(), true);

        assertEquals("7", mall.getUnitTabId("hat_red"));
        assertEquals("g1", mall.getUnitInfo("hat_red").getGoodsId());
        assertNotNull(mall.getMallInfo());
    }
}
