package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;

/**
 * The level badge of the line's author (kind 66): the level's picture, 42 x 15 dp with 4 dp after
 * it, and the level over it (none for an official user); left out below level 1.
 */
public class LevelIconSetting extends SpanImp {

    private static final int WIDTH_DP = 42;

    private static AuchorBean getAuthor(SpanBean spanBean) {
        return spanBean == null ? null : (AuchorBean) spanBean.getData(66);
    }

    @Override
    public boolean shouldSkip(SpanBean spanBean) {
        AuchorBean author = getAuthor(spanBean);
        return author == null || author.level <= 0;
    }

    @Override
    public Drawable getDrawable(SpanBean spanBean) {
        AuchorBean author = getAuthor(spanBean);
        if (author == null) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(AppEnvLite.getContext(), BitmapUtils.getLevelIconResource(author.level));
        if (drawable != null) {
            drawable.setBounds(0, 0, DisplayUtils.dip2px(WIDTH_DP), DisplayUtils.dip2px(15));
        }
        return drawable;
    }

    @Override
    public Bitmap getBitmap(SpanBean spanBean) {
        return null;
    }

    @Override
    public LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean) {
        return new LiveImageSpanDrawableParmas(0, DisplayUtils.dip2px(4), DisplayUtils.dip2px(WIDTH_DP), DisplayUtils.dip2px(15));
    }

    @Override
    public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean) {
        AuchorBean author = getAuthor(spanBean);
        if (author == null || author.level <= 0 || author.isOfficial()) {
            return null;
        }
        String level = String.valueOf(author.level);
        // A three-digit level starts further in, as in the chat's inline level badge.
        float leftRatio = level.length() == 3 ? 0.38f : 0.33f;
        return new LiveVerticalImageSpanTextParmas[]{new LiveVerticalImageSpanTextParmas(
                AppEnvLite.getContext(), level, Color.WHITE, 10f, true, leftRatio, 3f / WIDTH_DP, null)};
    }
}
