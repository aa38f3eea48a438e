/*
 * Hosts a draggable guard pendant in a live-watch screen and passes events between the pendant
 * view, a GuardManager and the fragments or activity around it. Each host interface is found by
 * walking up the parent fragment chain, with the activity as the fallback. onViewCreated builds a
 * fresh GuardManager on the drag layout. collectData then starts two coroutines: one turns
 * link-room sync values into a plugin shown on the pendant, and the other hides and resets the
 * guard when visibility changes. Gift sends and virtual-fight callbacks come in through public
 * methods and go to the same manager, which is destroyed in onDestroy.
 */
package com.bralefen.detail.watch.live.biz.guard

import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.lifecycleScope
import com.engine.utils.JSONUtils
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.watch.live.biz.CommonCallBack
import com.bralefen.detail.watch.live.biz.GuardVisibilityController
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.guard.GuardManager
import com.bralefen.guard.model.GuardAdapterBean
import com.bralefen.guard.model.GuardH5SetFightStatusBusBean
import com.bralefen.guard.model.GuardH5ShowFightDialogBusBean
import com.bralefen.user.UserUtilsLite
import com.bralefen.views.DragFrameLayout
import com.bralefen.views.live.GuardPendantView
import com.bralefen.virtualimage.view.VirtualImageTextureView
import com.bralefen.tangramhot.api.TangramHotServices
import com.prinono.zego.SyncValue
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class GuardPendantFragment : BaseFragment(), HasDefaultViewModelProviderFactory,
    GuardManager.OnGuardManagerListener {


    /**
     * Resolved once, on first access: the nearest ancestor fragment that implements
     * LiveFeedContainer, else the activity if it does, else null. The result is cached, so the
     * host chain must already be in place when this is first read.
     */
    private val liveFeedContainer by lazy {
        var ps: Fragment? = parentFragment
        while (ps != null && ps !is LiveFeedContainer) {
            ps = ps.parentFragment
        }
        (ps as? LiveFeedContainer) ?: (activity as? LiveFeedContainer)
    }

    /**
     * Same lookup for CommonCallBack. It supplies profile opening, the request id, the watch time
     * and the room event for battle gifts.
     */
    private val commonCallBack by lazy {
        var ps: Fragment? = parentFragment
        while (ps != null && ps !is CommonCallBack) {
            ps = ps.parentFragment
        }
        (ps as? CommonCallBack) ?: (activity as? CommonCallBack)
    }

    /**
     * Same lookup for the drag listener. When no host implements it, drag notifications are
     * silently dropped.
     */
    private val dragListener by lazy {
        var dragInterface = parentFragment
        while (dragInterface != null && dragInterface !is DragLayoutTouchListener) {
            dragInterface = dragInterface.parentFragment
        }
        (dragInterface as? DragLayoutTouchListener) ?: (activity as? DragLayoutTouchListener)
    }

    /**
     * Unlike the other lookups, this yields the holder's link-room object, not the interface
     * itself. It is null when neither an ancestor nor the activity implements GetLinkRoomHolder.
     */
    private val linkRoomHolder by lazy {
        var ps: Fragment? = parentFragment
        var holder: GetLinkRoomHolder? = null
        while (ps != null) {
            if (ps is GetLinkRoomHolder) {
                holder = ps
                break
            } else {
                ps = ps.parentFragment
            }
        }
        if (holder == null && activity is GetLinkRoomHolder) {
            holder = activity as GetLinkRoomHolder
        }
        holder?.getLinkRoomHolder()
    }

    /**
     * Null when no LiveFeedContainer was found. The live id and author uid passed to the manager
     * are then null too.
     */
    private val liveFeed by lazy { liveFeedContainer?.getLiveFeed() }

    private val author by lazy { liveFeed?.author }

    companion object {
        /**
         * Takes no arguments, because all context comes from the host lookups above.
         */
        fun create3(): GuardPendantFragment {
            val fragment = GuardPendantFragment()
            return fragment
        }
    }

    //守护挂件点击回调
    private val clickListener = object : GuardPendantView.GuardOnClickListener {

        // A missing uid becomes an empty string before the profile is opened.
        override fun onAuthorClick(authorBean: AuchorBean, authorId: String?) {
            commonCallBack?.openUserProfile(
                authorBean.uid ?: "",
                "",
                authorBean.nickname,
                "",
                authorBean
            )
        }

        override fun onEndTime(endTime: String?) {
            guardManager?.updateEndTime(endTime)
        }

        override fun onPngResult(
            array: VirtualImageTextureView.PngVirtualArray,
            endTime: Long,
            success: Boolean
        ) {
            guardManager?.handlePngResult(array, endTime, success)
        }

        override fun onGuardClick(
            array: VirtualImageTextureView.PngVirtualArray,
            endTime: Long,
            guardAdapterBean: GuardAdapterBean?
        ) {
            guardManager?.handleGuardClick(false, array, endTime, guardAdapterBean, null, 0)
        }

        override fun onOccupy(uid: String?, liveId: String?, authorId: String?) {
            guardManager?.occupyGuard(uid, liveId, authorId)
        }

        override fun onShowChanged(isShow: Boolean) {
            guardManager?.onShowChanged(isShow)
        }

    }

    //通知外层拖动状态
    private fun dragLayoutTouch(isDragging: Boolean) {
        dragListener?.dragLayoutTouch(isDragging)
    }

    private fun initView(view: View) {
        val dragLayout = view.findViewById<DragFrameLayout>(R.id.guard_drag_layout)
        // Forwards every drag-state change upward so an outer container can react to the drag.
        dragLayout.setDragTouchListener(::dragLayoutTouch)
        // A retained fragment can get onViewCreated again with a new view, so any earlier manager
        // is destroyed before it is replaced.
        guardManager?.destroy()
        // The manager is tied to the activity and to this view's drag layout, and is then seeded
        // with the live id, author uid and tjdot.
        guardManager = GuardManager(requireActivity(), dragLayout)
        guardManager?.setOnGuardManagerListener(this)
        guardManager?.setLiveId(liveFeed?.relateid)
        guardManager?.setAuthorId(author?.uid)
        guardManager?.setTjdot(liveFeed?.tjdot)
    }

    private fun collectData() {
        // Runs in the fragment's lifecycleScope, not the view's, so it lives until the fragment is
        // destroyed. It waits 1000 ms before subscribing.
        lifecycleScope.launch {
            //有一个延迟过程
            delay(1000)
            // Null emissions are skipped. Each non-null value is dispatched with the current
            // server time in seconds, which onGuardSync uses as its reference clock.
            linkRoomHolder?.syncValue?.collect { value ->
                if (value == null) {
                    return@collect
                }
                linkRoomHolder?.syncValue?.value.also {
                    StringBuilder().append("guardState       syncFlow = ").append(it)
                }
                //准备好后，直接从这里分发一个
                onGuardSync(value, TangramHotServices.getInstance().getServerTimeSeconds())
            }
        }
        // Runs in the view lifecycle scope, so it is cancelled when the view is destroyed. The
        // controller is looked up once, when the coroutine starts.
        viewLifecycleOwner.lifecycleScope.launch {
            var ps: Fragment? = parentFragment
            var holder: GuardVisibilityController? = null
            while (ps != null) {
                if (ps is GuardVisibilityController) {
                    holder = ps
                    break
                } else {
                    ps = ps.parentFragment
                }
            }
            if (holder == null && activity is GuardVisibilityController) {
                holder = activity as GuardVisibilityController
            }
            // Null states are dropped. True hides the guard and also resets it, while false only
            // unhides it.
            holder?.getGuardVisibilityState()?.filterNotNull()?.collect {
                setHidden(it)
                if (it) {
                    resetGuard()
                }
            }
        }

    }

    /**
     * Stays null until initView runs, and every public method below is a no-op until then.
     */
    private var guardManager: GuardManager? = null

    fun resetGuard() {
        guardManager?.reset()
    }

    fun stopGuard() {
        guardManager?.stop()
    }

    fun setHidden(hidden: Boolean) {
        guardManager?.setHidden(hidden)
    }

    fun updatePkProgress(progress: PKActionItem.PKProgress?) {
        guardManager?.updatePkProgress(progress)
    }

    fun updateContent(uid: String?, text: String?) {
        guardManager?.updateContent(uid, text)
    }

    /**
     * Falls back to an empty string when no CommonCallBack host exists.
     */
    override fun getRequestId(): String =  commonCallBack?.getRequestId() ?: ""


    /**
     * Falls back to 0 when no CommonCallBack host exists.
     */
    override fun getWatchTime(): Long = commonCallBack?.getWatchTime() ?: 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_guard_pendant, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The manager is released only when the fragment is destroyed, not when its view is, so it
        // outlives view teardown.
        guardManager?.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        collectData()
    }
    override fun onInvisibleCallBack() {

    }

    interface DragLayoutTouchListener {
        fun dragLayoutTouch(isDragging: Boolean)
    }


    //送礼物
    fun handleGiftSent(bean: GiftModel?, platform: Int) {
        // The gift is ignored when there is no manager yet or no gift.
        if (guardManager == null || bean == null) {
            return
        }
        // Battle gifts start a fight and occupy gifts claim the guard. Any other gift does
        // nothing.
        if (bean.isBattleGift()) { //对战礼物
            guardManager?.sendBattleGift(
                false,
                null,
                bean.position,
                bean.giftid,
                bean.giftname,
                commonCallBack?.getRoomCommonEvent(),
                platform
            )
        } else if (bean.isOccupyGift()) {
            // Claims the guard for the current user in this live room against this author.
            guardManager?.occupyGuard(UserUtilsLite.currentUid(), liveFeed?.relateid, author?.uid)

        }
    }

    //处理虚拟对战礼物回调
    fun handleVirtualFight(chatBean: ChatGift, state: Int, success: Boolean) {
        // The manager hears every state first, including values with no branch below.
        guardManager?.onVirtualFightState(state, success)
        when (state) {
            0 -> {
                // The countdown starts only on the sender's own client, matched by either the
                // current uid or the display uid.
                if (TextUtils.equals(
                        chatBean.mGiftBean.relativeInfo.virtualFight.plugin.senderUid,
                        UserUtilsLite.currentUid()
                    ) || TextUtils.equals(
                        chatBean.mGiftBean.relativeInfo.virtualFight.plugin.senderUid,
                        UserUtilsLite.getDisplayUid()
                    )
                ) {
                    guardManager?.startFightCountdown(chatBean.mGiftBean.relativeInfo.virtualFight.duration)
                }
            }
            // State 1 clears the PK progress, shows the resulting plugin with the fourth argument
            // true, and shows the result message only to the sender.
            1 -> {
                updatePkProgress(null)
                guardManager?.enableGuard(true)
                guardManager?.showPlugin(
                    false,
                    chatBean.mGiftBean.relativeInfo.virtualFight.plugin,
                    author?.uid,
                    true,
                    clickListener
                )
                if (TextUtils.equals(
                        chatBean.mGiftBean.relativeInfo.virtualFight.plugin.senderUid,
                        UserUtilsLite.currentUid()
                    ) || TextUtils.equals(
                        chatBean.mGiftBean.relativeInfo.virtualFight.plugin.senderUid,
                        UserUtilsLite.getDisplayUid()
                    )
                ) {
                    guardManager?.showResultMessage(chatBean.mGiftBean.relativeInfo.virtualFight.resultMsg)
                }
            }
            2 -> {
                // State 2 redisplays the prior plugin and does nothing when there is none.
                if (chatBean.mGiftBean.relativeInfo.virtualFight.prePlugin == null) {
                    return
                }
                guardManager?.enableGuard(true)
                guardManager?.showPlugin(
                    false,
                    chatBean.mGiftBean.relativeInfo.virtualFight.prePlugin,
                    author?.uid,
                    false,
                    clickListener
                )
            }
        }
    }

    fun setFightStatus(bean: GuardH5SetFightStatusBusBean) {
        guardManager?.setFightStatus(bean)
    }

    fun showFightDialog(bean: GuardH5ShowFightDialogBusBean) {
        guardManager?.showFightDialog(bean)
    }

    fun onGuardSync(guardValue: SyncValue, syncTime: Long) {
        // Only sync values that match the current live id are applied. Values for other rooms are
        // ignored.
        if (guardValue.sameSync(liveFeed?.relateid)) {
            // A bean that is already a Plugin is used directly. Otherwise the string form of the
            // raw data is parsed, and null from either path ends the call.
            val plugin =
                guardValue.bean as? VirtualPKInfo.Plugin ?: JSONUtils.fromJson<VirtualPKInfo.Plugin>(
                    VirtualPKInfo.Plugin::class.java,
                    guardValue.data.toString()
                )
            if (plugin == null) {
                return
            }
            plugin.time = syncTime
            // Turns the server end time into an elapsedRealtime deadline, which wall-clock changes
            // do not shift. For example, endTime 1000 and syncTime 940 give 60 × 1000 = 60000 ms
            // after now. An end time already in the past gives a deadline behind the current
            // elapsedRealtime.
            plugin.guardEndTime =
                (plugin.endTime - plugin.time) * 1000 + SystemClock.elapsedRealtime()
            val expedition = plugin.expedition
            if (expedition != null) {
                expedition.numList?.forEach {
                    // Each invade entry is converted the same way. With syncTime 940, an entry at
                    // time 970 gets a local time 30000 ms ahead.
                    it.localInvadeTime = (it.time - plugin.time) * 1000 + SystemClock.elapsedRealtime()
                }
            }
            // The guard is enabled before the plugin is shown, with the fourth argument false, as
            // in the prePlugin path.
            guardManager?.enableGuard(true)
            guardManager?.showPlugin(
                false,
                plugin,
                author?.uid,
                false,
                clickListener
            )
        }
    }
}
