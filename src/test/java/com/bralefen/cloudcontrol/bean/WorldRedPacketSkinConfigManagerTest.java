package com.bralefen.cloudcontrol.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManagerLite;
import com.engine.utils.JSONUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Prepared skins are stored in preferences once no skin of the batch is pending. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorldRedPacketSkinConfigManagerTest {

    @Before
    public void setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstCommittedSkinIsStored() {
        WorldRedPacketSkinConfigManager.getInstance().commitInfo(skin(2, "b"));
        assertTrue(storedSkins().containsKey("2"));
    }

    @Test
    public void storedSkinReadsBackAsItsConfig() {
        WorldRedPacketSkinConfigManager.getInstance().commitInfo(skin(3, "c"));
        assertEquals("c", JSONUtils.fromJson(WorldRedPacketSkinConfigInfo.class, storedSkins().get("3")).name);
    }

    @Test
    public void skinWithoutResDoesNotHoldBackTheOthers() throws Exception {
        WorldRedPacketSkinConfigManager manager = WorldRedPacketSkinConfigManager.getInstance();
        manager.parseConfig("[{\"id\":4,\"name\":\"d\",\"res\":\"\"}]");
        manager.commitInfo(skin(5, "e"));
        // the skin without res is dropped from the pending ids on a worker thread
        for (int i = 0; i < 50 && !storedSkins().containsKey("5"); i++) {
            Thread.sleep(100);
        }
        assertTrue(storedSkins().containsKey("5"));
    }

    private static WorldRedPacketSkinConfigInfo skin(int id, String name) {
        WorldRedPacketSkinConfigInfo info = new WorldRedPacketSkinConfigInfo();
        info.id = id;
        info.name = name;
        info.res = "https://cdn.example/" + name + ".zip";
        return info;
    }

    private static Map<String, String> storedSkins() {
        Map<String, String> stored = JSONUtils.toMap(PreferenceManagerLite.getWorldRedpacketSkinConfig());
        return stored != null ? stored : new HashMap<String, String>();
    }
}
