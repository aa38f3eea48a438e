/*
 * Shows one prize chat and removes itself when the chat's duration runs out, the close button is
 * pressed, or an orientation change leaves the chat unable to show. The chat comes in through the
 * arguments and is stored in LivePrizeViewModel. Each LiveData emission refreshes the view and
 * restarts the countdown, and updateChat swaps the chat only for one with a higher weight. The
 * timer and the orientation collection both run on the view lifecycle scope.
 */
package com.bralefen.detail.watch.live.biz.prize

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.bralefen.base.BaseFragment
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.detail.watch.live.ScreenLandLisenter
import com.bralefen.detail.watch.live.biz.prize.event.LivePrizeCloseEvent
import com.bralefen.live.view.OnChat412ClickListener
import com.bralefen.live.view.ZhongjiangChat412View
import com.bralefen.manager.EventBusManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LivePrizeFragment : BaseFragment() {
    private var chatView: ZhongjiangChat412View? = null
    private var countdownJob: Job? = null
    private val viewModel: LivePrizeViewModel by viewModels()
    /**
     * Resolved once, on first use in onViewCreated: the nearest ancestor fragment implementing
     * ScreenLandLisenter is used, otherwise the activity, otherwise null.
     */
    private val screenListener: ScreenLandLisenter? by lazy {
        findScreenListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments must be set, as newInstance does, or requireArguments throws; a missing parcel
        // yields null, which the observer turns into an immediate close.
        val chatInfo = BundleCompat.getParcelable(
            requireArguments(),
            KEY_CHAT_INFO,
            ChatZhongJiangChat::class.java
        )
        viewModel.setChat(chatInfo)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        chatView = ZhongjiangChat412View(requireContext()).also {
            it.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return chatView!!
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The countdown job belongs to the view lifecycle, so it is cancelled here along with the
        // view reference.
        cancelCountdown()
        chatView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getChatData().observe(viewLifecycleOwner) {
            if (it != null) {
                chatView?.also { chatView ->
                    chatView.setChat(it)
                }
                // Duration is in seconds: a duration of 5 gives 5000 ms, and each new emission
                // restarts the timer from the full duration.
                startCountdown(it.duration * 1000L)
            } else {
                closeFragment()
            }
        }

        // 横竖屏切换后，不能在当前方向展示的中奖提示直接关闭
        viewLifecycleOwner.lifecycleScope.launch {
            // If there is no listener, or it returns no flow, orientation changes are not watched.
            val listener = screenListener ?: return@launch
            listener.getScreenLandState()?.collect {
                val chat = viewModel.getChatData().value ?: return@collect
                if (!chat.canShowLandChat(it)) {
                    closeFragment()
                }
            }
        }
        chatView?.setClickListener(object : OnChat412ClickListener {
            override fun onClose() {
                cancelCountdown()
                closeFragment()
            }
        })
    }

    private fun findScreenListener(): ScreenLandLisenter? {
        var parent = parentFragment
        while (parent != null && parent !is ScreenLandLisenter) {
            parent = parent.parentFragment
        }
        return parent as? ScreenLandLisenter ?: activity as? ScreenLandLisenter
    }

    fun startCountdown(time: Long) {
        // Cancelling first keeps only one pending close when a higher-weight chat replaces the
        // current one.
        countdownJob?.cancel()
        countdownJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(time)
            notifyCountdownFinished()
        }
    }

    // 取消倒计时
    fun cancelCountdown() {
        countdownJob?.cancel()
        countdownJob = null
    }

    fun updateChat(newInfo: ChatZhongJiangChat) {
        viewModel.updateIfHigherWeight(newInfo)
    }

    private fun notifyCountdownFinished() {
        closeFragment()
    }

    /**
     * 关闭当前Fragment
     */
    fun closeFragment() {
        // commitAllowingStateLoss lets the removal go through even after the host's state is
        // saved, such as when the timer fires late; the posted event tells EventBus subscribers
        // that the prompt closed.
        parentFragmentManager
            .beginTransaction()
            .remove(this)
            .commitAllowingStateLoss()
        EventBusManager.getInstance().getEventBus().post(LivePrizeCloseEvent(true))
    }

    /**
     * 删除当前Fragment，不处理数据
     */
    fun removeFragment() {
        // Performs the same removal as closeFragment but posts no LivePrizeCloseEvent.
        parentFragmentManager
            .beginTransaction()
            .remove(this)
            .commitAllowingStateLoss()
    }

    companion object {
        private const val KEY_CHAT_INFO = "key_chat_info"

        fun newInstance(chat: ChatZhongJiangChat) = LivePrizeFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_CHAT_INFO, chat)
            }
        }
    }
}
