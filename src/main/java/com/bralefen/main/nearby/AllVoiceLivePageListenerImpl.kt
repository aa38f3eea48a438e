/*
 * Handles a feed chosen from the all-voice-live list. The whole list is first registered with
 * WatchesPagerManager under allVoiceLiveTag. KotlinHelper then opens the chosen feed with that
 * same tag, so both calls must keep using one shared key.
 */
package com.bralefen.main.nearby

import android.content.Context
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.live.WatchesPagerManager
import com.bralefen.nearby.live.voicelive.AllVoiceLiveActivityListener
import com.bralefen.profile.me.KotlinHelper

class AllVoiceLivePageListenerImpl(val context: Context) : AllVoiceLiveActivityListener {

    override fun onFeedSelected(baseFeed: BaseFeed?, feedArrayList: MutableList<out BaseFeed>, i: Int) {
        WatchesPagerManager.getInstance().putFeeds(allVoiceLiveTag,feedArrayList)
        KotlinHelper.openFeed(
            baseFeed,
            context,
            allVoiceLiveTag,
            allVoiceLiveTag,
            -1,
            null)

    }

    companion object{
        const val allVoiceLiveTag = "all_voice_live_tag"
    }

}
