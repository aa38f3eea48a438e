/*
 * Wraps a nullable CloseAIWorkArg; not a data class, so no generated equals, copy or toString.
 */
package com.bralefen.base.rn.calculator

import androidx.annotation.Keep

@Keep
class CloseAIWorkEvent(val arg: CloseAIWorkArg?)
