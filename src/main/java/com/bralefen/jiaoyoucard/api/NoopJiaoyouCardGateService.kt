/*
 * The fallback gate used until install replaces it; it blocks every request as NotMember, with no
 * message or open action.
 */
package com.bralefen.jiaoyoucard.api

import com.bralefen.jiaoyoucard.api.model.JiaoyouCardBlockedReason
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardGateContext
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardGateResult

internal object NoopJiaoyouCardGateService : JiaoyouCardGateService {
    override fun evaluate(context: JiaoyouCardGateContext): JiaoyouCardGateResult {
        return JiaoyouCardGateResult.blocked(JiaoyouCardBlockedReason.NotMember)
    }
}
