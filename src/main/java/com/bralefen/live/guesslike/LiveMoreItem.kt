/*
 * A sealed set of row models for LiveMoreAdapter: channel rows with dispatch info, and guess-like
 * rows, each with an optional live id and title.
 */
package com.bralefen.live.guesslike

import com.bralefen.detail.DispatchChannelInfo

sealed class LiveMoreItem(open val title: String?) {
    class LiveChannel(val liveId: String?, val dispatchChannelInfo: DispatchChannelInfo?, title: String?)
        : LiveMoreItem(title)

    class LiveGuessLike(val liveId: String?, override val title: String?)
        : LiveMoreItem(title)
}
