/*
 * Supplies a fixed 60 by 15 dp tag icon as an image span for anchors of one app. shouldShow
 * requires the anchor's appname to equal "xiaotuailiao" and the resource helper to report its
 * resource ready, while getDrawable returns the icon for any non-empty appname. Sizes and offsets
 * are constants, so getDrawableParams and getWidth never read the bean.
 */
package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.livespan.spankind.communication.XiaotuUserTagResHelper;
import com.bralefen.livespan.spankind.communication.XiaotuUserTagResInterface;
import com.bralefen.utils.DisplayUtils;

public class XiaotuUserTagSetting extends SpanImp {
    private final static int iconWidth = DisplayUtils.dpToPx(60);
    private final static int iconHeight = DisplayUtils.dpToPx(15);

    private final static int offsetX = DisplayUtils.dpToPx(0);
    private final static int offsetY = DisplayUtils.dpToPx(4);
    private final static int iconResId = R.drawable.xiaotu_user_tag;

    /**
     * Created once per instance in the constructor and asked on every shouldShow call whether the
     * resource is ready.
     */
    private final XiaotuUserTagResInterface resHelper;

    public XiaotuUserTagSetting() {
        resHelper = new XiaotuUserTagResHelper();
    }


    @Override
    public Bitmap getBitmap(SpanBean spanBean) {
        return null;
    }

    @Override
    public LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean) {
        return new LiveImageSpanDrawableParmas(offsetX, offsetY, iconWidth, iconHeight);
    }

    @Override
    public Drawable getDrawable(SpanBean spanBean) {
        if (getAnchorBean(spanBean) != null && !TextUtils.isEmpty(getAnchorBean(spanBean).appname)) {
            Drawable drawable = ContextCompat.getDrawable(AppEnvLite.getContext(), iconResId);
            // Bounds match the size given in getDrawableParams, so layout and drawing agree.
            drawable.setBounds(0, 0, Math.max(iconWidth, 0), Math.max(iconHeight, 0));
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
        // Expects a non-null bean holding an AuchorBean; TextUtils.equals returns false for a null
        // appname instead of throwing.
        String s = getAnchorBean(spanBean).appname;
        return TextUtils.equals(getAnchorBean(spanBean).appname, "xiaotuailiao")
                && resHelper.isResourceReady();
    }

    @Override
    public int getWidth() {
        // Icon width plus a 0 dp offset.
        return iconWidth + offsetX;
    }

    @Override
    public boolean isClickable(SpanBean spanBean) {
        return false;
    }

    /**
     * Reads the object stored under key 66 and casts it; a different type there throws
     * ClassCastException.
     */
    private AuchorBean getAnchorBean(SpanBean spanBean) {
        return (AuchorBean) spanBean.getData(66);
    }
}
