/*
 * Input to the gate: which benefit, where requested, and an optional scene.
 */
package com.bralefen.jiaoyoucard.api.model

data class JiaoyouCardGateContext(
    val benefit: JiaoyouCardBenefit,
    val source: String,
    val scene: String?,
)
