/*
 * Builds a boss-club badge span: an icon image whose width comes from the club info (or a 61.75dp
 * default) and whose height is a fixed 15dp, with the club name drawn on it as text. Every lookup
 * takes the BossClubInfo from the author bean stored in the span bean. Width and left padding read
 * the inherited currentSpanBean rather than the passed bean. The image is the base class's cached
 * bitmap if present, else the bitmap cache entry for the icon URL, and a placeholder drawable
 * bounded to the same size is the default.
 */
package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.engine.imageloader.LiveSpanBitmapCache;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bossclub.BossClubInfo;
import com.bralefen.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.manager.ImageSpanManager;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;

public class BossClubIconSetting extends SpanImp {
    /**
     * Icon height in pixels, computed once from 15dp with the application context when the class
     * loads.
     */
    public static final int iconSize = DisplayUtils.dpToPxForContext(AppEnvLite.getContext(), 15f);

    /**
     * Returns null when the span bean, its author entry or the author's club info is absent; every
     * method below relies on this.
     */
    private BossClubInfo getBossClubInfo(SpanBean spanBean) {
        if (spanBean == null) return null;
        // 66 is the data key holding the author bean
        AuchorBean feedAuthor = (AuchorBean) spanBean.getData(66);
        if (feedAuthor != null) {
            return feedAuthor.bossClubInfo;
        }
        return null;
    }

    @Override
    public Drawable getDefaultDrawable(SpanBean spanBean) {
        Drawable drawable = AppEnvLite.getContext().getResources().getDrawable(R.drawable.bossclub_icon_placeholder);
        int width = getWidth();
        // Clamps negative sizes to zero so setBounds never gets a negative extent; a configured
        // width of 0 already falls back to 61.75dp in getWidth.
        if (width <= 0) {
            width = 0;
        }
        int height = iconSize;
        if (height <= 0) {
            height = 0;
        }
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    @Override
    public Bitmap getBitmap(SpanBean spanBean) {
        // Only an already loaded image is returned; null means nothing for this icon URL is in the
        // cache yet.
        if (cachedBitmap != null) {
            return cachedBitmap;
        }
        BossClubInfo bossClubInfo = getBossClubInfo(spanBean);
        if (spanBean != null && bossClubInfo != null && !StringUtilsLite.isEmpty(bossClubInfo.icon)) {
            Bitmap bitmap = LiveSpanBitmapCache.getBitmap(bossClubInfo.icon);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    @Override
    public String getImageUrl(SpanBean spanBean) {
        String str = null;
        BossClubInfo bossClubInfo = getBossClubInfo(spanBean);
        if (bossClubInfo != null && !StringUtilsLite.isEmpty(bossClubInfo.icon)) {
            str = bossClubInfo.icon;
        }
        return str;
    }

    @Override
    public boolean hasImage(SpanBean spanBean) {
        BossClubInfo bossClubInfo = getBossClubInfo(spanBean);
        return bossClubInfo != null && !StringUtilsLite.isEmpty(bossClubInfo.icon);
    }

    @Override
    public LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean) {
        return new LiveImageSpanDrawableParmas(DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(4), getWidth(), iconSize);
    }

    @Override
    public int getSpanWidth() {
        // Adds the same 4dp passed as the second drawable parameter, so the default 61.75dp width
        // gives a span of 65.75dp in pixels.
        return getWidth() + DisplayUtils.dpToPx(4);
    }

    @Override
    public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean) {
        if (spanBean == null) return null;
        // One text entry: the club name at size 9, in color -1 (opaque white as an Android color
        // int), offset by the left padding.
        return new LiveVerticalImageSpanTextParmas[]{
                ImageSpanManager.createTextParams(AppEnvLite.getContext(), getBossClubName(spanBean), getNameColor(spanBean), 9f, getLeftPadding(), 0f)};
    }

    public float getLeftPadding() {
        BossClubInfo bossClubInfo = getBossClubInfo(currentSpanBean);
        // A padding of exactly 0 counts as unset and falls back to 0.23.
        if (bossClubInfo != null && bossClubInfo.leftpadding != 0f) {
            return bossClubInfo.leftpadding;
        }
        return 0.23f;
    }

    public String getBossClubName(SpanBean spanBean) {
        BossClubInfo bossClubInfo = getBossClubInfo(spanBean);
        // Fallback label used when the club info or its name is missing or empty.
        String name = "老板团";
        if (bossClubInfo != null && !TextUtils.isEmpty(bossClubInfo.name)) {
            name = bossClubInfo.name;
        }
        return name;
    }

    public int getNameColor(SpanBean spanBean) {
        return -1;
    }

    public int getWidth() {
        BossClubInfo bossClubInfo = getBossClubInfo(currentSpanBean);
        // A width of 0 counts as unset, and the default is converted from dp at each call.
        if (bossClubInfo != null && bossClubInfo.width != 0) {
            return bossClubInfo.width;
        } else {
            return (int) DisplayUtils.dpToPxForContext(AppEnvLite.getContext(), 61.75f);
        }
    }

    @Override
    public boolean shouldSkip(SpanBean spanBean) {
        // Only missing club info causes a skip; a club with an empty icon is still shown, though
        // hasImage then reports false.
        return spanBean == null || getBossClubInfo(spanBean) == null;
    }
}
