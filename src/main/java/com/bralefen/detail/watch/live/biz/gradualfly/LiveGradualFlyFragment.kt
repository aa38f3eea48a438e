/*
 * Shows two stacked GradualFlyView lanes in a vertical LinearLayout and feeds chat messages to
 * them through one GradualFlyManager. onCreateView builds both lanes and then wraps them in the
 * manager. onFlyMsg drops gift messages, showChatMsg posts the rest onto the first lane's queue,
 * and dispatchChatMsg hands them to the manager. onDestroyView resets the manager and releases all
 * three references, so the next onCreateView starts over.
 */
package com.bralefen.detail.watch.live.biz.gradualfly

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bralefen.base.BaseFragment
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatMsg
import com.bralefen.detail.gradualfly.GradualFlyManager
import com.bralefen.detail.gradualfly.GradualFlyView

class LiveGradualFlyFragment : BaseFragment() {

    private var firstFlyView: GradualFlyView? = null

    private var secondFlyView: GradualFlyView? = null

    /**
     * Each lane has height 0 and weight 1, so the two lanes split the container's height equally.
     * Clipping is off so items can draw past the lane bounds, and each lane shows at most 5 items.
     */
    private fun createFlyView(): GradualFlyView {
        return GradualFlyView(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
            )
            clipChildren = false
            clipToPadding = false
            setMaxVisibleItems(5)
        }
    }

    private var flyManager: GradualFlyManager? = null

    /**
     * Builds the manager at most once per view. Both lanes must already be assigned, so this runs
     * only after onCreateView creates them; otherwise requireNotNull throws.
     */
    private fun ensureFlyManager() {
        if (flyManager == null) {
            val safeFirstFlyView = requireNotNull(firstFlyView)
            val safeSecondFlyView = requireNotNull(secondFlyView)
            // Both lanes get the same tag before being handed to the manager.
            safeFirstFlyView.tag = "namal"
            safeSecondFlyView.tag = "namal"
            flyManager = GradualFlyManager(
                listOf(
                    safeFirstFlyView,
                    safeSecondFlyView
                )
            )
        }
    }

    private fun dispatchChatMsg(chatMsg: BaseChatText) {
        flyManager?.addChatMessage(chatMsg as ChatMsg)
    }

    /**
     * Posting defers the hand-off to the first lane's message queue. After onDestroyView the lane
     * and manager are null, so the message is silently dropped.
     */
    private fun showChatMsg(chatMsgBean: BaseChatText?) {
        if (chatMsgBean == null) return
        when (chatMsgBean) {
            is com.bralefen.bean.chat.ChatMsg -> firstFlyView?.post {
                dispatchChatMsg(chatMsgBean)
            }
            else -> {
            }
        }
    }

    fun onFlyMsg(flyMsg: ChatMsg?) {
        if (flyMsg == null) return
        // Only plain chat passes: a message with giftLevel 2, or with giftComment 1, is ignored.
        if (flyMsg.giftLevel <= 0 && flyMsg.giftComment <= 0) {
            showChatMsg(flyMsg)
        }
    }

    fun clear() {
        flyManager?.clearPendingItems()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        firstFlyView = createFlyView()
        secondFlyView = createFlyView()
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            clipChildren = false
            clipToPadding = false
            // The second lane is added first, so it sits above the first lane.
            addView(requireNotNull(secondFlyView))
            addView(requireNotNull(firstFlyView))
        }.also {
            ensureFlyManager()
        }
    }

    /**
     * Pending items are cleared and the manager is reset before the references are dropped, so
     * queued work does not keep running against the destroyed views.
     */
    override fun onDestroyView() {
        flyManager?.clearPendingItems()
        flyManager?.resetAll()
        flyManager = null
        firstFlyView = null
        secondFlyView = null
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): LiveGradualFlyFragment {
            val args = Bundle()
            val fragment = LiveGradualFlyFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
