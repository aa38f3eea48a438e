/*
 * Embeds a SecretLiveView that fills the fragment and binds it to a live feed. The feed comes from
 * the nearest LiveFeedContainer among the ancestors. The view's stream callbacks are relayed to
 * the nearest Listener among parent fragments or the activity. Both lookups are lazy, so each runs
 * once, on first use, and keeps its result.
 */
package com.bralefen.detail.watch.live.biz.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.bralefen.base.BaseFragment
import com.bralefen.baseui.R
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.immerse.PaddingWindowInsets
import com.bralefen.secretlive.SecretLiveView

class LivePrivacyFragment : BaseFragment() {
    companion object {
        /**
         * Arguments are an empty bundle; the fragment reads nothing from them.
         */
        fun newInstance(): LivePrivacyFragment {
            val args = Bundle()
            val fragment = LivePrivacyFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Nearest parent fragment implementing Listener, else the hosting activity
    private val listenerLazy = lazy<Listener?> {
        var pf: Fragment? = parentFragment
        while (pf != null && pf !is Listener) {
            pf = pf.parentFragment
        }
        // When the loop runs out of parents, pf is null and the activity is tried. The result is
        // cached, even when it is null.
        pf as? Listener ?: activity as? Listener
    }

    // Feed of the nearest parent fragment implementing LiveFeedContainer, else of the hosting activity
    private val feedLazy = lazy<LiveFeed?> {
        var pf: Fragment? = parentFragment
        while (pf != null && pf !is LiveFeedContainer) {
            pf = pf.parentFragment
        }
        val container = pf as? LiveFeedContainer ?: activity as? LiveFeedContainer
        // getLiveFeed is called only once, since the lazy keeps the first result.
        container?.getLiveFeed()
    }

    private var secretLiveView: SecretLiveView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A fresh view is built on every onCreateView call.
        val view = SecretLiveView(requireContext())
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Pads the view by the window insets, and requests a dispatch so the padding applies right
        // away.
        ViewCompat.setOnApplyWindowInsetsListener(view, PaddingWindowInsets())
        ViewCompat.requestApplyInsets(view)
        // Any view from an earlier onCreateView is detached and released before being replaced.
        // Clearing its callback first stops the old view from reporting into the listener.
        this.secretLiveView?.setPrivacyLiveCallBack(null)
        this.secretLiveView?.release()
        this.secretLiveView = view
        this.secretLiveView?.setPrivacyLiveCallBack(callback)
        this.secretLiveView?.setEmbedded(true)
        this.secretLiveView?.setBackgroundResource(R.color.base_background)
        // Reading feed here triggers the ancestor lookup if it has not run yet.
        this.secretLiveView?.bindLiveFeed(feed)
        return view
    }

    /**
     * The view is released here or when replaced, not in onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.secretLiveView?.setPrivacyLiveCallBack(null)
        this.secretLiveView?.release()
    }

    val feed: LiveFeed? get() = feedLazy.value
    private val listener get() = listenerLazy.value
    /**
     * This is initialised at construction, before onCreateView, so the view always receives a
     * non-null callback.
     */
    private val callback =object : SecretLiveView.PrivacyLiveCallBack {
        override fun onPrivacyStarted() {

        }

        override fun onStreamReady(
            sn: String?,
            usign: String?,
            channel: String?,
            videoUrl: String?,
            encode: String?
        ) {
            // The listener is told first, and then the view is notified via onStreamReady.
            if (isDestoryed) return
            listener?.onStreamReady(sn, usign, channel, videoUrl, encode)
            secretLiveView?.onStreamReady()
        }

        override fun onSecretStreamStarted(
            sn: String?,
            m3u8: String?,
            channel: String?,
            usign: String?,
            videoUrl: String?,
            encode: String?
        ) {
            if (isDestoryed) return
            // Only the listener is informed; the view is not notified here.
            listener?.onSecretStreamStarted(sn, m3u8, channel, usign, videoUrl, encode)
        }

        override fun onPrivacyEnded() {
            if (isDestoryed) return
            listener?.onPrivacyEnded()
        }

        override fun onSecretStreamStopped() {
            if (isDestoryed) return
            listener?.onSecretStreamStopped()
        }

        override fun onStreamStopped() {
            if (isDestoryed) return
            listener?.onStreamStopped()
        }

    }

    /**
     * Implemented by a parent fragment or by the activity, and found by listenerLazy.
     */
    interface Listener {
        fun onStreamReady(
            sn: String?,
            usign: String?,
            channel: String?,
            videoUrl: String?,
            encode: String?
        )
        fun onPrivacyEnded()
        fun onSecretStreamStarted(
            sn: String?,
            m3u8: String?,
            channel: String?,
            usign: String?,
            videoUrl: String?,
            encode: String?
        )
        fun onSecretStreamStopped()
        fun onStreamStopped()
    }
}
