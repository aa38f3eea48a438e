/*
 * Two static helpers that each return their nullable input unchanged.
 */
package com.bralefen.constant

object ConstConfig {
    @JvmStatic
    fun passThrough(origin: String?): String? = origin

    @JvmStatic
    fun identity(origin: String?): String? = origin
}
