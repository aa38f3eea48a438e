/*
 * Receives user item focus changes and clicks, and answers whether voice is enabled or
 * auto-played.
 */
package com.bralefen.bar.widget

import com.bralefen.bar.bean.Users

interface BarUserListener {
    fun onFocusChanged(focus: Boolean, isLeftVisibleArea: Boolean)

    fun onUserClick(res: Users.Res)

    fun isVoiceEnabled(): Boolean

    fun isVoiceAutoPlay(): Boolean

}
