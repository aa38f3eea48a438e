/*
 * Holds the beauty type, filter path, filter type and progress returned by
 * EffectConstant.getDefaultFilter.
 */
package com.bralefen.live.effect

data class DefaultEffectFilter(val beautyType: Int, val filterPath: String, val filterType: Int, val filterProgress: Float) {
}
