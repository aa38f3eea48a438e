/*
 * Shows a short toast for a Failure, using its own message for MsgFailure and a generic string
 * resource otherwise.
 */
package com.bralefen.fansgroup.joined

import android.content.Context
import com.bralefen.baseui.R
import com.bralefen.kotlin.Failure
import com.bralefen.utils.ToastUtils

fun showFailure(failure: Failure, context: Context) {
    showFailureToast(failure, context)
}

fun showFailureToast(failure: Failure, context: Context) {
    ToastUtils.showToast(
        context,
        if (failure is Failure.MsgFailure) failure.msg else context.resources.getString(R.string.G3),
        false
    )
}
