/*
 * Carries the gate's answer. The companion factories build either a bare Allowed result or a
 * Blocked one with a reason, an optional message and an optional open action.
 */
package com.bralefen.jiaoyoucard.api.model

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

data class JiaoyouCardGateResult(
    val decision: JiaoyouCardGateDecision,
    val reason: JiaoyouCardBlockedReason? = null,
    val message: String? = null,
    val openAction: JiaoyouCardOpenAction? = null,
) {
    /**
     * Only the Allowed decision counts. The constructor does not stop an Allowed result from
     * carrying a reason, but allowed() leaves all three extras null.
     */
    val isAllowed: Boolean
        get() = decision == JiaoyouCardGateDecision.Allowed

    companion object {
        @JvmStatic
        fun allowed(): JiaoyouCardGateResult {
            return JiaoyouCardGateResult(decision = JiaoyouCardGateDecision.Allowed)
        }

        @JvmStatic
        @JvmOverloads
        fun blocked(
            reason: JiaoyouCardBlockedReason,
            message: String? = null,
            openAction: JiaoyouCardOpenAction? = null,
        ): JiaoyouCardGateResult {
            return JiaoyouCardGateResult(
                decision = JiaoyouCardGateDecision.Blocked,
                reason = reason,
                message = message,
                openAction = openAction,
            )
        }
    }
}
