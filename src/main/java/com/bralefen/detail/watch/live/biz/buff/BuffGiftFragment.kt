/*
 * Hosts a price-buff gift view and links the shared BuffGiftManager to a parent Listener.
 * onViewCreated sets up the manager with the view, the activity, the author id and the proom flag.
 * It then installs a callback that writes BuffInfoWrapper snapshots into buffInfoState. A
 * coroutine collects that state and passes each value to the listener's onBuffInfoChanged. Callers
 * push server data through dispatchBuffPrice, which sends new buff prices to onNewBuff and
 * incoming gifts, after an author check, to acceptBuffGift.
 */
package com.bralefen.detail.watch.live.biz.buff

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.engine.logfile.LogManagerLite
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.fly.FlyManager
import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.gift.anim.EffectAnimCallback
import com.bralefen.immerse.PaddingWindowInsets
import com.bralefen.lashou.view.buff.BuffGiftManager
import com.bralefen.lashou.view.buff.ChatBuffBean
import com.bralefen.lashou.view.buff.PriceBuffGiftView
import com.bralefen.tangramhot.api.TangramHotServices
import com.prinono.zego.bean.HostSyncPullBean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BuffGiftFragment : BaseFragment() {

    /**
     * Obtained from getInstance rather than created here. onViewCreated reconfigures it and
     * onDestroy calls destroy on it.
     */
    private val buffGiftManager = BuffGiftManager.getInstance()
    /**
     * Falls back to true when arguments or the key are missing. The value is passed as showIcon to
     * every onNewBuff call.
     */
    val showIcon by lazy { readShowIcon(this) }
    val authorId by lazy { readAuthorId(this) }

    /**
     * Looked up on first access and cached, including a null result, so a Listener that appears in
     * the hierarchy later is never seen.
     */
    val listener: Listener? by lazy {
        findListener(this)
    }
    /**
     * Null means no buff is shown. StateFlow skips values equal to the current one, so the
     * listener hears only real changes.
     */
    val buffInfoState = MutableStateFlow<BuffInfoWrapper?>(null)

    companion object {
        // These keys must match the ones read back by readShowIcon and readAuthorId.
        fun newInstance(showIcon: Boolean, authorId: String) =
            BuffGiftFragment().apply {
                arguments = Bundle().also {
                    it.putBoolean("key_show_icon", showIcon)
                    it.putString("key_author_id", authorId)
                }
            }

        private fun readAuthorId(frag: BuffGiftFragment) = frag.arguments?.getString("key_author_id", "") ?: ""

        private fun readShowIcon(frag: BuffGiftFragment) = frag.arguments?.getBoolean("key_show_icon", true) ?: true

        // Nearest parent fragment implementing Listener, else the activity if it does.
        private fun findListener(frag: BuffGiftFragment): Listener? {
            var p = frag.parentFragment
            while (p != null && p !is Listener) {
                p = p.parentFragment
            }
            return p as? Listener ?: (frag.activity as? Listener)
        }

    }

    /**
     * Implemented by an enclosing fragment or by the activity, as resolved in findListener.
     */
    interface Listener {

        fun isProom(): Boolean

        fun getAuthorId(): String?

        fun onBuffGift(gift: ChatGift)

        fun onBuffInfoChanged(buffInfo: BuffInfoWrapper?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_buff_gift_view, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        buffGiftManager.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.setOnApplyWindowInsetsListener(view, PaddingWindowInsets())
        val buffGiftView = view.findViewById<PriceBuffGiftView>(R.id.buff_gift_view)
        // With no listener this evaluates to false, so the manager runs in non-proom mode.
        buffGiftManager.setProom(listener?.isProom() == true)
        buffGiftManager.attachView(buffGiftView)
        buffGiftManager.setActivity(requireActivity())
        buffGiftManager.setAuthorId(authorId)
        buffGiftManager.setOnBuffGiftListener(object : BuffGiftManager.OnBuffGiftListener {
            override fun onBuffStart() {
            }

            override fun hideBuff() {
                // Setting the state to null tells the listener, through the collector, that the
                // buff has ended.
                buffInfoState.update { null }
            }

            override fun showBuff(
                chatGift: ChatBuffBean?,
                buffIcon: String?,
                effectModel: GiftEffectModel?,
                effectAnimCallback: EffectAnimCallback?
            ) {
                // The update runs only while a view lifecycle owner exists. After the view is
                // destroyed the owner is null and the new buff is dropped.
                viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch {
                    buffInfoState.update {
                        BuffInfoWrapper(
                            chatGift,
                            buffIcon.orEmpty(),
                            effectModel
                        )
                    }
                }
            }

            override fun isInterceptBuff(): Boolean {
                return false
            }

            override fun getFlyManager(): FlyManager {
                return FlyManager(emptyList(), false)
            }

            override fun updateBuffIcon(buffIcon: String?) {
                // copy applies only when a buff is already present. Icon or countdown updates that
                // arrive before showBuff leave the state null.
                buffInfoState.update { it?.copy(buffIcon = buffIcon.orEmpty()) }
            }

            override fun updateCountDown(countDownText: String?) {
                buffInfoState.update { it?.copy(countDownText = countDownText.orEmpty()) }

            }
        })
        // A new collector starts for each created view on that view's scope. It is cancelled along
        // with the old view.
        launchBuffChangedCollector(viewLifecycleOwner.lifecycleScope)

    }

    private fun launchBuffChangedCollector(scope: LifecycleCoroutineScope) =
        scope.launch {
            // Collection runs while the fragment is at least CREATED. Each restart re-reads the
            // StateFlow, so the listener gets the current value at once.
            this@BuffGiftFragment.repeatOnLifecycle(Lifecycle.State.CREATED) {
                buffInfoState.collect {
                    listener?.onBuffInfoChanged(it)
                }
            }
        }

    /**
     * None carries nothing and is ignored.
     */
    fun dispatchBuffPrice(buffPrice: SealedBuffPrice) {
        when (buffPrice) {
            is SealedBuffPrice.None -> {

            }
            is SealedBuffPrice.BuffPriceWrapper -> handleNewBuff(buffPrice.price)
            is SealedBuffPrice.BuffPriceGiftWrapper -> processBuffGift(buffPrice.gift)
        }
    }

    private fun processBuffGift(gift: ChatGift) {
        // The id comes from the listener, not from the authorId argument. It is empty when the
        // listener or its id is missing.
        val authorId = listener?.getAuthorId() ?: ""
        if (buffGiftManager != null && gift.shouldApplyBuff(authorId)) {
            // The listener is told about the gift only when the manager accepts it.
            if (buffGiftManager.acceptBuffGift(gift)) {
                LogManagerLite.getInstance().log("BuffGiftFragment", "process BuffGift,giftId:" + gift.giftId)
                listener?.onBuffGift(gift)
            }
        }
    }

    private fun handleNewBuff(bean: HostSyncPullBean.BuffPrice) {
        // Server time in seconds, falling back to local time when unknown.
        val serverTimeSeconds =
            TangramHotServices.getInstance().getServerTimeSeconds().takeIf { it > 0 } ?: (System.currentTimeMillis() / 1000)
        // When the server time is not positive, local millis are divided by 1000 with integer
        // division, for example 5,000,999 ms gives 5,000 seconds.
        buffGiftManager.onNewBuff(bean, serverTimeSeconds, showIcon)
    }
}
