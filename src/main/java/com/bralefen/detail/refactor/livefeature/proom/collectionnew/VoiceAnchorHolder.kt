/*
 * Row holder for the voice-anchor block. create builds a VoiceAnchorView and gives it the adapter
 * listener, bindFeed passes the feed and row position on to that view, and stopAllPlayers halts
 * playback in the view's nested horizontal list.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import android.view.View
import android.view.ViewGroup

class VoiceAnchorHolder(private val view: View) :
    FocusRoomViewHolder(view){

    companion object {

        /**
         * The listener is attached before the first bind, because VoiceAnchorView passes its
         * listener to the nested adapter only inside bind; a null listener is simply not set.
         */
        fun create(parent: ViewGroup, adapterListener: FocusRoomAdapter.Listener?): VoiceAnchorHolder {
            val context = parent.context
            val voiceAnchorView = VoiceAnchorView(context)
            adapterListener?.let { voiceAnchorView.setListener(it) }
            return VoiceAnchorHolder(voiceAnchorView)
        }
    }

    fun bindFeed(voiceFeed: SealedFocusRoomItemFeed.VoiceItemFeed, adapterPosition: Int) {
        (view as? VoiceAnchorView)?.bind(voiceFeed.getFeed(), adapterPosition)
    }

    /**
     * Visits only the children currently attached to the nested list, so rows that have scrolled
     * off and been detached are not reached.
     */
    fun stopAllPlayers() {
        (view as? VoiceAnchorView)?.apply {
            getRecyclerView()?.let { mRecyclerView ->
                for(i in 0 until mRecyclerView.childCount) {
                    val holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i))
                    if(holder is VoiceFollowAdapter.ViewHolder) {
                        holder.getPlayView()?.stopPlaying()
                    }
                }
            }
        }
    }
}
