package com.bralefen.detail.watch.live.biz

import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.webkit.ValueCallback
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gift.big.LiveBigGiftManager
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.leftgift.bindGift
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.LiveBizContainer
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.sticker.hasStickerInfo
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.top.LiveTopManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideDialogReference
import com.bralefen.detail.watch.live.syncbiz.linkroom.hasLinkState
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.FansGroupDialogFragment
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.guesslike.LiveGusseDialog
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Hosts the live-room child fragments and serves as the callback target for them through the
 * interfaces listed here.
 */
class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory,
    BigGiftContainer,
    GiftPanelShowHelper,
    GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler,
    WatchMoreDialogListener,
    H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener,
    QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener,
    LiveBottomContainer,
    H5WatchGroup.H5WatchGroupCallback,
    PushFlowHolder,
    GetViewsFrameHelper,
    NativeViewInfoDispatcher,
    H5NativeView.H5NativeViewListener,
    H5PluginFragment.Listener,
    GiftPanelViewModelStoreOwner,
    LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener,
    LiveMyUpvoteContainer,
    LivePraiseContainer,
    H5WatchGroup.H5ExternalGiftSequenceListener,
    BuffGiftFragment.Listener,
    LiveClearFragment.Listener,
    LiveMyEquipmentContainer,
    PopupViewObserver,
    ValueCallback<String>,
    WatchMoreWanView.OnWanClickListener,
    IPlayBottomListener,
    LiveStateListener,
    IPlayBottomAction,
    QuitClubCallback,
    LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener,
    LiveTipManager.LiveTipListener,
    EditInputFragment.Listener,
    EditInputView.HotWordsListener,
    EditInputView.InputTextListener,
    LiveFlyFragment.Listener,
    OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack,
    LiveSnapManager.Listener,
    FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener,
    H5PagListener,
    GiftListHolder,
    LiveBizTopFragment.Listener,
    BossClubManagerCallback,
    H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener,
    GradualFragment.Listener,
    LiveProomSettingManager.Listener,
    CommonCallBack,
    GuardAnimCallback,
    LiveProomManager.Listener,
    LiveProomLinkFragment.Listener,
    CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener,
    GiftExtraTitleManager.GiftExtraTitleListener,
    ChatManager.ChatBeanListener,
    VoteSurface.PraiseShowListener,
    LiveCountDownManager.Listener,
    BigGiftPlayListener,
    GiftAndPagPlayStateListener,
    DialogGiftPanelFragment.Listener,
    LiveWatchEnterFragment.Listener,
    GuardVisibilityController,
    MusicControlHost,
    MusicControlHostProvider,
    MusicRuntimeProvider,
    MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    // Stays 0 until assigned; a dialog created before then receives 0.
    private var enterElapsedTime: Long = 0L

    private var pendingAnimator: ViewPropertyAnimator? = null

    private var topViewGroup: ViewGroup? = null

    private val activityRotateHelper: Lazy<LiveTopManager>

    private val guideDialogReference: LiveFeatureGuideDialogReference<LiveGusseDialog>

    private val bigGiftManager: Lazy<LiveBigGiftManager>

    // The manager is created on first access and reused after that.
    private fun getBigGiftManager(): LiveBigGiftManager {
        return bigGiftManager.value
    }

    // Backed by activityRotateHelper, so the LiveTopManager is created only on first use.
    private fun getTopManager(): LiveTopManager {
        return activityRotateHelper.value
    }

    // Returns the launched Job so the caller can cancel the wait for the first gift.
    private fun handleSmallGift(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            // Suspends until the first small gift arrives; the left-gift fragment is only created
            // and added after that, and never if the flow stays silent or the scope is cancelled
            // first.
            val gift = getChatManager().getSmallGiftFlow().first()
            val fragment = LeftGiftAnimFragment.newInstance()
            childFragmentManager.beginTransaction()
                .add(R.id.kV, fragment, "LeftGiftAnim")
                .commit()
            // The first gift goes in separately because first() has already consumed it; the same
            // flow is passed again for the gifts that follow.
            fragment.bindGift(
                gift,
                getChatManager().getSmallGiftFlow(),
                getLiveBizViewModel().getPositionManager().getLeftGiftTopFlow(),
                getLiveBizViewModel().getPositionManager().getLeftGiftBottomFlow(),
                getBigLeftAnimStateDispatcher().getStateFlow(),
                getLeftGiftManager().getGiftEvents()
            )
        }
    }

    private fun handleSticker() {
        // The block runs with Lifecycle.State.CREATED as its state argument, and the combined
        // collection runs inside it.
        repeatOnResumed(Lifecycle.State.CREATED) {
            // Without a link room holder the link state counts as "not linked".
            val linkFlow: Flow<Boolean> = getLinkRoomHolder()?.hasLinkState() ?: MutableStateFlow(false)
            // combine emits only after both sources have emitted once; the fallback state flow
            // emits false at once, so only the sticker source can delay the first value.
            combine(
                hasStickerInfo(getLiveBizViewModel().getStickerInfoFlow(), getLiveWatch().relateId, this),
                linkFlow
            ) { hasSticker, isLinking ->
                hasSticker && !isLinking
            }.collect { visible ->
                onStickerVisibilityChanged(visible)
            }
        }
    }

    // Walks up the parent fragments, then falls back to the activity.
    private fun LiveBizFragment.findLiveBizContainer(): LiveBizContainer? {
        var result = parentFragment
        // Stops at the nearest ancestor that implements the interface, so an inner container wins
        // over outer ones.
        while (result != null && result !is LiveBizContainer) {
            result = result.parentFragment
        }

        // Null when neither an ancestor nor the activity is a LiveBizContainer.
        return result as? LiveBizContainer ?: activity as? LiveBizContainer
    }

    // Walks up the parent fragments, then falls back to the activity.
    private fun LiveBizFragment.findLiveFeed(): LiveFeed {
        var result = parentFragment
        while (result != null && result !is LiveFeedContainer) {
            result = result.parentFragment
        }

        val container = result as? LiveFeedContainer ?: activity as? LiveFeedContainer
        // Throws NullPointerException when no ancestor or the activity is a LiveFeedContainer, or
        // when it returns a null feed, so this fragment must be hosted under one.
        return container?.getLiveFeed()!!
    }

    // Only adds to the caller's transaction; the top fragment is attached when the caller commits.
    private fun addLiveBizTopFragment(
        tran: FragmentTransaction
    ) {
        val fragment = LiveBizTopFragment.newInstance(getLiveWatch())
        // The listener is set before the fragment is added, so it is already in place for the
        // first callbacks once the transaction is committed.
        fragment.setProfileGroupListener(object : LiveBizTopFragment.WatchProfileGroupListener {
            override fun onHeatUpdated(currentHeat: Long, highHeat: Long) {
                getProfileGroup().updateHeat(currentHeat, highHeat)
                // Heat goes to the profile group first, then to listener, which is skipped when it
                // is null.
                listener?.updateHeat(currentHeat, highHeat)
            }

            override fun onHostFocusClick(auchor: AuchorBean?, pRoomPermission: PRoomPermission?) {
                getProfileGroup().showUserProfile(
                    auchor,
                    null,
                    childFragmentManager,
                    followHostCallback()
                )
            }

            override fun openUserProfile(
                uid: String,
                displayuid: String,
                username: String,
                mUserBean: AuchorBean?,
                livingJumpId: String,
                isHost: Boolean,
                locations: String
            ) {
                getProfileGroup().openUserProfile(
                    uid,
                    displayuid,
                    username,
                    mUserBean,
                    livingJumpId,
                    isHost,
                    locations
                )
            }

            override fun onFollowClick(uid: String) {
                FansGroupDialogFragment.showDialog(
                    childFragmentManager,
                    uid
                )
            }

            override fun openAudienceProfile(
                uid: String,
                displayuid: String,
                username: String,
                muserBean: AuchorBean?,
                livingJumpId: String,
            ) {
                getProfileGroup().openAudienceProfile(
                    uid,
                    displayuid,
                    username,
                    muserBean,
                    livingJumpId,
                    getAudienceProfileExtras(uid)
                )
            }

            override fun onPopularityPressed(
                maiXuListCap: Int,
                isProomMode: Boolean,
                currentHeat: Long,
                highHeat: Long
            ) {
                getProfileGroup().showPopularity(
                    isScreenLandActive(),
                    maiXuListCap,
                    isProomMode,
                    currentHeat,
                    highHeat
                )
            }
        })

        // The view with id T1 must be a ViewGroup or absent; if absent, topViewGroup and
        // pendingAnimator both stay null.
        topViewGroup = findViewById(R.id.T1) as ViewGroup?
        pendingAnimator = topViewGroup?.let {
            // animate() only returns the view's animator; nothing starts here.
            it.animate()
        }

        tran.add(R.id.T1, fragment, "LiveBizTop")

        // The flows are handed over right after add, before the caller commits, so config runs
        // while the fragment is not yet attached.
        fragment.config(
            getLiveBizViewModel().getIncomeFlow(),
            getChatManager().getCurrentChat(),
            getChatManager().getJoinQuitFlow(),
            getChatManager().getQuitFlow(),
            getLiveBizViewModel().getProomBeanFlow(),
            getTopManager().getEvents(),
            getLiveBizViewModel().getActionEventFlow(),
        )
    }

    // A null key gives the same result as an empty one; for example, "abc" becomes "h5_popup:abc".
    private fun buildH5PopupKey(key: String?) = "h5_popup:${key.orEmpty()}"

    private fun createLiveGusseDialog(activity: FragmentActivity): LiveGusseDialog {
        return LiveGusseDialog(
            activity,
            getLiveWatch().relateId,
            enterElapsedTime,
            null,
            null,
            cancelable = true
        ).apply {
            setPublicRoom(false)
            setCanceledOnTouchOutside(true)

            setListener(connectingStateListener())

            // Inside this lambda `this` is the dialog from apply, so every dismissal (back,
            // outside touch or in code) releases that instance from guideDialogReference.
            setOnDismissListener {
                releaseGuideDialog(this)
            }
        }
    }

    private fun releaseGuideDialog(dialog: LiveGusseDialog) {
        guideDialogReference.release(dialog)
    }
}
