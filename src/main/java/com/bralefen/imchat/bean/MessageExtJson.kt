/*
 * Holds a message's extra JSON data as one nullable PrefixInfo entry.
 */
package com.bralefen.imchat.bean

import androidx.annotation.Keep

@Keep
class MessageExtJson {
    var url1: PrefixInfo? = null
}
