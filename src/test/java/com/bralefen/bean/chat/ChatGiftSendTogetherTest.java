package com.bralefen.bean.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.detail.gift.model.GiftSendTogether;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A send-together gift is played as a round of its own, timed by its send-together setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatGiftSendTogetherTest {

    @Test
    public void roundLengthComesFromTheSettingInSeconds() {
        ChatGift chat = giftWithSetting(GiftBean.TYPE_SEND_TOGETHER_GIFT, 3);
        assertTrue(chat.isSendTogetherGiftSingle());
        assertEquals(3000, chat.getGiftSendTogetherDuration());

        // no usable length: five seconds
        assertEquals(5000, giftWithSetting(GiftBean.TYPE_SEND_TOGETHER_GIFT, 0).getGiftSendTogetherDuration());
        // a plain gift with the same setting is no send-together round
        assertFalse(giftWithSetting(GiftBean.TYPE_GIFT, 3).isSendTogetherGiftSingle());
    }

    private static ChatGift giftWithSetting(int subtype, int seconds) {
        GiftSendTogether together = new GiftSendTogether();
        together.allow_repeat_duration = seconds;
        GiftPropertyAndroid android = new GiftPropertyAndroid();
        android.send_together = together;
        GiftPropertyBean property = new GiftPropertyBean();
        property.property_android = android;
        GiftBean gift = new GiftBean();
        gift.subtype = subtype;
        gift.property = property;
        ChatGift chat = new ChatGift();
        chat.mGiftBean = gift;
        return chat;
    }
}
