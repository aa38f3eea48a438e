/*
 * Renders a text-only span: it returns no drawable or bitmap, and its single text entry is a
 * white, size 8.4 placeholder made of repeated characters. The placeholder gets a random length on
 * first use and is cached in a field, so later calls to getDrawableParams and getTextRatio measure
 * the same string. shouldSkip, getDrawable and getTextParams treat a null bean, or one with no
 * AuchorBean under data key 66, as nothing to draw.
 */
package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.manager.ImageSpanManager;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.utils.DisplayUtils;

import java.util.Random;

public class AlterableIconSetting extends SpanImp {

    /**
     * Empty until generatePlaceholder first runs; after that it holds the string that every later
     * call returns.
     */
    private String placeholder="";


    @Override
    public Drawable getDrawable(SpanBean spanBean) {
        if (spanBean == null || getAnchorBean(spanBean) == null) {
            return null;
        }

        return null;
    }

    @Override
    public boolean hasText(SpanBean spanBean) {
        return true;
    }

    private static AuchorBean getAnchorBean(SpanBean spanBean){
        // Casts whatever is stored under key 66, so a value of another type would throw
        // ClassCastException.
        return (AuchorBean) spanBean.getData(66);
    }

    @Override
    public Bitmap getBitmap(SpanBean spanBean) {
        return null;
    }

    @Override
    public LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean) {
        return new LiveImageSpanDrawableParmas(DisplayUtils.dpToPx(0),DisplayUtils.dpToPx(4),(int)measureTextWidth(generatePlaceholder(spanBean)),DisplayUtils.dpToPx(16.7f));
    }

    @Override
    public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean) {

        if (spanBean == null || getAnchorBean(spanBean) == null) {
            return null;
        }
        LiveVerticalImageSpanTextParmas[] result = new LiveVerticalImageSpanTextParmas[1];
        // The text and the ratio both come from the cached placeholder, so they match the width
        // that getDrawableParams measured.
        result[0] = ImageSpanManager.createTextParams(AppEnvLite.getContext(),generatePlaceholder(spanBean), getTextColor(spanBean), getTextSize(), getTextRatio(spanBean), 0F);

        return result;
    }

    @Override
    public boolean shouldSkip(SpanBean spanBean) {
        return spanBean == null || getAnchorBean(spanBean) == null;
    }

    private float getTextRatio(SpanBean spanBean) {
        // This is the height's share of height plus text width. If 16.7dp converts to 50px and the
        // measured width is 150px, the ratio is 50 / 200 = 0.25.
        return DisplayUtils.dpToPx(16.7f) / (DisplayUtils.dpToPx(16.7f) + measureTextWidth(generatePlaceholder(spanBean)));
    }

    private int getTextColor(SpanBean spanBean) {
        return Color.parseColor("#ffffff");
    }

    private static float getTextSize() {
        return 8.4f;
    }

    private float measureTextWidth(String level_show) {
        if(TextUtils.isEmpty(level_show)){
            return 0;
        }

        Paint mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setDither(true);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Size 8.4 is converted from sp to pixels before measuring.
        mTextPaint.setTextSize(DisplayUtils.spToPx(AppEnvLite.getContext(), getTextSize()));

        // extra characters widen the measured text
        level_show += "哈哈哈";

        // The result is the width of the placeholder plus three extra characters, and both
        // getDrawableParams and getTextRatio use it.
        return mTextPaint.measureText(level_show);
    }

    private String generatePlaceholder(SpanBean spanBean){
        if(!TextUtils.isEmpty(placeholder)){
            return placeholder;
        }

        Random random = new Random();
        // nextInt(8) yields 0 to 7 and the loop runs number + 1 times, so with the leading
        // character the placeholder is 2 to 9 characters long. For number 3 the loop adds 4
        // characters and the result has 5.
        int number = random.nextInt(8);

        StringBuffer stringBuffer =new StringBuffer();
        for(int i=number;i>=0;i--){
            stringBuffer.append("哈");
        }

        placeholder = "哈"+stringBuffer.toString();

        return placeholder;
    }

}
