package com.bralefen.secretlive

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bralefen.bean.feed.LiveFeed

/**
 * The screen of a privacy (secret) live room. It holds the room's feed and tells its callback how
 * the privacy stream goes; the stream events themselves come from the room's stream side.
 */
class SecretLiveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface PrivacyLiveCallBack {
        fun onPrivacyStarted()
        fun onStreamReady(sn: String?, usign: String?, channel: String?, videoUrl: String?, encode: String?)
        fun onSecretStreamStarted(sn: String?, m3u8: String?, channel: String?, usign: String?, videoUrl: String?, encode: String?)
        fun onPrivacyEnded()
        fun onSecretStreamStopped()
        fun onStreamStopped()
    }

    private var callBack: PrivacyLiveCallBack? = null

    /** The feed of the room shown, or null before bindLiveFeed and after release. */
    var liveFeed: LiveFeed? = null
        private set

    /** True when the view sits inside the live room rather than on a screen of its own. */
    var isEmbedded = false
        private set

    /** True once the room's stream is ready and playing under this view. */
    var isStreamReady = false
        private set

    fun setPrivacyLiveCallBack(callBack: PrivacyLiveCallBack?) {
        this.callBack = callBack
    }

    fun setEmbedded(embedded: Boolean) {
        isEmbedded = embedded
    }

    /**
     * Shows the room of the feed. A privacy room that the viewer may already watch starts at once;
     * any other stays behind its gate until the stream side reports the stream.
     */
    fun bindLiveFeed(feed: LiveFeed?) {
        liveFeed = feed
        isStreamReady = false
        if (feed != null && feed.isPrivacy() && feed.privacy_info?.isAuthorized() == true) {
            callBack?.onPrivacyStarted()
        }
    }

    /** The stream of the room is ready: the view no longer covers it. */
    fun onStreamReady() {
        isStreamReady = true
    }

    fun release() {
        callBack = null
        liveFeed = null
        isStreamReady = false
    }
}
