/*
 * Wraps a nullable CloseDynamicStatementArg; a plain class, so equality is by identity.
 */
package com.bralefen.dynamicpublish.dialog.dynamicstatement

import androidx.annotation.Keep

@Keep
class CloseDynamicStatementEvent(
    val arg: CloseDynamicStatementArg?
)
