/*
 * Supplies an image-only span: the display_uid_level_image drawable, sized from the anchor's
 * display_uid_info width and height in dp and converted to pixels. shouldShow, getDrawable and
 * getDrawableParams all refresh the shared imageWidth and imageHeight fields, and getWidth reads
 * them, so a size computed for one span bean carries into later calls. No bitmap or text parts are
 * produced, and the span is never clickable.
 */
package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.livespan.R;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.utils.DisplayUtils;

public class TransReplaceSetting extends SpanImp {
    public static int toPx(float dp) {
        return DisplayUtils.dpToPx(dp);
    }

    /**
     * Zero horizontal and 2 dp vertical offset, passed into the drawable params; offsetX is also
     * added in getWidth.
     */
    private static final int offsetX = toPx(0);
    private static final int offsetY = toPx(2);

    /**
     * Pixel size cached from the last anchor read; 0 means not yet known and makes
     * getDrawableParams and getWidth read the bean again.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    @Override
    public Bitmap getBitmap(SpanBean spanBean) {
        return null;
    }

    @Override
    public LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean) {
        // Reuses the cached size unless either side is still 0; a negative dp value is clamped to
        // 0 before conversion.
        if (imageWidth == 0 || imageHeight == 0) {
            AuchorBean bean = getAnchorBean(spanBean);
            if (bean != null && bean.display_uid_info != null) {
                imageWidth = toPx(Math.max(bean.display_uid_info.getDisplay_uid_level_image_width(), 0));
                imageHeight = toPx(Math.max(bean.display_uid_info.getDisplay_uid_level_image_height(), 0));
            }
        }
        return new LiveImageSpanDrawableParmas(offsetX, offsetY, imageWidth, imageHeight);
    }

    @Override
    public Drawable getDrawable(SpanBean spanBean) {
        AuchorBean bean = getAnchorBean(spanBean);
        if (bean != null && bean.display_uid_info != null) {
            imageWidth = toPx(Math.max(bean.display_uid_info.getDisplay_uid_level_image_width(), 0));
            imageHeight = toPx(Math.max(bean.display_uid_info.getDisplay_uid_level_image_height(), 0));
            // Bounds use the size just written to the shared fields, so the drawing matches what
            // getDrawableParams reports afterwards.
            Drawable drawable = ContextCompat.getDrawable(AppEnvLite.getContext(), R.drawable.display_uid_level_image);
            drawable.setBounds(0, 0, imageWidth, imageHeight);
            return drawable;
        }
        return null;
    }

    @Override
    public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean) {
        return null;
    }

    @Override
    public boolean shouldShow(SpanBean spanBean) {
        if (spanBean == null || getAnchorBean(spanBean) == null) {
            return false;
        }
        // When display_uid_info is absent, the fields keep their old values, so the result depends
        // on the width from an earlier bean.
        AuchorBean bean = getAnchorBean(spanBean);
        if (bean != null && bean.display_uid_info != null) {
            if (!bean.display_uid_info.isSupportUidAni()) {
                return false;
            }
            imageWidth = toPx(Math.max(bean.display_uid_info.getDisplay_uid_level_image_width(), 0));
            imageHeight = toPx(Math.max(bean.display_uid_info.getDisplay_uid_level_image_height(), 0));
        }
        // Shows only for a positive width; a height of 0 does not hide the span.
        if (imageWidth > 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getWidth() {
        // Uses the cached width when the inherited spanBean field is null.
        if (spanBean == null) {
            return offsetX + imageWidth;
        }
        // Only the width is refreshed, because the height plays no part in the result.
        if (imageWidth == 0) {
            AuchorBean bean = getAnchorBean(spanBean);
            if (bean != null && bean.display_uid_info != null) {
                imageWidth = toPx(Math.max(bean.display_uid_info.getDisplay_uid_level_image_width(), 0));
            }
        }
        return offsetX + imageWidth;
    }

    @Override
    public boolean isClickable(SpanBean spanBean) {
        return false;
    }

    /**
     * Casts whatever the bean holds under key 66; any other type there throws ClassCastException,
     * and a null bean throws NullPointerException.
     */
    private AuchorBean getAnchorBean(SpanBean spanBean) {
        return (AuchorBean) spanBean.getData(66);
    }
}
