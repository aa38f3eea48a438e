/*
 * Callback contract for code that needs to react when new FocusData arrives.
 */
package com.bralefen.staggeredfeed.sub.audio.palroom

import com.bralefen.bean.feed.FocusData

interface IFeedModuleSubList {
    fun onFocusUpdated(focusData: FocusData)
}
