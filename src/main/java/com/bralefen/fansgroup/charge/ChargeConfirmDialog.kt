/*
 * Shows a fan-group payment confirmation dialog: type 1 reads as opening the group and any other
 * value as renewing, and that verb with the price fills a string resource for the body.
 */
package com.bralefen.fansgroup.charge

import android.content.Context
import androidx.core.content.ContextCompat
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.fansgroup.R
import com.bralefen.resources.R as ResR
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.TimeUtils
import java.util.Date

class ChargeConfirmDialog(
    context: Context,
    type: Int,
    price: Int,
    untilDate: Date
) : CustomDialogNew(context) {

    init {
        // Touching outside the dialog cancels it.
        setCanceledOnTouchOutside(true)
        val typeStr = if (type == 1) "开通" else "续费"
        val title = if (type == 1) {
            "${typeStr}真爱团"
        } else {
            "${typeStr}真爱团"
        }
        setTitleText(title)
        val dateStr = TimeUtils.formatDate(untilDate.time, "yyyy-MM-dd")
        val msg = "${StringUtilsLite.getString(R.string.fans_group_charge_confirm_content, price, typeStr)}"
        setContentText(msg)
        setConfirmText("确认支付")
        setCancelText("再想想")
        // The cancel button colour comes from the resources module, not this module's R.
        cancelButton.setTextColor(ContextCompat.getColor(context, ResR.color.dialog_cancel_text_color))
    }

    companion object
}
