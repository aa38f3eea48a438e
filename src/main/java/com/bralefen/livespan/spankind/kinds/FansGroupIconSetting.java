package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;

/**
 * The fans-group badge of the line's author (kind 66, its club): the rank's background, its
 * level in the first 21 dp and the group's name after it (the default name when it has none),
 * 15 dp high with 4 dp after it; left out for a user in no group or a mystery-online one.
 */
public class FansGroupIconSetting extends SpanImp {

    private static ClubBean getClub(SpanBean spanBean) {
        AuchorBean author = spanBean == null ? null : (AuchorBean) spanBean.getData(66);
        return author == null || author.isMysteryOnline() ? null : author.club;
    }

    private static String getLabelName(ClubBean club) {
        String name = club.getLabelName();
        return TextUtils.isEmpty(name) ? StringUtilsLite.getString(R.string.fans_group_default_name) : name;
    }

    /** The name's width at 9sp bold, plus the level's 21 dp and 5 dp after the name. */
    private static int getBadgeWidth(ClubBean club) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        paint.setTextSize(DisplayUtils.spToPx(AppEnvLite.getContext(), 9f));
        return (int) paint.measureText(getLabelName(club)) + DisplayUtils.dip2px(26);
    }

    @Override
    public boolean shouldSkip(SpanBean spanBean) {
        return getClub(spanBean) == null;
    }

    @Override
    public Drawable getDrawable(SpanBean spanBean) {
        ClubBean club = getClub(spanBean);
        if (club == null) {
            return null;
        }
        FansGroupLevelLabelV2.LabelConfig config = FansGroupLevelLabelV2.LabelConfig.create(club.member_level, club.vip_user);
        Drawable drawable = ContextCompat.getDrawable(AppEnvLite.getContext(), config.getBgRes());
        if (drawable != null) {
            drawable.setBounds(0, 0, getBadgeWidth(club), DisplayUtils.dip2px(15));
        }
        return drawable;
    }

    @Override
    public Bitmap getBitmap(SpanBean spanBean) {
        return null;
    }

    @Override
    public LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean) {
        ClubBean club = getClub(spanBean);
        int width = club == null ? 0 : getBadgeWidth(club);
        return new LiveImageSpanDrawableParmas(0, DisplayUtils.dip2px(4), width, DisplayUtils.dip2px(15));
    }

    @Override
    public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean) {
        ClubBean club = getClub(spanBean);
        if (club == null) {
            return null;
        }
        float width = getBadgeWidth(club);
        float levelShare = DisplayUtils.dip2px(21) / width;
        FansGroupLevelLabelV2.LabelConfig config = FansGroupLevelLabelV2.LabelConfig.create(club.member_level, club.vip_user);
        return new LiveVerticalImageSpanTextParmas[]{
                new LiveVerticalImageSpanTextParmas(AppEnvLite.getContext(), String.valueOf(club.member_level),
                        config.getLevelColor(), 7f, true, 0f, 1f - levelShare, null),
                new LiveVerticalImageSpanTextParmas(AppEnvLite.getContext(), getLabelName(club),
                        Color.WHITE, 9f, true, levelShare, DisplayUtils.dip2px(5) / width, null)};
    }
}
