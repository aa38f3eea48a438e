package com.bralefen.livespan.spankind.kinds;

import com.bralefen.env.AppEnvLite;
import com.bralefen.R;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;

/**
 * The reply-now button after a new user's chat ticket (the ticket is kind 71). It shows when the span bean holds kind 71.
 */
public class NewUserHuiliaoNowSetting extends GeneralSetting {

    static final int KIND = 71;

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
                AppEnvLite.getContext(), AppEnvLite.getContext().getString(R.string.livespan_new_user_huiliao_now),
                LiveVerticalImageSpanTextParmas.defaultColor, 12, true, 0.0f, 0.0f, null)};
    }
}
