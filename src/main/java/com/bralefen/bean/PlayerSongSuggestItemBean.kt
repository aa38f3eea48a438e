/*
 * One search suggestion string together with its s_type value.
 */
package com.bralefen.bean

class PlayerSongSuggestItemBean {
    var suggest: String? = ""
    var s_type: String? = ""
}
