package com.bralefen.cloudcontrol;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The red packet skin processor keeps pending only the skins not stored before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XPackCloudControlConfigTest {

    @Test
    public void onlyNewWorldRedPacketSkinsArePending() {
        Map<String, ControlProcessor> processors = new HashMap<>();
        XPackCloudControlConfig.registerProcessors(processors);
        PreferenceManagerLite.setWorldRedpacketSkinConfig(
                "{\"1\":\"{\\\"id\\\":1,\\\"name\\\":\\\"a\\\",\\\"res\\\":\\\"ra\\\"}\"}");

        ControlDBInfo info = new ControlDBInfo();
        info.key = "world_redpacket_skin_config";
        info.value = "[{\"id\":1,\"name\":\"a\",\"res\":\"ra\"},{\"id\":2,\"name\":\"b\",\"res\":\"rb\"}]";
        processors.get("world_redpacket_skin_config").apply(info);

        assertEquals("[{\"id\":2,\"name\":\"b\",\"res\":\"rb\"}]",
                PreferenceManagerLite.getWorldRedpacketSkinConfigNeedProcess());
    }
}
