package com.bralefen.detail.refactor.livefeature.proom.collectionnew

/**
 * The focus-room list's adapter. Only its Listener is used: the row holders hand it to the views
 * they build (VoiceAnchorHolder passes it to VoiceAnchorView.setListener, RecommendViewHolder to
 * RecommendProomView.setListener, LiveFeedHolder to FeedGridView.setListener).
 */
class FocusRoomAdapter {

    interface Listener : VoiceAnchorView.Listener, com.bralefen.main.feed.linear.RecommendFollowView.Listener,
        com.bralefen.main.feed.stagged.StaggeredViewListener
}
