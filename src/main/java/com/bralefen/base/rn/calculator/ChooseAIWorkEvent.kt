/*
 * Wraps a nullable ChooseAIWorkArg; as a plain class, two instances are equal only if identical.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
class ChooseAIWorkEvent(val arg: ChooseAIWorkArg?)
