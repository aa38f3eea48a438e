/*
 * Immutable payload of a nullable self declaration and repost URL, compared by value.
 */
package com.bralefen.dynamicpublish.dialog.dynamicstatement

import androidx.annotation.Keep

@Keep
data class ChooseDynamicStatementArg(
    val self_declaration: String?,
    val repost_url: String?,
)
