package com.bralefen.detail.gift.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import com.bralefen.bean.comment.GiftInteractiveInfo;
import com.bralefen.bean.comment.GiftPropertyEffect;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GiftEffectModelTest {

    @Test
    public void effectSurvivesAParcelAndConvertsToThePropertyEffect() {
        GiftEffectModel model = new GiftEffectModel();
        model.url = "https://cdn.example/e.zip";
        model.md5 = "abc";
        model.ver = "3";
        model.ext = "zip";
        model.interactiveInfo = new GiftInteractiveInfo();
        model.interactiveInfo.sn = "sn1";
        model.interactiveInfo.prizes = List.of(4, 9);

        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GiftEffectModel copy = GiftEffectModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("abc", copy.md5);
        assertEquals("sn1", copy.interactiveInfo.sn);
        assertEquals(List.of(4, 9), copy.interactiveInfo.prizes);
        GiftPropertyEffect effect = copy.toPropertyEffect();
        assertEquals("https://cdn.example/e.zip", effect.url);
        assertEquals("3", effect.ver);
        assertEquals("zip", effect.ext);
    }
}
