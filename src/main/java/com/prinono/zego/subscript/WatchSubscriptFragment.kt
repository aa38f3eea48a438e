/*
 * Shows a watch room's activity subscripts and routes outside events to them. The fragment owns a
 * WatchSubscriptViewModel built from its arguments. It watches the model's expand and visible
 * states to swap an expanded or folded child into its own FrameLayout and to show or hide itself.
 * Red packet callbacks, EventBus 413 pushes, host chat beans and sync data either change the model
 * or go straight to the expanded child's ActivitySubscriptView. That view exists only after an
 * expand emission has committed an ExpandSubscriptFragment, so direct view calls made before then,
 * or while folded, are dropped.
 */
package com.prinono.zego.subscript

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.bralefen.R
import com.bralefen.XpackConfig
import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatActivityIcon
import com.bralefen.bean.wallet.WorldRedPacketItemBean
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.viewModelHost
import com.bralefen.lashou.LashouSubscriptManager
import com.bralefen.lashou.bean.LashouActivityBean
import com.bralefen.lashou.bean.LashouPushActivityBean
import com.bralefen.lashou.bean.LiveCustomActivityBean
import com.bralefen.lashou.view.ActivitySubscriptView
import com.bralefen.lashou.view.ActivitySubscriptViewPager
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.manager.EventBusManager
import com.bralefen.push.PushChatMessageBean
import com.bralefen.push.bean.BasePushMessage
import com.prinono.zego.MultiSyncData
import com.prinono.zego.RedPacketSubscriptCallback
import com.prinono.zego.SyncValue
import com.prinono.zego.WatchSubscriptControl

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException

/**
 * Implementing HasDefaultViewModelProviderFactory makes the viewModels() delegate build the model
 * through the factory below.
 */
class WatchSubscriptFragment : Fragment(), HasDefaultViewModelProviderFactory {

    companion object {
        private const val TAG = "WatchSubscriptFragment"

        private const val KEY_RELATE_ID = "key_relate_id"
        private const val KEY_ANCHOR_ID = "key_anchor_id"
        private const val KEY_ROOM_ID = "key_room_id"
        private const val EXPAND_FRAGMENT_TAG = "expand_subscript_fragment"
        private const val FOLD_FRAGMENT_TAG = "fold_subscript_fragment"

        /**
         * @param anchorId 主播ID
         * @param roomId 房间ID
         * @param enableFold 是否启用收起展开按钮
         */
        @JvmStatic
        fun newInstance(
            anchorId: String,
            relateId: String,
            roomId: String,
            enableFold: Boolean = true
        ): WatchSubscriptFragment {
            // The fold flag goes under a literal key that only the enableFold delegate reads back,
            // so both spellings must stay identical.
            val args = Bundle()
            args.putString(KEY_ANCHOR_ID, anchorId)
            args.putString(KEY_RELATE_ID, relateId)
            args.putString(KEY_ROOM_ID, roomId)
            args.putBoolean("key_enable_fold", enableFold)

            return WatchSubscriptFragment().apply {
                arguments = args
            }
        }

        /** The room page's form: the room is its own relate id, and a private room's subscripts stay unfolded. */
        @JvmStatic
        fun newInstance(anchorId: String, relateId: String, isPrivate: Boolean): WatchSubscriptFragment =
            newInstance(anchorId, relateId, relateId, !isPrivate)
    }

    /**
     * 宿主（父 Fragment 或 Activity）实现此接口，以接收角标展开状态的回调，
     * 并提供控制角标可见与展开的状态
     */
    interface WatchSubscriptExpandListener : ActivitySubscriptViewPager.onRedPacketClickListener {
        /**
         * 展开状态发生变化时回调
         * @param expand 是否展开
         */
        fun onExpandStateChanged(expand: Boolean)

        /**
         * 返回活动状态，为 true 时隐藏角标
         */
        fun getActivityState(): StateFlow<Boolean>?

        /**
         * 返回直播跳舞状态，为 true 时收起角标
         */
        fun getLiveDanceState(): StateFlow<Boolean>?
    }

    /**
     * Created on first access through defaultViewModelProviderFactory, so arguments must already
     * hold all three ids.
     */
    val vm by viewModels<WatchSubscriptViewModel>()
    /**
     * Walks up to the nearest ancestor fragment implementing the listener, then falls back to the
     * activity, or null if neither does; lazy, so the first lookup is kept for the fragment's
     * life.
     */
    private val expandListener by lazy {
        var parent = parentFragment
        while (parent != null) {
            if (parent is WatchSubscriptExpandListener) {
                break
            }
            parent = parent.parentFragment
        }
        (parent as? WatchSubscriptExpandListener) ?: activity as? WatchSubscriptExpandListener
    }

    /**
     * The same id marks the FrameLayout from onCreateView and is the target of every child
     * transaction, which is how expandFragment finds the current child.
     */
    private val containerId = R.id.D
    private val enableFold by lazy {
        requireArguments().getBoolean("key_enable_fold")
    }

    /**
     * Null while the folded child fills the container or before the first transaction has run.
     */
    private val expandFragment: ExpandSubscriptFragment?
        get() = childFragmentManager.findFragmentById(containerId) as? ExpandSubscriptFragment

    private val subscriptView: ActivitySubscriptView?
        get() = expandFragment?.mSubscriptView

    /**
     * Events that change red packet state go through the model, while countdown text and skin are
     * pushed directly onto the expanded view and are lost when it is absent.
     */
    public val redPacketCallback: RedPacketSubscriptCallback =
        object : RedPacketSubscriptCallback {

            override fun onFetchLiveShareRedPacket(
                renqiRedPacketInfo: RenqiRedPacketInfo,
                isHost: Boolean,
                isStart: Boolean
            ) {
                vm.onFetchLiveShareRedPacket(renqiRedPacketInfo, isHost, isStart)
            }

            override fun updateWorldRedPacket(
                worldRedPacket: WorldRedPacketItemBean?,
                relateId: String?
            ) {
                // A null packet means the world red packet is gone, so it is hidden rather than
                // updated.
                if (worldRedPacket != null) {
                    vm.showOrUpdateWorldRedPacket(worldRedPacket)
                } else {
                    vm.hideWorldRedPacket()
                }
            }

            override fun onLiveShareRedPacketEnd() {
                vm.onLiveShareRedPacketEnd()
            }

            override fun updateRenqiRedPacketStatus(status: Int) {
                vm.updateRenqiRedPacketStatus(status)
            }

            override fun setRenqiRedPacketTime(time: Long) {
                expandFragment?.mSubscriptView?.setRenqiRedPacketTime(time)
            }

            override fun setWorldRedPacketTime(time: String?) {
                expandFragment?.mSubscriptView?.setWorldRedPacketTime(time)
            }

            override fun configWorldRedPacketSkin(itemBean: WorldRedPacketItemBean?) {
                // The skin is applied only to a packet of the current room: with vm.relateId "a",
                // an item whose feedid is "b" is ignored, which also filters stale items after
                // reset changes relateId.
                if (itemBean?.feedid == vm.relateId) {
                    expandFragment?.mSubscriptView?.configWorldRedPacketSkin(itemBean)
                }
            }
        }

    /**
     * 根据宿主的活动状态切换角标的可见状态
     */
    private fun handleActivityState() {
        // StateFlow.collect never returns, so the elvis return is only reached when there is no
        // listener or the listener gives no flow.
        repeatOnResumed(Lifecycle.State.CREATED) {
            expandListener?.getActivityState()?.collect {
                it?.let {
                    // A true activity state hides the subscripts.
                    watchSubscriptControl.setVisibility(!it)
                }
            } ?: return@repeatOnResumed
        }
    }

    private fun handleLiveDanceState() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            expandListener?.getLiveDanceState()?.collect {
                // Emissions that arrive while detached from an activity are skipped.
                if (activity == null) {
                    return@collect
                }

                // Dancing folds the subscripts and, once dancing ends, expands them again.
                vm.toggleExpand(!it)

            } ?: return@repeatOnResumed
        }
    }

    /**
     * Every emission puts a fresh child into the container, so the expanded view and anything set
     * on it are rebuilt on each unfold.
     */
    private fun toggleExpandFragment(expand: Boolean) {
        val fragment = if (expand) ExpandSubscriptFragment.newInstance(enableFold)
        else FoldSubscriptFragment.newInstance()

        val tag = if (expand) EXPAND_FRAGMENT_TAG else FOLD_FRAGMENT_TAG
        // Allowing state loss lets an emission after onSaveInstanceState commit without throwing,
        // at the cost of the swap not surviving restoration.
        childFragmentManager.beginTransaction()
            .replace(containerId, fragment, tag)
            .commitAllowingStateLoss()
    }

    /**
     * Dropped when no expanded view exists.
     */
    fun chat413(chat: ChatActivityIcon) {
        subscriptView?.handleChatActivityIcon(chat)
    }

    /**
     * The model's constructor takes relateId, roomId and then anchorId, which is not the order
     * newInstance stores them; the !! calls throw when any id is missing.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, WatchSubscriptViewModel::class.java) {
            requireArguments().run {
                val relateId = getString(KEY_RELATE_ID)!!
                val anchorId = getString(KEY_ANCHOR_ID)!!
                val roomId = getString(KEY_ROOM_ID)!!
                WatchSubscriptViewModel(relateId, roomId, anchorId, this@WatchSubscriptFragment.viewModelHost())
            }
        }

    fun checkForRenqiRedPacket(renqiRedPacketInfo: RenqiRedPacketInfo) {
        // Renqi packets checked here are always treated as belonging to a viewer, not the host.
        vm.onFetchLiveShareRedPacket(renqiRedPacketInfo, host = false, start = renqiRedPacketInfo.isStarted)
    }

    /**
     * @param time 同步时间
     * @param activityValueNew 接收到的活动参数
     */
    fun handleActivityNewSync(time: Long, activityValueNew: SyncValue?) {
        // On a JSONException the trace is printed and the model keeps its previous subscripts.
        try {
            val subscriptBean = LashouSubscriptManager.parseSubscriptBeans(time, activityValueNew)
            vm.onSyncPullSubscriptBeans(subscriptBean)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Config loading starts in onCreate, before any view exists, and the guard prevents a
        // second EventBus registration.
        vm.loadLiveConfig()
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FrameLayout(requireContext()).apply { id = containerId }
    }

    override fun onDestroy() {
        // The subscript view is released before super.onDestroy, while the child fragment can
        // still be found.
        subscriptView?.release()
        super.onDestroy()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: BasePushMessage?) {
        if (bean == null) {
            return
        }
        // Only push type 413 carried as a PushChatMessageBean becomes an activity icon; all other
        // pushes are ignored.
        if (bean.mType == 413 && bean is PushChatMessageBean) {
            chat413(
                ChatActivityIcon().apply {
                    this.type = 413
                    this.parseExtends(413, bean.chatJSONObject)
                }
            )
        }
    }

    /**
     * 用于操作宿主传进来的 activityView 的状态和逻辑等
     */
    val watchSubscriptControl = object : WatchSubscriptControl {
        // Dispatches on the chat type; unknown types and beans of an unexpected class are silently
        // ignored.
        override fun handleChateBean(chatBean: BaseChat?) {
            if (chatBean == null) return
            when (chatBean.type) {
                265 -> {
                    (chatBean as? LiveCustomActivityBean)?.let {
                        vm.onLiveCustomActivity(it)
                    }
                }
                270, 269 -> {
                    (chatBean as? LashouActivityBean)?.let {
                        vm.onLashouActivity(it)
                    }
                }
                413 -> {
                    // 处理413类型新的活动
                    (chatBean  as? ChatActivityIcon)?.let {
                        chat413(it)
                    }
                }
            }
        }

        override fun setVisibility(visible: Boolean) {
            vm.onVisibleChanged(visible)
        }

        override fun reset(relateId: String?, roomId: String?) {
            // A null relateId cancels the whole reset, roomId included; a null roomId becomes an
            // empty string before the config is loaded again for the new room.
            relateId ?: return
            vm.relateId = relateId
            vm.roomId = roomId.orEmpty()
            vm.loadLiveConfig()
        }

        override fun setLiveStateListener(liveStateListener: LiveStateListener?) {
            // Reaches the listener only if the expanded view exists at the moment of the call.
            subscriptView?.setLiveStateListener(liveStateListener)
        }

        override fun updatePushActivity(dataInner: LashouPushActivityBean?) {
            // Only Lashou push types 269 and 270 reach the model.
            when (dataInner?.mType) {
                269, 270 -> vm.onLashouPushActivity(dataInner)
            }
        }

        override fun syncWithRelateId(syncPullBean: MultiSyncData?, relateId: String?) {
            if (syncPullBean == null) return
            // Sync data is ignored entirely in the Xpack build.
            if (XpackConfig.isXpack()) return

            // 新版带样式活动图标同步
            val activityValueNew = syncPullBean.getSyncValue("activity_icon_new")
            // Applied only when the sync value belongs to the given relateId.
            if (activityValueNew?.sameSync(relateId) == true) {
                handleActivityNewSync(syncPullBean.time, activityValueNew)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host hears about the new expand state before the child swap is queued.
        viewLifecycleOwner.lifecycleScope.launch {
            vm.expandState.collect {
                expandListener?.onExpandStateChanged(it)
                toggleExpandFragment(it)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            vm.visibleState.collect {
                // GONE, not INVISIBLE, so a hidden fragment takes no layout space.
                view.visibility = if (it) View.VISIBLE else View.GONE
            }
        }

        // Same ancestor walk as expandListener but for LiveStateListener, repeated on every view
        // creation.
        var parent = parentFragment
        while (parent != null) {
            if (parent is LiveStateListener) {
                break
            }
            parent = parent.parentFragment
        }
        watchSubscriptControl.setLiveStateListener(
            (parent as? LiveStateListener) ?: activity as? LiveStateListener
        )
        handleActivityState()
        handleLiveDanceState()
        // A packet handed in earlier is rechecked on each view creation, since the field is never
        // cleared.
        pendingRenqiRedPacketInfo?.let { checkForRenqiRedPacket(it) }
    }

    /** The room's popularity red packet handed in before the view is up; checked in onViewCreated. */
    var pendingRenqiRedPacketInfo: RenqiRedPacketInfo? = null

    /** The host's control of these subscripts, as the room page names it. */
    val subscriptControl: WatchSubscriptControl
        get() = watchSubscriptControl
}
