/*
 * Immutable payload holding only a nullable self declaration, with value-based equality.
 */
package com.bralefen.dynamicpublish.dialog.dynamicstatement

import androidx.annotation.Keep

@Keep
data class CloseDynamicStatementArg(
    val self_declaration: String?,
)
