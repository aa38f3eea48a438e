package com.bralefen.livespan.spankind.kinds;

import com.bralefen.env.AppEnvLite;
import com.bralefen.R;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;

/**
 * The follow button at the end of a follow line (kind 72 marks it). It shows when the span bean holds kind 72.
 */
public class DanmuFollowGuideSetting extends GeneralSetting {

    static final int KIND = 72;

    @Override
    public boolean hasText(SpanBean spanBean) {
        return spanBean != null && spanBean.getData(KIND) != null;
    }

    @Override
    public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean) {
        if (!hasText(spanBean)) {
            return new LiveVerticalImageSpanTextParmas[0];
        }
        return new LiveVerticalImageSpanTextParmas[]{new LiveVerticalImageSpanTextParmas(
                AppEnvLite.getContext(), AppEnvLite.getContext().getString(R.string.livespan_danmu_follow_guide),
                LiveVerticalImageSpanTextParmas.defaultColor, 12, true, 0.0f, 0.0f, null)};
    }
}
