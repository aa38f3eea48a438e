package com.bralefen.bean.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.engine.utils.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A gift as a gift message carries it, read with Gson, played by what its property says. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftBeanTest {

    @Test
    public void propertyDecidesHowTheGiftPlaysAndSurvivesAParcel() {
        GiftBean gift = JSONUtils.fromJson(GiftBean.class, "{\"giftid\":\"g7\",\"giftname\":\"Rocket\",\"amount\":520,"
                + "\"subtype\":2,\"property\":{\"property_android\":{\"effectWebmGift\":1,\"effectComboGift\":0}},"
                + "\"interactive_info\":{\"hit\":3,\"prizes\":[10,20]}}");
        Parcel parcel = Parcel.obtain();
        gift.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GiftBean copy = GiftBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertTrue(copy.isGift());
        assertTrue(copy.isWebm());
        assertFalse(copy.isCombo());
        assertEquals(520L, copy.amount);
        assertEquals(Integer.valueOf(20), copy.interactive_info.prizes.get(1));
    }

    @Test
    public void sunGiftWithoutPropertyAndAWrongTypedAmount() {
        GiftBean sun = JSONUtils.fromJson(GiftBean.class, "{\"giftid\":\"s1\",\"subtype\":3}");
        assertTrue(sun.isSunGift());
        assertFalse(sun.isGift());
        assertFalse(sun.isWebm());
        assertFalse(sun.isSupportRepeatSendGift());

        assertNull(JSONUtils.fromJson(GiftBean.class, "{\"giftid\":\"x\",\"amount\":\"lots\"}"));
    }
}
