// Written for the build: the first commit lacks it. Hands each kind of linear feed row the listener
// it takes: the list's feed listener for the plain rows, and for the web row the same listener when
// it also hears its header and footer (LinearWebDynamicView.Listener), else none.
package com.bralefen.feeds

import com.bralefen.feeds.web.LinearWebDynamicView

class LinearFeedListenerWrapper(private val listener: LinearFeedListener) {
    fun liveListener(): LinearFeedListener = listener
    fun imageListener(): LinearFeedListener = listener
    fun videoListener(): LinearFeedListener = listener
    fun originDeleteListener(): LinearFeedListener = listener
    fun replayCollectionListener(): LinearFeedListener = listener
    fun textListener(): LinearFeedListener = listener
    fun voiceListener(): LinearFeedListener = listener
    fun voteListener(): LinearFeedListener = listener
    fun replayListener(): LinearFeedListener = listener
    fun webDynamicListener(): LinearWebDynamicView.Listener? = listener as? LinearWebDynamicView.Listener
}
