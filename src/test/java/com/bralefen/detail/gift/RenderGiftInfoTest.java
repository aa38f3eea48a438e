package com.bralefen.detail.gift;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.bean.comment.GiftRelativeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RenderGiftInfoTest {

    private static GiftPropertyEffect effect(String url) {
        GiftPropertyEffect effect = new GiftPropertyEffect();
        effect.url = url;
        effect.md5 = "m-" + url;
        return effect;
    }

    /** A combo gift renders its combo effect, not the plain one it also carries. */
    @Test
    public void comboGiftMapsToItsComboEffect() {
        GiftBean bean = new GiftBean();
        bean.property = new GiftPropertyBean();
        bean.property.property_android = new GiftPropertyAndroid();
        bean.property.property_android.effectComboGift = 1;
        GiftPropertyBean relative = new GiftPropertyBean();
        relative.property_android = new GiftPropertyAndroid();
        relative.property_android.effect = effect("plain");
        relative.property_android.effectCombo = effect("combo");
        bean.relativeInfo = new GiftRelativeInfo(null, 0, relative);
        ChatGift gift = new ChatGift();
        gift.mGiftBean = bean;

        RenderGiftInfo info = new RenderGiftInfo(gift);

        assertEquals("combo", info.getEffectModel().url);
        assertEquals("m-combo", info.getEffectModel().md5);
    }
}
