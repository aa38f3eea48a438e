/*
 * Shows a toast saying this channel does not yet support the named function.
 */
package com.bralefen.detail.watch

import com.bralefen.env.AppEnvLite
import com.bralefen.utils.ToastUtils

fun showUnsupportedChannelToast(func: String){
    ToastUtils.showToast(
        AppEnvLite.getContext(),
        "此频道暂不支持$func,请从搜索，个人页等进入直播间重试。"
    )
}
