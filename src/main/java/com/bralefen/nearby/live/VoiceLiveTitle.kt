/*
 * Pairs a section title string with a boolean more flag.
 */
package com.bralefen.nearby.live

data class VoiceLiveTitle(val title: String, val more: Boolean)
