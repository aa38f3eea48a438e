/*
 * Shows a fixed Chinese toast through the application context, so no activity is needed.
 */
package com.bralefen.detail.watch.live.biz.proom

import com.bralefen.env.AppEnvLite
import com.bralefen.utils.ToastUtils

internal fun showLinkInviteToast() {
    ToastUtils.show(AppEnvLite.getContext(), "您已成功被抱麦～")
}
