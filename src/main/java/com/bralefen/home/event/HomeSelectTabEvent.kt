/*
 * Event carrying a rank name, where isHot is true only for the name "live".
 */
package com.bralefen.home.event

import android.text.TextUtils
import androidx.annotation.Keep

@Keep
data class HomeSelectTabEvent(val rankName: String) {
    val isHot: Boolean
        get() = TextUtils.equals(this.rankName, "live")
}
