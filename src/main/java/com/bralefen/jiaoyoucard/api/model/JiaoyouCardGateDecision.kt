/*
 * The two outcomes a gate result carries; see JiaoyouCardGateResult.isAllowed.
 */
package com.bralefen.jiaoyoucard.api.model

enum class JiaoyouCardGateDecision {
    Allowed,
    Blocked,
}
