package com.welsatix.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welsatix.cocos2dx.base.MTCocosGameInfo;
import com.welsatix.cocos2dx.base.MTLayerResourceInfo;

import org.cocos2dx.lib.MTCocos2dxRender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A finger-game layer: its startup script, and a released layer that refuses every call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MTFingerGameLayerTest {

    @Test
    public void magicPropsScriptHasOneFingerLayerAt30Fps() {
        MTCocosGameInfo script = MTFingerGameLayer.getMagicPropsDefaultStartupScript();
        assertEquals(1, script.game_list.size());
        MTCocosGameInfo.GameListBean game = script.game_list.get(0);
        assertEquals(30, game.frameRate);
        assertEquals(1, game.game_layers.size());
        assertEquals("LFinger", game.game_layers.get(0).game_layer_id);
        assertTrue(MTFingerGameLayer.getDefaultStartupScript().game_list.get(0).game_layers.isEmpty());
    }

    @Test
    public void releasedLayerRefusesCalls() {
        MTFingerGameLayer layer = new MTFingerGameLayer(new MTCocos2dxRender(RuntimeEnvironment.getApplication()));
        layer.release();
        assertEquals(-21, layer.init("{}"));
        assertEquals(-21, layer.launch());
        assertEquals(-21, layer.addResInfo(new MTLayerResourceInfo()));
        assertTrue(layer.getResInfoList().isEmpty());
    }
}
