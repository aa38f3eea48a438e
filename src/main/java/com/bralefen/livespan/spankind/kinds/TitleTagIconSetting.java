package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.engine.imageloader.LiveSpanBitmapCache;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.utils.DisplayUtils;

/**
 * The title card of the line's author (kind 66, getTitleCardBean): its picture, 60 x 15 dp with
 * 4 dp after it, and its text over it from 20 dp in; left out for a user without one.
 */
public class TitleTagIconSetting extends SpanImp {

    private static final int TEXT_COLOR = Color.parseColor("#FFDEA5");

    private static AuchorBean getAuthor(SpanBean spanBean) {
        return spanBean == null ? null : (AuchorBean) spanBean.getData(66);
    }

    @Override
    public String getImageUrl(SpanBean spanBean) {
        AuchorBean author = getAuthor(spanBean);
        return author == null || author.getTitleCardBean() == null ? null : author.getTitleCardBean().url;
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
        return new LiveImageSpanDrawableParmas(0, DisplayUtils.dip2px(4), DisplayUtils.dip2px(60), DisplayUtils.dip2px(15));
    }

    @Override
    public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean) {
        AuchorBean author = getAuthor(spanBean);
        String text = author == null || author.getTitleCardBean() == null ? null : author.getTitleCardBean().text;
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        return new LiveVerticalImageSpanTextParmas[]{new LiveVerticalImageSpanTextParmas(
                AppEnvLite.getContext(), text, TEXT_COLOR, 9f, true, 20f / 60f, 0f, null)};
    }
}
