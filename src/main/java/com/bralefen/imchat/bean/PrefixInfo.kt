/*
 * Nullable prefix text and its colour, both left null when absent.
 */
package com.bralefen.imchat.bean

import androidx.annotation.Keep

@Keep
class PrefixInfo {
    var prefix_content: String? = null
    var prefix_content_colour: String? = null
}
