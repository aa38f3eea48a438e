package com.bralefen.livespan.spankind.kinds;

import com.bralefen.env.AppEnvLite;
import com.bralefen.R;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;

/**
 * The greeting button at the end of a member's join line (the member is kind 70). It shows when the span bean holds kind 70.
 */
public class MemberJoinGreetSetting extends GeneralSetting {

    static final int KIND = 70;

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
                AppEnvLite.getContext(), AppEnvLite.getContext().getString(R.string.livespan_member_join_greet),
                LiveVerticalImageSpanTextParmas.defaultColor, 12, true, 0.0f, 0.0f, null)};
    }
}
