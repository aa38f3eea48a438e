/*
 * Wraps a nullable ChooseDynamicStatementArg; a plain class, so equality is by identity.
 */
package com.bralefen.dynamicpublish.dialog.dynamicstatement

import androidx.annotation.Keep

@Keep
class ChooseDynamicStatementEvent(
    val arg: ChooseDynamicStatementArg?
)
