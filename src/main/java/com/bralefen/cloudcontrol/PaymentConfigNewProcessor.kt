/*
 * Forwards a control record's value to ControlManager.applyPaymentConfig only when both its key
 * and value are non-empty, without calling the base processing.
 */
package com.bralefen.cloudcontrol

import android.text.TextUtils
import com.bralefen.cloudcontrol.info.ControlDBInfo

/**
 * 支付配置的新处理器。基于DefaultControlProcessor处理。
 */
class PaymentConfigNewProcessor : DefaultControlProcessor() {
    override fun processControlInfo(controlDBInfo: ControlDBInfo?) {
        controlDBInfo?.apply {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(this.value)) {
                ControlManager.applyPaymentConfig(this.value)
            }
        }
    }
}
