/*
 * Hosts a hot word view built in code, and ties it to the shared presets and guessing managers and
 * to the member-join greet helper. The host is found by walking up the parent fragments to the
 * activity. Preset updates, riddle changes, clicks and visibility changes are forwarded from the
 * managers and the view to that host, and room identity flows back through it. setupViews has to
 * run after hotWordView is assigned in onCreateView, and onDestroy unregisters the greet listener
 * and resets all three collaborators.
 */
package com.bralefen.detail.watch.live.biz.outlayhotword

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.poptips.WatchHotWordsPopupTips
import com.bralefen.detail.poptips.WatchRoomPopupManager
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.livespan.spankind.communication.GreetListener
import com.bralefen.livespan.spankind.communication.MemberJoinGreetResHelper
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager
import com.bralefen.views.emojiedit.hotword.HotWordPresetsManager
import com.bralefen.views.emojiedit.hotword.Hotword
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView
import com.bralefen.views.emojiedit.hotword.RiddleInfo
import com.prinono.zego.NobleInvisibleHelper

/**
 * 外层热词容器 Fragment：
 * - 承载 OutlayHotWordView
 * - 管理预设热词、猜谜与打招呼
 */
class OutlayHotWordFragment : BaseFragment(), GreetListener {

    private var hotWordView: OutlayHotWordView? = null
    private var presetsManager: HotWordPresetsManager? = null
    private var guessManager: HotWordGuessManager? = null

    /**
     * The host is looked up once, on first access, and then cached. If that first access comes
     * before the fragment is attached, both lookups yield null and the null stays cached.
     */
    private val listenerLazy = lazy { findListener(this) }
    private val listener: Listener?
        get() = listenerLazy.value

    interface Listener {
        fun onRiddleUpdated(riddle: RiddleInfo?)
        fun onVisibilityChanged(visible: Boolean)
        fun isGuessAllowed(): Boolean
        fun shouldInterceptPresets(): Boolean

        fun getAnchorId(): String?
        fun getRoomId(): String?
        fun getRequestId(): String?
        fun getRoomEventData(): LiveRoomCommonEventData?

        fun onHotWordSelected(word: Hotword)
        fun onSendGreet(anchor: AuchorBean?, content: String?)
        fun onPresetsLoaded(hotWords: List<Hotword>?)
        fun getPopupManager(): WatchRoomPopupManager?
    }

    /**
     * The presets manager asks isEnabled before acting. With no host this answers false, and each
     * preset update is first shown in the view and then reported to the host.
     */
    private val presetsCallback = object : HotWordPresetsManager.HotWordPresetsCallback {
        override fun isEnabled(): Boolean {
            return listener?.shouldInterceptPresets() ?: false
        }

        override fun onHotWordsChanged(hotWords: List<Hotword>?) {
            hotWordView?.setHotWords(hotWords)
            listener?.onPresetsLoaded(hotWords)
        }
    }

    /**
     * This gives the view the same host-driven intercept flag that the presets manager uses,
     * defaulting to false when there is no host.
     */
    private val proomCallback = object : OutlayHotWordView.ProomHotWordCallback {
        override fun shouldIntercept(): Boolean {
            return listener?.shouldInterceptPresets() ?: false
        }
    }

    /**
     * The guess manager gets its room, anchor and request identity from the host, and the activity
     * from this fragment. A riddle update is shown in the view before the host hears of it.
     */
    private val guessCallback = object : HotWordGuessManager.GuessCallback {
        override fun setRiddle(riddle: RiddleInfo?) {
            hotWordView?.showRiddle(riddle)
            listener?.onRiddleUpdated(riddle)
        }

        override fun getLiveId(): String? = listener?.getRoomId()

        override fun getEventData(): LiveRoomCommonEventData? = listener?.getRoomEventData()

        override fun getAuthorId(): String? = listener?.getAnchorId()

        override fun getActivity(): Activity? = this@OutlayHotWordFragment.activity

        override fun getRequestId(): String? = listener?.getRequestId()
    }

    private fun registerGreetListener() {
        MemberJoinGreetResHelper.greetRes?.setGreetListener(this)
    }

    /**
     * Greets for a null anchor are ignored. The greeting text is a random preset, so with no
     * presets loaded the user sees a toast and nothing is sent.
     */
    override fun onGreet(anchor: AuchorBean?) {
        anchor ?: return
        // If there is no manager or no preset, this falls back to an empty string, and the empty
        // string takes the toast branch below.
        val content = presetsManager?.getRandomPreset() ?: ""
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.re))
            return
        }
        listener?.onSendGreet(anchor, content)
    }

    fun getGuessManager(): HotWordGuessManager? = guessManager

    fun getHotWordView(): OutlayHotWordView? = hotWordView

    fun hideHotWords() {
        hotWordView?.hide()
    }

    fun clearHotWords() {
        hotWordView?.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val view = OutlayHotWordView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // This must be assigned before setupViews, because every step there goes through
        // hotWordView.
        hotWordView = view
        setupViews()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerGreetListener()
    }

    /**
     * The greet listener is cleared and the shared managers are reset, so that a destroyed
     * fragment stops receiving greet callbacks.
     */
    override fun onDestroy() {
        super.onDestroy()
        MemberJoinGreetResHelper.greetRes?.setGreetListener(null)
        hotWordView?.clear()
        guessManager?.reset()
        presetsManager?.reset()
    }

    private fun setupViews() {
        hotWordView?.setCallback(object : OutlayHotWordView.OutlayHotWordCallback {
            override fun onRiddleClick(content: RiddleInfo?) {
                guessManager?.updateRiddle(content)
            }

            override fun onRiddleClose() {
                guessManager?.showInvisibleDialog()
            }

            override fun onHotWordClick(content: Hotword?) {
                content ?: return
                listener?.onHotWordSelected(content)
            }

            override fun onVisibilityChanged(show: Boolean) {
                val listener = listener
                listener?.onVisibilityChanged(show)
            }

            override fun canGuess(): Boolean = listener?.isGuessAllowed() ?: false
        })
        hotWordView?.setProomHotWordCallback(proomCallback)
        // The view starts hidden until showHotWords loads content.
        hotWordView?.hide()

        // Both managers come from shared instances. The guess manager's invisible callback is the
        // nearest ancestor fragment, or the activity, that implements it.
        presetsManager = HotWordPresetsManager.instance
        guessManager = HotWordGuessManager.instance?.apply {
            setInvisibleCallBack(findInvisibleCallback(this@OutlayHotWordFragment))
            setGuessCallback(guessCallback)
        }
        // The callback is set before refreshPresets, so the refreshed presets reach the view and
        // the host.
        presetsManager?.setCallback(presetsCallback)
        presetsManager?.refreshPresets()
    }

    fun stopGuessing() {
        guessManager?.showInvisibleDialog()
    }

    fun onPushMessage(message: BasePushMessage?) {
        presetsManager?.handlePushPresets(message)
    }

    fun refreshHotWords() {
        presetsManager?.loadPresetsIfEnabled()
        hotWordView?.refresh()
    }

    fun showPresetsPopup() {
        presetsManager?.showPresetsDialog(activity)
    }

    /**
     * This does nothing unless an activity is attached, the view exists and both ids are
     * non-empty. For example, a room id "r1" with an empty anchor id returns before any request is
     * made.
     */
    fun showHotWords() {
        val activity = activity ?: return
        val anchorId = listener?.getAnchorId()
        val roomId = listener?.getRoomId()
        if (hotWordView == null) {
            return
        }
        if (roomId.isNullOrEmpty() || anchorId.isNullOrEmpty()) {
            return
        }
        val popupManager = listener?.getPopupManager()
        hotWordView?.requestHotWords(roomId, anchorId, object : OutlayHotWordView.OutlayHotWordRequestListener {
            override fun onHotWordsLoaded() {
                // The load may finish after the activity has started finishing, and then no tip is
                // added.
                if (activity.isFinishing) return
                val manager = popupManager ?: return
                val view = hotWordView ?: return
                // The tip is added only when the popup manager allows the hot-words key with these
                // arguments.
                if (!manager.checkCanShow(
                        WatchRoomPopupManager.getHotWordsKeyPrefix(),
                        true,
                        3,
                        true
                    )
                ) {
                    return
                }
                manager.addTip(WatchHotWordsPopupTips(view))
            }
        })
    }

    companion object {
        /**
         * The fragment is given an empty argument bundle.
         */
        fun create(): OutlayHotWordFragment {
            val args = Bundle()
            val fragment = OutlayHotWordFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * The nearest ancestor fragment that implements Listener is returned. For a grandchild
         * whose grandparent is the Listener, that is the grandparent. If no ancestor implements
         * it, the activity is used when it does.
         */
        private fun findListener(fragment: Fragment): Listener? {
            var current: Fragment? = fragment.parentFragment
            while (current != null && current !is Listener) {
                current = current.parentFragment
            }
            return (current as? Listener) ?: (fragment.activity as? Listener)
        }

        /**
         * The lookup mirrors findListener, but for NobleInvisibleHelper.InvisibleCallBack, and
         * returns null when neither an ancestor nor the activity implements it.
         */
        private fun findInvisibleCallback(fragment: Fragment): NobleInvisibleHelper.InvisibleCallBack? {
            var current: Fragment? = fragment.parentFragment
            while (current != null && current !is NobleInvisibleHelper.InvisibleCallBack) {
                current = current.parentFragment
            }
            return (current as? NobleInvisibleHelper.InvisibleCallBack)
                ?: (fragment.activity as? NobleInvisibleHelper.InvisibleCallBack)
        }
    }
}
