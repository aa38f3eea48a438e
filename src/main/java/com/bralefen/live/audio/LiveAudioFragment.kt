/*
 * Hosts an audio-live head view and passes the host's cover images to a Listener found on the
 * nearest ancestor fragment or else the activity. A dynamic URL is sent in preference to the
 * static one, both when the mode is set and when linking ends. View work runs in lifecycleScope
 * coroutines and is skipped once onDestroyView has cleared headView.
 */
package com.bralefen.live.audio

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bralefen.bean.AuchorBean
import com.bralefen.views.AudioLiveHeadView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LiveAudioFragment : Fragment() {

    interface Listener {
        fun onImageUpdated(dynamicImgUrl: String?, imgUrl: String?)
        fun onAudioStopped(destroy: Boolean)
    }

    private var headView: AudioLiveHeadView? = null
    private var imgUrl: String? = null
    private var dynamicImgUrl: String? = null

    /**
     * The listener is resolved on first use and then cached, so a listener that appears after that
     * lookup is never seen, and a null result is cached too.
     */
    private val listenerLazy = lazy { findListener() }
    private val listener: Listener?
        get() = listenerLazy.value

    private fun findListener(): Listener? {
        var f: Fragment? = parentFragment
        while (f != null && f !is Listener) {
            f = f.parentFragment
        }
        return (f as? Listener) ?: (activity as? Listener)
    }

    private fun notifyDynamicImage(dynamicUrl: String?) {
        if (TextUtils.isEmpty(dynamicUrl)) return
        // The empty static URL tells the listener that only the dynamic image applies.
        listener?.onImageUpdated(dynamicUrl, "")
    }

    private fun updateImgUrl(url: String?) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL clears both images on the listener and leaves the stored imgUrl
            // unchanged.
            listener?.onImageUpdated("", "")
            return
        }
        imgUrl = url
        listener?.onImageUpdated("", url)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return AudioLiveHeadView(requireContext()).apply {
            headView = this
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        headView = null
    }

    @JvmOverloads
    fun resetState(isDestroy:Boolean = false) {
        headView?.visibility = View.INVISIBLE
        // A stop is reported only when a URL was stored, and both are then cleared, so repeated
        // resets notify once.
        if (!TextUtils.isEmpty(imgUrl) || !TextUtils.isEmpty(dynamicImgUrl)) {
            imgUrl = null
            dynamicImgUrl = null
            listener?.onAudioStopped(isDestroy)
        }
    }

    fun setLiveAudioMode(
        dynamicUrl: String?,
        imgUrl: String?,
        bean: AuchorBean?,
        isContinueAnim: Boolean
    ): Job = lifecycleScope.launch {
        val view = headView ?: return@launch
        // Visibility is forced only when the animation continues; otherwise the view keeps its
        // state, for example INVISIBLE after resetState.
        if (view.visibility != View.VISIBLE && isContinueAnim) {
            view.visibility = View.VISIBLE
        }
        view.setContinueAnim(isContinueAnim)
        view.setAnchor(bean)
        // The dynamic URL is stored even when empty, so changeMultiMode later falls back to the
        // static URL. The imgUrl parameter shadows the field here, and the field is set only
        // through updateImgUrl.
        dynamicImgUrl = dynamicUrl
        if (!TextUtils.isEmpty(dynamicUrl)) {
            notifyDynamicImage(dynamicUrl)
        } else {
            updateImgUrl(imgUrl)
        }
    }

    /**
     * 主持人聊天语音动画
     */
    fun startAudioSpeakerAnimation() {
        // The guard reads headView before launching, and the coroutine reads it again because the
        // view may be gone by then.
        if (headView?.isSpeakerAnimating() == true) return
        lifecycleScope.launch {
            headView?.startSpeakerAnimation()
        }
    }

    /**
     * 主持人停止说话所触发的动画行为
     */
    fun stopAudioSpeakerAnimation() {
        // Comparing with false lets a null headView through to the launch, where the null-safe
        // call then does nothing.
        if (headView?.isSpeakerAnimating() == false) return
        lifecycleScope.launch {
            headView?.stopSpeakerAnimation()
        }
    }

    fun changeMultiMode(link: Boolean, user: AuchorBean?) {
        lifecycleScope.launch {
            try {
                if (link) {
                    headView?.visibility = View.INVISIBLE
                    headView?.stopSpeakerAnimation()
                } else {
                    if (headView?.visibility != View.VISIBLE) {
                        headView?.visibility = View.VISIBLE
                    }
                    headView?.setContinueAnim(true)
                    headView?.setAnchor(user)
                    if (!TextUtils.isEmpty(dynamicImgUrl)) {
                        notifyDynamicImage(dynamicImgUrl)
                    } else {
                        updateImgUrl(imgUrl)
                    }
                }
            } catch (e: Exception) {
                e.localizedMessage
            }
        }
    }


    companion object {

        @JvmStatic
        fun newInstance(): LiveAudioFragment {
            // The bundle is empty; the fragment gets its state through setLiveAudioMode and the
            // other methods after creation.
            val args = Bundle()
            return LiveAudioFragment().apply { arguments = args }
        }
    }
}
