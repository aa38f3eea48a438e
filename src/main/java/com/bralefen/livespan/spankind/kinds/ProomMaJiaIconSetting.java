package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;

import com.engine.imageloader.LiveSpanBitmapCache;
import com.bralefen.bean.AuchorBean;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.utils.DisplayUtils;

/**
 * The party-room role icon of the line's author (kind 66, its role_icon), 30 x 15 dp with 4 dp
 * after it; left out for a user without one.
 */
public class ProomMaJiaIconSetting extends SpanImp {

    @Override
    public String getImageUrl(SpanBean spanBean) {
        AuchorBean author = spanBean == null ? null : (AuchorBean) spanBean.getData(66);
        return author == null ? null : author.role_icon;
    }

    @Override
    public boolean shouldSkip(SpanBean spanBean) {
        return !hasImage(spanBean);
    }

    @Override
    public Bitmap getBitmap(SpanBean spanBean) {
        return LiveSpanBitmapCache.getBitmap(getImageUrl(spanBean));
    }

    @Override
    public LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean) {
        return new LiveImageSpanDrawableParmas(0, DisplayUtils.dip2px(4), DisplayUtils.dip2px(30), DisplayUtils.dip2px(15));
    }

    @Override
    public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean) {
        return null;
    }
}
