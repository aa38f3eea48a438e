/*
 * Builds and drives the overlay of one live room: the top bar, the rolling chat, the bottom bar,
 * gift panels and animations, red packets, music, link-mic and the H5 plugin layer, all hosted as
 * child fragments of a single LiveBizFragment. onCreate sets the room's global state and registers
 * for EventBus. onViewCreated adds the fixed child fragments in one transaction, then starts
 * collectors on LiveBizViewModel and manager flows; several of them add a further overlay fragment
 * only when its first event arrives. Every dialog, panel or keyboard that should block the watch
 * records a key in blockedKeys, and setBlockedKey reports to the Listener whether any key is still
 * held. Holders (feed, follow, link room, gestures, sync data) are found by walking up the parent
 * fragments and then falling back to the activity. onDestroyView releases what is tied to the
 * view; onDestroy clears the global room state and releases the managers.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.biz.initVideoStateChangeFlow as collectVideoStateChange
import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.os.Trace
import android.text.SpannableString
import android.text.TextUtils
import android.util.Size
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewStub
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.annotation.IdRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import androidx.lifecycle.withStarted
import com.bralefen.R
import com.bralefen.ab.ABEventBean
import com.bralefen.base.BaseActivity
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragment
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.base.WeakHandler
import com.bralefen.base.disturb.DialogDisturbStateChangedListener
import com.bralefen.base.disturb.DialogDisturbWatcher
import com.bralefen.base.disturb.PushActiveDialogBean
import com.bralefen.base.rn.event.RNBizEventDispatcher
import com.bralefen.base.watchroom.FinishFirstCharge
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.LiveContributeRankManager
import com.bralefen.bean.LiveStreamInfoBean
import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatCustomChat
import com.bralefen.bean.chat.ChatFansGroupRemind
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.chat.ChatJoinQuit
import com.bralefen.bean.chat.ChatMsg
import com.bralefen.bean.chat.ChatPlayPag
import com.bralefen.bean.chat.ChatStream
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.bean.comment.GiftBean
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.bean.event.GiftViewEventBean
import com.bralefen.bean.event.OpenHalfKnightEvent
import com.bralefen.bean.event.OpenSharePopupEvent
import com.bralefen.bean.event.OpenUserProfileDialogEvent
import com.bralefen.bean.event.ShowGiftFromH5Event
import com.bralefen.bean.event.ShowInputEventBean
import com.bralefen.bean.event.UpvoteReceiveEvent
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.bean.wallet.WorldRedPacketItemBean
import com.bralefen.cloudcontrol.isAuditBlockOpen
import com.bralefen.countdown.CountdownManager
import com.bralefen.detail.ActivityRotateHelper
import com.bralefen.detail.Comment.block.CommentAreaBlockDialog
import com.bralefen.detail.Comment.block.CommentAreaBlockManager
import com.bralefen.detail.OnEventTimeListener
import com.bralefen.detail.WatchConfig
import com.bralefen.detail.WatchEventHelper
import com.bralefen.detail.WatchTimeManger
import com.bralefen.detail.disablefeature.PlayDisableFeatures
import com.bralefen.detail.emperor.EmperorWorshipSyncData
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.equipment.MyEquipmentFragment
import com.bralefen.detail.gift.GiftBaseCache
import com.bralefen.detail.gift.GiftManagerCache
import com.bralefen.detail.gift.GiftManagerKT
import com.bralefen.detail.gift.OnGiftCallBack
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.backpack.BackpackItem
import com.bralefen.detail.gift.model.list.GiftHalfBean
import com.bralefen.detail.gift.model.list.GiftListBean
import com.bralefen.detail.manager.ChangeClearnessManager
import com.bralefen.detail.manager.game.GameGestureResetTracker
import com.bralefen.detail.manager.game.GameManager
import com.bralefen.detail.manager.game.GameSwitchBean
import com.bralefen.detail.manager.game.platformv2.GamePlatformPersonalRoomGate
import com.bralefen.detail.manager.game.platformv2.GamePlatformRoomCoordinator
import com.bralefen.detail.poptips.WatchRoomPopupListener
import com.bralefen.detail.poptips.WatchRoomPopupManager
import com.bralefen.detail.refactor.AudienceFileter
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.LiveStateBean
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftSendHelper
import com.bralefen.detail.refactor.livefeature.actionbar.IFastSendListener
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil
import com.bralefen.detail.refactor.livefeature.h5.GetViewFrameResponse
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5GetViewsRequest
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.refactor.livefeature.h5.toRewardInfo
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup
import com.bralefen.detail.refactor.livefeature.proom.bean.BossClubIsMemberResultBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManager
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.proom.manager.IsClubAuchorState
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroupListener
import com.bralefen.detail.refactor.watchmore.event.PopupHideEvent
import com.bralefen.detail.refactor.watchmore.event.PopupShowEvent
import com.bralefen.detail.gift.model.GiftCustomRepeatBean
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.uicontrol.PlayUIHideControl
import com.bralefen.detail.view.DialogChangeClearness
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.view.ProomFollowDialoag
import com.bralefen.detail.view.ScrollController
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.activityresult.ActivityResultHolder
import com.bralefen.detail.watch.activityresult.GetActivityResultHolder
import com.bralefen.detail.watch.live.DyContentHeightDispatcher
import com.bralefen.detail.watch.live.LiveVideoInfoHolder
import com.bralefen.detail.watch.live.ScreenLandLisenter
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomFragment
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomManager
import com.bralefen.detail.watch.live.biz.bottom.buildGiftPanelWithData
import com.bralefen.detail.watch.live.biz.bottom.event.LiveActionCommentEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveActionExternalGiftEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveActionFastGiftEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveActionShareEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomNativeBtnChangedEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomShowEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomUpdateCountsEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveCheckAndShowBubbleEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveDismissWanEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveFastGiftTipsEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveGetExternalGiftEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveLinkingStateChangeEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveMoreDialogShowEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveNotifyTipCountEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LivePrivateChatGroupEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveRedPointTipEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveRefreshFlShareDotEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveSetExternalGiftSequenceEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveSetH5PlayEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveSetLandCommentBtnEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveSetSupportLinkEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowGiftIndicatorEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowMoreDialogEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowMsgIndicatorEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowPortCommentBtn
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowPortCommentEmojiLayoutEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowProomEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdateGiftButtonEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdatePermissionEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdateSixinIndicatorEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdateSixinStateEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.buff.BuffInfoWrapper
import com.bralefen.detail.watch.live.biz.buff.LiveBuffGiftManager
import com.bralefen.detail.watch.live.biz.buff.SealedBuffPrice
import com.bralefen.detail.watch.live.biz.buff.emperorBuffInfoChanges
import com.bralefen.detail.watch.live.biz.buff.mapBuffPrice
import com.bralefen.detail.watch.live.biz.chipgift.ChipGiftAnimationFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.chipgift.configChipGift
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.clear.LiveClearState
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.dy.event.DyProomLayoutEvent
import com.bralefen.detail.watch.live.biz.dy.listener.DySettingHolder
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.editinput.LiveEditInputManager
import com.bralefen.detail.watch.live.biz.editinput.config
import com.bralefen.detail.watch.live.biz.editinput.event.LiveKeyboardChangeEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveRefreshGuessDataEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveRefreshHotWordSettingsShowStatusEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveRefreshHotWordsEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveRequestShowCommentEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveSendGreetEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveSendHotWordEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveSetSelectFlyIdEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveStartCommentEvent
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceConfig
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceManager
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterManager
import com.bralefen.detail.watch.live.biz.enter.configEnter
import com.bralefen.detail.watch.live.biz.enter.event.LiveWatchEnterEvent
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyManager
import com.bralefen.detail.watch.live.biz.fly.event.LiveFlyEvent
import com.bralefen.detail.watch.live.biz.fly.config
import com.bralefen.detail.watch.live.biz.follow.FollowManager
import com.bralefen.detail.watch.live.biz.follow.FollowManagerHolder
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureDispatcher
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gesture.RoomHorizontalGestureState
import com.bralefen.detail.watch.live.biz.gesture.bean.LiveDoubleTapEvent
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftFragment
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gift.big.LiveBigGiftManager
import com.bralefen.detail.watch.live.biz.gift.big.LiveBizFullEffectFragment
import com.bralefen.detail.watch.live.biz.gift.big.collectFullEffects
import com.bralefen.detail.watch.live.biz.gift.big.configBigGift
import com.bralefen.detail.watch.live.biz.gift.big.event.LiveBigGiftEvent
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.gradual.GradualManager
import com.bralefen.detail.watch.live.biz.gradual.config
import com.bralefen.detail.watch.live.biz.gradual.configChatFlow
import com.bralefen.detail.watch.live.biz.gradualfly.LiveGradualFlyFragment
import com.bralefen.detail.watch.live.biz.gradualfly.LiveGradualFlyManager
import com.bralefen.detail.watch.live.biz.gradualfly.config
import com.bralefen.detail.watch.live.biz.gradualfly.event.LiveGradualFlyEvent
import com.bralefen.detail.watch.live.biz.guard.GuardPendantFragment
import com.bralefen.detail.watch.live.biz.guard.config
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.event.ClickBarrageGameEvent
import com.bralefen.detail.watch.live.biz.h5.event.ClickMusicEvent
import com.bralefen.detail.watch.live.biz.h5.event.ClickWanfaEvent
import com.bralefen.detail.watch.live.biz.h5.event.ClickYinXiaoEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5ActionCloseEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5CallBackJS
import com.bralefen.detail.watch.live.biz.h5.event.H5HidePkUserSelectEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5LinkApplyEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5OnCickWanfaGonggaoEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5OutHotWordsChangedEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5UpdateRewardBtn
import com.bralefen.detail.watch.live.biz.h5.event.H5UserIntimacyToJSEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5WanItemClickEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5WanShowEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5WebAppDataSuccessEvent
import com.bralefen.detail.watch.live.biz.h5.event.UpdateLinkEvent
import com.bralefen.detail.watch.live.biz.h5.giftplatform.H5GiftPlatform
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import com.bralefen.detail.watch.live.biz.h5.pkmethods.ShowGiftBean
import com.bralefen.detail.watch.live.biz.introduce.LiveBizIntroduceFragment
import com.bralefen.detail.watch.live.biz.introduce.event.LiveIntroduceCloseEvent
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.leftgift.LiveLeftGiftManager
import com.bralefen.detail.watch.live.biz.leftgift.configLeftGiftAnim
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.notice.LiveBizNoticeFragment
import com.bralefen.detail.watch.live.biz.notice.NoticeBase
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.LiveOutlayHotWordManager
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.outlayhotword.config
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotRefreshProomMemberStatusEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordHideEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordReceiveAuditMsgEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordResetEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordSendGuessEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordShowEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordShowHotWordSettingsEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.setHotWordVisible
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.prize.LivePrizeFragment
import com.bralefen.detail.watch.live.biz.prize.event.LivePrizeCloseEvent
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.proom.bindProomEvents
import com.bralefen.detail.watch.live.biz.proom.clearLastPartyRoom
import com.bralefen.detail.watch.live.biz.protocol.LiveBizContainer
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.redpacket.LiveRedPacketManager
import com.bralefen.detail.watch.live.biz.redpacket.config
import com.bralefen.detail.watch.live.biz.redpacket.event.LiveRedPacketClickEvent
import com.bralefen.detail.watch.live.biz.redpacket.event.LiveShouldShowRedPacketShareEvent
import com.bralefen.detail.watch.live.biz.redpacket.bindRedPacketPanel
import com.bralefen.detail.watch.live.biz.redpacket.showWorldRedPacket
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListener
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListenerImpl
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.sticker.hasStickerInfo
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.top.LiveTopManager
import com.bralefen.detail.watch.live.biz.top.event.LiveTopEvent
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteFragment
import com.bralefen.detail.watch.live.biz.upvote.LiveOtherUpvoteFragment
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseFragment
import com.bralefen.detail.watch.live.biz.upvote.LiveUpvoteManager
import com.bralefen.detail.watch.live.biz.upvote.configDoubleTap
import com.bralefen.detail.watch.live.biz.upvote.bean.LiveClearPraiseEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePlayFullParticleAnimEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePlayFullParticleSetCallbackEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseBackpackEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseGiftEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseShowEvent
import com.bralefen.detail.watch.live.biz.upvote.configOtherUpvote
import com.bralefen.detail.watch.live.biz.upvote.configPraise
import com.bralefen.detail.watch.live.biz.upvote.handleSyncPull as handleUpvoteSyncData
import com.bralefen.detail.watch.live.biz.watchsubscript.LiveWatchSubscriptManager
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.biz.worldchat.configWorldChatDanmuFadeLength
import com.bralefen.detail.watch.live.dyview.component.DyRootRectInWindow
import com.bralefen.detail.watch.live.dyview.event.DyViewEvent
import com.bralefen.detail.watch.live.event.WatchContainerEvent
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideDialogReference
import com.bralefen.detail.watch.live.proom.FixedLyricsLayoutPolicy
import com.bralefen.detail.watch.live.proom.FixedLyricsLayoutResult
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.syncbiz.LinkRoom
import com.bralefen.detail.watch.live.syncbiz.LiveInfoSync
import com.bralefen.detail.watch.live.syncbiz.NO_LINK
import com.bralefen.detail.watch.live.syncbiz.SealedLink
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkRoomHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.hasLinkState
import com.bralefen.detail.watch.personalparty.GetPersonalPartyHolder
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.dispatch.CloseActivityEvent
import com.bralefen.dispatch.CloseLiveEvent
import com.bralefen.dispatch.LiveAndWatchShowChatEventBus
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.env.AppEnv
import com.bralefen.env.AppEnvLite
import com.bralefen.event.ChangeDanmuFadeLength
import com.bralefen.event.GiftListEvent
import com.bralefen.event.GiftListEventType
import com.bralefen.event.LiveRoomViewsEvent
import com.bralefen.event.LiveRoomViewsState
import com.bralefen.fansgroup.FansGroupDialogFragment
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.remind.RemindDialogFragment
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.feeds.helper.OneProtectionHelper
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.gift.view.GiftBroadAnimAware
import com.bralefen.gift.view.GiftBroadcastListener
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.ExternalGiftPlatformConfig
import com.bralefen.giftnew.GiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModel
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.GiftPanelWithData
import com.bralefen.giftnew.MultiCallBack
import com.bralefen.giftnew.MultiPkRecipientDisplayItem
import com.bralefen.giftnew.NamedGiftManager
import com.bralefen.giftnew.ProomData
import com.bralefen.giftnew.ProomInfo
import com.bralefen.giftnew.data.NamedGiftInfo
import com.bralefen.giftnew.event.NotifyEmperorBuffEndEvent
import com.bralefen.giftnew.event.SelectGiftEvent
import com.bralefen.giftnew.manager.LiveGiftView
import com.bralefen.giftnew.manager.UserBuffManager
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager
import com.bralefen.giftnew.manager.center.backpack.BackpackView
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventCenter
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.guard.model.GuardH5SetFightStatusBusBean
import com.bralefen.guard.model.GuardH5ShowFightDialogBusBean
import com.bralefen.h5plugin.H5PlayVideoManager
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.JSBridgeBean
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.bean.PlayVideoData
import com.bralefen.h5plugin.bean.WebAppData
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean
import com.bralefen.h5plugin.bottom.BottomNativeBtn
import com.bralefen.h5plugin.info.NativeViewInfo
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.imchat.bean.MessageBean
import com.bralefen.immerse.getTopInset
import com.bralefen.immerse.marginWindowInsets
import com.bralefen.kotlin.extension.children
import com.bralefen.kotlin.extension.gone
import com.bralefen.kotlin.extension.visible
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.fragmentOwner
import com.bralefen.kotlin.fragment.hostOwner
import com.bralefen.lashou.bean.LashouPushActivityBean
import com.bralefen.lifecycle.launchRepeatOnLifecycle
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.audio.AudioLiveStateGetter
import com.bralefen.live.guesslike.LiveGusseDialog
import com.bralefen.live.hard.KtvCloudConfig
import com.bralefen.live.hard.song.KtvSingingRecognitionRtcAdapters
import com.bralefen.live.hard.song.SongRecognitionMonitorVisibilityPolicy
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionLifecyclePolicy
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionMicState
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionRolePolicy
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.live.quit.caption.CaptionGroup
import com.bralefen.main.activedialog.bean.ProomFollowGuideBean
import com.bralefen.main.activedialog.manager.ActiveDialogCurrentLiveObserver
import com.bralefen.main.activedialog.manager.ActiveDialogPopManager
import com.bralefen.main.activedialog.manager.ActivePopType
import com.bralefen.main.message.chatlist.MessagePopupManager
import com.bralefen.main.message.chatlist.MessageUnReadDotBean
import com.bralefen.main.message.chatlist.MessageUnReadNumBean
import com.bralefen.main.message.data.PushDataManager
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.MusicManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.manager.ProomBugReportManager
import com.bralefen.manager.WatchTaskManager
import com.bralefen.me.realname.UnApplyRealNameActivity
import com.bralefen.musicplayer.MusicHelper
import com.bralefen.musicplayer.api.MusicAudienceRequestContext
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.api.MusicCommand
import com.bralefen.musicplayer.api.MusicDialogEvents
import com.bralefen.musicplayer.api.MusicPlayStateSnapshot
import com.bralefen.musicplayer.api.MusicPlayerVisibility
import com.bralefen.musicplayer.api.MusicRequestState
import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.bean.PlayListBean
import com.bralefen.musicplayer.bean.PlaySongingBean
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsFragment
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeLayout
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicRNDialog
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelFactory
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.musicplayerhost.LivingMusicCommandCenter
import com.bralefen.mytaskredpoint.MoreRedPointListener
import com.bralefen.mytaskredpoint.MyTaskRedPointManager
import com.bralefen.mytaskredpoint.RedPointEventBus
import com.bralefen.mytaskredpoint.RedPointTipShowEventBusBean
import com.bralefen.mytaskredpoint.TipCountListener
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.personnal.PersonalPartyQuitInfo
import com.bralefen.personparty.dialog.PersonalRoomChangeDialog
import com.bralefen.pk.MultiPkGroup
import com.bralefen.pk.bean.MemberBean
import com.bralefen.profile.loader.AuchorBeanParser
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager
import com.bralefen.proom.ProomStateGetter
import com.bralefen.proom.bean.ProomNaming
import com.bralefen.proom.bean.ProomSetting
import com.bralefen.proom.bean.ProomUpvote
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.proom.link.ProomLinkStateManager
import com.bralefen.proom.link.RoomAudioSpectrumSession
import com.bralefen.push.PushChatMessageBean
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.chat.ChatManager
import com.bralefen.push.service.ChatBeanFlow
import com.bralefen.push.service.configNotice
import com.bralefen.push.service.filterChat
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.rtc.IRtcEngine
import com.bralefen.share.SharePopupMenu
import com.bralefen.sharelink.bean.SharelinkColseLinkBean
import com.bralefen.snackbar.ActivityUtils
import com.bralefen.snackbar.bar.SnackBarHelper
import com.bralefen.state.WatchState
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.AudioRoute
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.HeadSetManager
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.Logger
import com.bralefen.utils.StringUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.utils.cache.AuchorPool
import com.bralefen.utils.cache.UserPool
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.H5PluginWebView
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.bralefen.views.emojiedit.hotword.Hotword
import com.bralefen.views.emojiedit.hotword.RiddleInfo
import com.bralefen.views.live.LiveLoadingView
import com.bralefen.views.worldchat.bean.WorldChatListItemBean
import com.bralefen.vip.VipMemberManager
import com.engine.logfile.LogManager
import com.engine.logfile.LogManagerLite
import com.engine.logfile.logMessage
import com.prinono.zego.LiveMode
import com.prinono.zego.MultiSyncData
import com.prinono.zego.MultiSyncPull
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import com.prinono.zego.bean.VerEventBusBean
import com.prinono.zego.manager.ChangeLayoutManager
import com.prinono.zego.subscript.WatchSubscriptFragment
import com.prinono.zego.subscript.config
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Lazy
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.libpag.PAGView

/**
 * The fragment implements many host interfaces so child fragments, managers and the H5 plugin can
 * all reach the room through one object. Most overrides forward the call: to liveBizViewModel for
 * state, to bottomManager as a posted bottom-bar event, to getH5NativeManager() as an H5 event, or
 * to proomManager for party-room link actions.
 */
@StabilityInferred(parameters = 0)
class LiveBizFragment : BaseFragment(),
    HasDefaultViewModelProviderFactory, BigGiftContainer, GiftPanelShowHelper, GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener, WeakHandler.IHandler,
    WatchMoreDialogListener, H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer,
    H5WatchGroup.H5WatchGroupCallback, PushFlowHolder, GetViewsFrameHelper,
    NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener, H5PluginFragment.Listener,
    GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer, LivePraiseContainer,
    H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener,
    LiveClearFragment.Listener, LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>,
    WatchMoreWanView.OnWanClickListener, IPlayBottomListener, LiveStateListener, IPlayBottomAction,
    QuitClubCallback, LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener, LiveTipManager.LiveTipListener,
    EditInputFragment.Listener, EditInputView.HotWordsListener, EditInputView.InputTextListener,
    LiveFlyFragment.Listener, OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener,
    FansGroupTargetFragment.TaskGiftDialog, BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener, GiftListHolder,
    LiveBizTopFragment.Listener, BossClubManagerCallback, H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener, GradualFragment.Listener, LiveProomSettingManager.Listener,
    CommonCallBack, GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener,
    CommonRtcBizHolder, LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener,
    ChatManager.ChatBeanListener, VoteSurface.PraiseShowListener, LiveCountDownManager.Listener,
    BigGiftPlayListener, GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener,
    LiveWatchEnterFragment.Listener, GuardVisibilityController, MusicControlHost,
    MusicControlHostProvider, MusicRuntimeProvider, MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener, MusicFragment.Listener {

    // Factory, argument keys, constants, and helpers that take the fragment as an explicit
    // parameter.
    companion object {
        /**
         * The room's overlay for liveWatch (as its container makes it). relateId is the room it
         * was opened for; delayMs is what is left of the room's first-visible wait, after which a
         * signed-in user's external gifts are asked for again.
         */
        @JvmStatic
        fun newInstance(liveWatch: LiveWatch, relateId: String?, delayMs: Long): LiveBizFragment {
            return LiveBizFragment().apply {
                arguments = Bundle().apply {
                    // Read back by the lazy liveWatch property, which throws if this argument is
                    // missing. getFromKey reads "key_from", a key this factory never puts, so
                    // instances made here see "" as their from key.
                    putParcelable("key_live_watch", liveWatch)
                    putString("key_relate_id", relateId)
                    // Read by externalGiftRefreshDelayMs, which falls back to 0 when the key is
                    // missing, and passed on to LiveBottomFragment.newInstance.
                    putLong("key_external_gift_refresh_after_login_delay_ms", delayMs)
                }
            }
        }

        /**
         * Source code passed as the second argument of buildGiftPanelWithData whenever
         * showGiftPanelInternal builds a gift panel.
         */
        private const val GIFT_PANEL_SOURCE = 0
        /**
         * One blocking key shared by onWatchMoreShow, setMoreDialogShown and moreDialogFlow.
         * watchRoomPopupManager's canShowPopup also refuses while this key is held.
         */
        private const val MORE_DIALOG_KEY = "more_dialog"

        // The view tags an H5 page asks the frames of (as H5WatchGroup names them).
        private const val VIEW_SHARE_BTN = "shareBtn"
        private const val VIEW_USER_LIST = "userList"
        private const val VIEW_MORE_LIVE_BTN = "moreLiveBtn"
        private const val VIEW_GIFT_BTN = "giftBtn"
        private const val VIEW_USER_COUNT = "userCount"
        private const val VIEW_PROOM_STATION = "proomStation"

        /**
         * The back callback is added in onCreate with enabled set to false, so this runs only once
         * something enables it. In landscape it only leaves landscape; otherwise it moves the
         * overlays back through hideOverlay. The callback argument is not used.
         */
        private fun handleBackPressed(fragment: LiveBizFragment, callback: OnBackPressedCallback) {
            if (fragment.isScreenLandActive()) {
                fragment.exitScreenLand()
            } else {
                fragment.hideOverlay()
            }
        }

        // Walks up the parent fragments, then falls back to the activity.
        private fun findScrollController(fragment: LiveBizFragment): ScrollController? {
            var parentFragment: Fragment? = fragment.parentFragment
            while (parentFragment != null && parentFragment !is ScrollController) {
                parentFragment = parentFragment.parentFragment
            }
            // A parent that is not a ScrollController ends the walk at null, so the cast gives
            // null and the activity is tried next.
            var controller = parentFragment as? ScrollController
            if (controller == null) {
                controller = fragment.activity as? ScrollController
            }
            return controller
        }

        /**
         * Forwards a headset plug change to the singing-recognition adapter. The identity check
         * drops routes from a HeadSetManager that updateHeadsetState has already replaced or
         * released. songRecognitionActive and the proom cloud switch must both still hold.
         */
        private fun onVoiceRoomAudioRoute(
            fragment: LiveBizFragment,
            manager: HeadSetManager,
            route: AudioRoute,
            headsetConnected: Boolean
        ) {
            // headSetManager is nulled when the mic goes off, so a late callback from the old
            // manager fails the === test and changes nothing.
            if (fragment.headSetManager === manager && fragment.songRecognitionActive && fragment.isSongRecognitionAllowed()) {
                logMessage(
                    "LiveBizViewModel",
                    "songRecognition voiceRoomAudioRoute route=$route headsetConnected=$headsetConnected"
                )
                KtvSingingRecognitionRtcAdapters.setHeadsetConnected(headsetConnected)
            }
        }

        private fun createUpvoteManager(): LiveUpvoteManager {
            return LiveUpvoteManager()
        }
    }

    private lateinit var viewModelLazy: Lazy<*>

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private lateinit var keyboardLazy: Lazy<*>

    private lateinit var fixedLyricsViewport: MutableStateFlow<FixedLyricsViewport>

    // The fixed-lyrics layout the music widgets see. updateFixedLyricsRuntime writes it,
    // MusicWidgetViewModelFactory receives it, and onDestroyView drops its bounds and runtime
    // layout.
    private val musicFixedLyricsState = MutableStateFlow(MusicFixedLyricsRuntimeState())

    private lateinit var musicHostLazy: Lazy<*>

    private lateinit var musicRuntimeLazy: Lazy<*>

    private lateinit var musicWidgetLazy: Lazy<*>

    private lateinit var musicControlLazy: Lazy<*>

    private lateinit var lyricsLazy: Lazy<*>

    private lateinit var tag: String

    private lateinit var stateLiveData: MutableLiveData<Boolean>

    private lateinit var observerLazy: Lazy<*>

    private lateinit var giftPanelLazy: Lazy<*>

    private lateinit var h5GroupLazy: Lazy<*>

    private lateinit var redPacketLazy: Lazy<*>

    internal var bizContainer: View? = null

    private var count = 0

    private lateinit var channelKey: String

    // Lazy because rootLayoutChangeListener is declared further down. Property initializers run in
    // declaration order, so a direct read here would still see null. The same instance is added in
    // setupContentRoot and removed in onDestroyView; removal only works with that instance.
    private val layoutChangeListener: View.OnLayoutChangeListener by lazy { rootLayoutChangeListener }

    private lateinit var layoutLazy: Lazy<*>

    private lateinit var enhanceLazy: Lazy<*>

    private lateinit var surfaceLazy: Lazy<*>

    private lateinit var songMonitorLazy: Lazy<*>

    // 直播间画质增强
    private var videoEnhanceManager: LiveVideoEnhanceManager? = null

    // Attached or released by updateSongRecognitionMonitor according to the role and the setting
    // switch. Also released in onDestroyView and onDestroy.
    private val songRecognitionMonitorViewManager = SongRecognitionMonitorViewManager()

    // Exists only while updateHeadsetState has the current user on the mic in a voice room.
    // Released again when the mic goes off and in stopSingingRecognition.
    private var headSetManager: HeadSetManager? = null

    private var job: Job? = null

    // The mic-state policy for singing recognition. It is reset by stopSingingRecognition and
    // asked through isRecognizingForRole before the RTC engine is attached.
    internal val songRecognitionMicState = VoiceRoomSongRecognitionMicState()

    private var started = false

    private lateinit var headsetLazy: Lazy<*>

    private lateinit var jobLazy: Lazy<*>

    private lateinit var handlerLazy: Lazy<*>

    private lateinit var delayHandler: WeakHandler

    // Gets mOnEventTimeListener in onCreate and is stopped in onDestroy. Its timer callbacks drive
    // the share dot, the red point and the hot word events.
    private val watchTimeManager = WatchTimeManger()

    // Created in onCreate with the two count listeners below. It is refreshed by push messages 158
    // and 283 and by red point events, and released in onDestroy.
    private var myTaskRedPointManager: MyTaskRedPointManager? = null

    // Returned by getPlayUIHideControl; isUiHidden reads its top bar state.
    private val playUiHideControl = PlayUIHideControl()

    // Builds the common event data and the request id used for the finder reports and for the gift
    // callback.
    override val watchEventHelper = WatchEventHelper()

    private lateinit var eventLazy: Lazy<*>

    private lateinit var timeLazy: Lazy<*>

    private var lastTime = 0L

    // Its visibility follows updateMoreLiveEntryVisibility and its rect answers the "moreLiveBtn"
    // frame request. onDestroyView nulls it so the old view is not kept.
    internal var titleView: TextView? = null

    private var shown = false

    private var ready = false

    var imageView: ImageView? = null
        private set

    // Found under R.id.T1 in addLiveBizTopFragment; pendingAnimator is taken from it.
    private var topViewGroup: ViewGroup? = null

    private var bottomContainer: FragmentContainerView? = null

    // Set to the guard pendant container in addGuardPendantFragment and returned by
    // getFragmentContainer. The JvmName keeps its getter from clashing with that function on the
    // JVM.
    @get:JvmName("fragmentContainerValue")
    var fragmentContainer: FragmentContainerView? = null
        private set

    // The introduce container, R.id.live_introduce_container. hideIntroduceFragment hides it and
    // removes the LiveBizIntroduceFragment inside it.
    internal var firstFragmentContainer: FragmentContainerView? = null

    /** 奖品 fragment 的容器（第二 FragmentContainerView） */
    internal var fragmentContainer2: FragmentContainerView? = null

    val loadingView: LiveLoadingView?
        get() = liveLoadingView

    // The R.id.Qg0 container that holds LiveWorldChatFragment. onMessagesStart and
    // onMessagesCleared make it visible.
    private var fragmentContainer3: FragmentContainerView? = null

    private var button: Button? = null

    // Shown with the placeholder image by showPlaceholderImage; handler message 208 makes it GONE
    // again.
    private var coverImageView: ImageView? = null

    private var contentView: ViewGroup? = null

    private var expanded = false

    // Made on the first showShareGroup call and attached to the activity given on that call only.
    // Later calls only reconfigure it. Destroyed in releaseRoom and in onDestroy.
    private var watchShareGroup: WatchShareGroup? = null

    private lateinit var shareLazy: Lazy<*>

    private lateinit var shareDialogLazy: Lazy<*>

    private lateinit var keys: Set<String>

    private lateinit var disturbStateChangedListener: DialogDisturbStateChangedListener

    private var gamePlatformRoomCoordinator: GamePlatformRoomCoordinator? = null

    private var gamePlatformPersonalRoomGate: GamePlatformPersonalRoomGate<GamePlatformRoomCoordinator>? = null

    private lateinit var pointListener: CountdownManager.PointListener

    // The manager of the current run of handleGiftDiscount. It exists only while that collection
    // runs, and gift list and GiftHalfBean events refresh it.
    internal var giftDiscountManager: LiveGiftDiscountManager? = null

    private lateinit var discountLazy: Lazy<*>

    private lateinit var gestureLazy: Lazy<*>

    private lateinit var gestureStateLazy: Lazy<*>

    private lateinit var horizontalGestureState: RoomHorizontalGestureState

    private val playDisableFeatures = PlayDisableFeatures()

    private lateinit var countMap: Map<Int, Int>

    private lateinit var popupLazy: Lazy<*>

    private val clubAuchorState: IsClubAuchorState? = null

    private var attached = false

    private lateinit var clubLazy: Lazy<*>

    private lateinit var clubStateLazy: Lazy<*>

    private lateinit var videoLazy: Lazy<*>

    private var h5PlayVideoManager: H5PlayVideoManager? = null

    // setLeftAnimVisible feeds it; its visible flow is passed to the left gift animation in
    // handleSmallGift.
    private val bigLeftAnimStateDispatcher = BigLeftAnimStateDispatcherImpl()

    private lateinit var bigGiftLazy: Lazy<*>

    private lateinit var leftAnimLazy: Lazy<*>

    private lateinit var chipGiftLazy: Lazy<*>

    private lateinit var shareListenerLazy: Lazy<*>

    // The share group's listener (through shareGroupListener). When sharing finishes it releases
    // the "share_menu" key that SharePopupMenuListener.onShareShow takes.
    private val watchShareGroupListener: WatchShareGroupListener = object : WatchShareGroupListener {
        override fun getLiveFeed(): LiveFeed? {
            return this@LiveBizFragment.getLiveFeed()
        }

        override fun isAnchor(): Boolean {
            return this@LiveBizFragment.isAnchor()
        }

        override fun onShareFinished() {
            setBlockedKey("share_menu", false)
        }
    }

    private lateinit var equipmentLazy: Lazy<*>

    private lateinit var upvoteLazy: Lazy<*>

    private var myEquipmentFragment: MyEquipmentFragment? = null

    private var commentAreaBlockDialog: CommentAreaBlockDialog? = null

    private lateinit var commentLazy: Lazy<*>

    private lateinit var blockLazy: Lazy<*>

    private lateinit var animatorLazy: Lazy<*>

    private var enterAnimator: ViewPropertyAnimator? = null

    private var exitAnimator: ViewPropertyAnimator? = null

    private lateinit var share_source: String

    private lateinit var channelState: String

    private lateinit var rtcLazy: Lazy<*>

    private lateinit var rtcHolderLazy: Lazy<*>

    private lateinit var rtcBizListener: CommonRtcBizListenerImpl

    // Created by setupProomManager for a party room; null elsewhere.
    internal var proomManager: LiveProomManager? = null

    private var bossClubManager: BossClubManager? = null

    private lateinit var bossClubLazy: Lazy<*>

    private lateinit var proomLazy: Lazy<*>


    // The mini view of the LiveBizContainer as a ViewGroup. It is null without a container, or
    // when the mini view is not a ViewGroup.
    override val container: ViewGroup?
        get() = getLiveBizContainer()?.getMiniView() as? ViewGroup

    private lateinit var containerLazy: Lazy<*>

    private lateinit var chatLazy: Lazy<*>

    private lateinit var initialized: AtomicBoolean

    // extraBufferCapacity 1000 with DROP_OLDEST means an emit never suspends. Once 1000 chats are
    // waiting, each new one drops the oldest.
    private val zhongJiangChatFlow = MutableSharedFlow<ChatZhongJiangChat>(
        replay = 0,
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private lateinit var zhongJiangLazy: Lazy<*>

    // Holds the guess-like dialog shown by showGuessDialog. The dialog's own dismiss listener and
    // dismissLiveGuessDialog hand it back through release.
    private val guideDialogReference = LiveFeatureGuideDialogReference<LiveGusseDialog>()

    private val giftBroadAnimAware = object : GiftBroadAnimAware {}

    private lateinit var giftBroadLazy: Lazy<*>

    private lateinit var giftCallBack: OnGiftCallBack

    // Turns a used backpack item and the view it was used from into a praise event. If either one
    // is null, nothing is sent.
    private val backpackUseListener: BackpackView.BackpackUseListener = object : BackpackView.BackpackUseListener {
        override fun onItemUsed(backpackItem: BackpackItem?, view: View?) {
            if (view != null && backpackItem != null) {
                liveBizViewModel.sendPraise(LivePraiseBackpackEvent(backpackItem, view))
            }
        }

        override fun dismiss() {}
    }

    @get:JvmName("multiCallBackValue")
    private val multiCallBack by lazy { MultiCallBack(onGiftCallBack, backpackUseListener, this) }

    private lateinit var multiLazy: Lazy<*>

    private lateinit var checkRunnable: Runnable

    private lateinit var redPointLazy: Lazy<*>

    // Each count change becomes a LiveBottomUpdateCountsEvent for the bottom bar, through
    // onMoreRedPointChanged.
    private val moreRedPointListener = MoreRedPointListener { type, unReadNum -> onMoreRedPointChanged(type, unReadNum) }

    private val tipCountListener: TipCountListener = object : TipCountListener {
        override fun onTipCount(count: Int) {
            bottomManager.post(LiveNotifyTipCountEvent(count))
        }
    }

    // Timer callbacks from watchTimeManager. The share dot goes to the bottom bar, the red point
    // to myTaskRedPointManager (a no-op before onCreate), and the hot word tick shows the outlay
    // hot word.
    private val mOnEventTimeListener = object : OnEventTimeListener {
        override fun onShareDotRefresh() {
            bottomManager.post(LiveRefreshFlShareDotEvent)
        }

        override fun onRedPointRefresh() {
            val manager = myTaskRedPointManager
            manager?.refresh(0)
        }

        override fun onTaskTime() {}

        override fun onHotWordTime() {
            getOutlayHotWordManager().postEvent(LiveOutlayHotWordShowEvent)
        }
    }

    private val playPagFlow: Flow<PlayPagData> by lazy {
        MutableSharedFlow<PlayPagData>()
    }

    private lateinit var pagLazy: Lazy<*>

    private lateinit var pagPlayLazy: Lazy<*>

    // Holds only the most recent response passed to onViewFrameResponse. Each call replaces the
    // previous one.
    private var viewFrameResponse: GetViewFrameResponse? = null

    private lateinit var musicDialogLazy: Lazy<*>

    /**
     * 选歌弹窗
     */
    private var musicRNDialog: MusicRNDialog? = null

    /**
     * 音乐卡片 fragment（不显示音乐时不创建，musicFragment 保持 null）
     */
    private var musicFragment: MusicFragment? = null

    private lateinit var currentText: String

    private var resumed = false

    private var collectJob: Job? = null

    private var pendingAnimator: ViewPropertyAnimator? = null

    private var actionButton: Button? = null;

    private var layoutHeight: Int = 0

    // Scoped to this fragment through viewModels() (made by the default factory below), so it is
    // cleared, and its chat room quit, when the fragment is destroyed for good.
    val liveBizViewModel: LiveBizViewModel by viewModels()

    // The only place the room's view model is built; the default factory below calls it once. Both
    // !! lookups throw if no ancestor fragment or activity provides a LiveVideoInfoHolder or a
    // SyncDataFlowHolder. Without a height dispatcher, the content height stays at 0.
    private val createdBizViewModel: LiveBizViewModel by lazy {
        val holder = findVideoInfoHolder()!!
        val videoInfoFlow = holder.videoInfoFlow
        // nearest parent fragment holding the sync data, else the activity
        var syncParent: Fragment? = parentFragment
        while (syncParent != null && syncParent !is SyncDataFlowHolder) {
            syncParent = syncParent.parentFragment
        }
        val syncHolder = (syncParent as? SyncDataFlowHolder) ?: (activity as? SyncDataFlowHolder)
        val syncDataFlow = syncHolder!!.syncDataFlow
        // nearest parent fragment dispatching the content height, else the activity
        var heightParent: Fragment? = parentFragment
        while (heightParent != null && heightParent !is DyContentHeightDispatcher) {
            heightParent = heightParent.parentFragment
        }
        val heightDispatcher = (heightParent as? DyContentHeightDispatcher) ?: (activity as? DyContentHeightDispatcher)
        val contentHeightFlow = heightDispatcher?.contentHeightFlow ?: MutableStateFlow(0)
        // Gets the RN layout's top and view events from rnLayoutViewModel, so that ViewModel is
        // created first in this fragment's store.
        LiveBizViewModel(
            liveWatch, userId, videoInfoFlow, syncDataFlow, getLiveFeed(), contentHeightFlow, getFromKey(),
            requireActivity().application, rnLayoutViewModel.top, rnLayoutViewModel.viewsEvents
        )
    }

    // Holds null while the root has no positive size. updateLyricsViewport sets it, onDestroyView
    // clears it, and observeFixedLyricsLayout combines it with the audience entry state.
    private val fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport?> =
        MutableStateFlow(null)

    private val fixedLyricsRuntimeStateFlow: MutableStateFlow<MusicFixedLyricsRuntimeState> =
        MutableStateFlow(MusicFixedLyricsRuntimeState())

    // Kept in this fragment's ViewModelStore; getViewModelStoreOwner returns this fragment for the
    // gift panel too.
    internal val giftPanelViewModel: GiftPanelViewModel by viewModels()

    // Read once, when the fragment object is built. A later login does not change it, so the
    // fragment keeps the id it was built with.
    private val userId: String = UserUtilsLite.getUserId()

    private val visibleLiveData = MutableLiveData<Boolean>()

    private var lastLiveId: String = ""

    // Forwards every root layout change to onRootLayoutChange, which sizes the lyrics viewport and
    // reports size changes.
    private val rootLayoutChangeListener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        onRootLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }

    // Handed out through getHandler and to showWorldRedPacket. The fragment's own delayed messages
    // and runnables go through handler instead.
    private val weakHandler = WeakHandler(this, Looper.getMainLooper())

    private lateinit var playUIHideControl: PlayUIHideControl

    private var isFirstShow = true

    private val shownTips: MutableSet<String> = LinkedHashSet()

    // Maps a disturb state change to the key "dialog_disturb:<type>", so each type blocks and
    // unblocks on its own.
    private val dialogDisturbStateChangedListener = DialogDisturbStateChangedListener { state, disturbed ->
        setDialogDisturb(state, disturbed)
    }

    // Added to CountdownManager in onCreate and removed in onDestroy. It answers with the room's
    // current live id, feed and author id.
    private val countdownPointListener: CountdownManager.PointListener = object : CountdownManager.PointListener {
        override fun getLiveId(): String? {
            return this@LiveBizFragment.getLiveId()
        }

        override fun getLiveFeed(): LiveFeed? {
            return this@LiveBizFragment.getLiveFeed()
        }

        override fun getAuthorId(): String? {
            return this@LiveBizFragment.getAuthorId()
        }
    }

    // updateVersion is fed by applyGameGestureReset, pending is set by onHorizontalScrollDisabled,
    // onBackPressedHandled reads it, and onDestroyView resets it.
    private val roomHorizontalGestureState = RoomHorizontalGestureState()

    private val tipCountMap: MutableMap<Int, Int> = LinkedHashMap()

    // canShowPopup has side effects before it answers: it closes the proom manage dialog and the
    // wan panel and refreshes popupStateManager. It allows a popup only when no blocking key is
    // held, the screen is neither cleared nor landscape, the liveProomManager field is null or not
    // connected, and the more dialog key is not held.
    private val watchRoomPopupManager = WatchRoomPopupManager(object : WatchRoomPopupListener {
        override fun canShowPopup(): Boolean {
            liveProomManager?.sendDismissManageDialog()
            bottomManager.post(LiveDismissWanEvent)
            popupStateManager.refreshState()
            if (!isPopupBlocked() && popupStateManager.canShowPopup()) {
                val manager = liveProomManager
                if ((manager == null || !manager.isConnected()) && !blockedKeys.contains(MORE_DIALOG_KEY)) {
                    return true
                }
            }
            return false
        }
    })

    // Forwarded to BossClubManager through clubAnchorState; only the anchor flag reaches the
    // gradual manager.
    private val isClubAnchorState: IsClubAuchorState? = object : IsClubAuchorState {
        override fun onStateChanged(isMember: Boolean, lightOn: Boolean, isAnchor: Boolean) {
            getGradualManager().updateClubAuchorStatus(isAnchor)
        }
    }

    private var currentPkId: String = ""

    private var currentLinkId: String = ""


    override val commonRtcBizListener = CommonRtcBizListenerImpl()


    private val isFirstZhongJiang = AtomicBoolean(true)

    // When this reference creates a dialog, the callback binds the link-state listener to it.
    private val guessLikeDialogReference = LiveFeatureGuideDialogReference<LiveGusseDialog> { dialog -> bindGuessDialog(dialog) }

    // The gift panel's callback, reached through multiCallBack. Most panel events are forwarded;
    // the empty overrides ignore their events.
    private val onGiftCallBack: OnGiftCallBack = object : OnGiftCallBack {
        override fun dismiss() {
            // The listener hears of the dismissal before the H5 pk user selector closes.
            // onDismissed is posted to the handler, so the "gift_panel" key and the position flag
            // are reset on a later turn of the main loop.
            if (needNotifyGiftDismiss()) {
                val listener = this@LiveBizFragment.listener
                listener?.onGiftPanelDismiss()
            }
            getH5NativeManager().postEvent(H5HidePkUserSelectEvent)
            handler.post { this@LiveBizFragment.onDismissed() }
        }

        override fun follow(uid: String?, liveid: String?) {
            // A logged-out user is sent to login instead. A null or empty uid is ignored, and a
            // null live id is sent as "".
            if (UserUtilsLite.isLogin()) {
                if (uid != null && uid.isNotEmpty()) {
                    getFollowManager()?.follow(uid, liveid ?: "")
                }
            } else {
                ActivityJumpUtils.jumpLoginActivity(activity)
            }
        }

        override fun getRequestId(): String? {
            return this@LiveBizFragment.getRequestId()
        }

        override fun getWatchTime(): Long {
            return this@LiveBizFragment.getWatchTime()
        }

        override fun isClearScreen(): Boolean {
            return LiveGlobalStateManager.getState().value.clear
        }

        override fun onClickBattleGift(bean: GiftModel?, platform: Int) {
            if (bean == null) {
                return
            }
            liveBizViewModel.sendBattleGift(bean, platform)
        }

        override fun sendGiftAnimation(giftBean: GiftModel?, view: View?) {
            liveBizViewModel.sendPraise(LivePraiseGiftEvent(giftBean, view))
        }

        override fun showNewTips(show: Boolean) {
            bottomManager.post(LiveShowGiftIndicatorEvent(show))
            val showBuff = isShowBuff()
            StringBuilder().append("showNewTips----mStateBean.isShowBuff()==").append(showBuff)
            // isShowBuff() is read again here rather than reusing showBuff; both ask
            // UserBuffManager.
            bottomManager.post(
                LiveUpdateGiftButtonEvent(
                    show,
                    isShowBuff(),
                    liveBizViewModel.getExternalGiftPlatformConfig().value?.giftIcon
                )
            )
        }

        override fun noEnoughSunBalance() {}

        override fun onGiftSelected(bean: GiftModel?) {}

        override fun sendGiftSuccess(chatBean: ChatGift?, giftModel: GiftModel?) {}

        override fun show() {}

        override fun showProfile(showProfileBean: ShowProfileBean?) {}
    }

    // Filled by onPlayPag from inside a coroutine. With 1000 extra slots and DROP_OLDEST, the emit
    // never suspends.
    internal val playPagDataFlow = MutableSharedFlow<PlayPagData>(
        replay = 0,
        extraBufferCapacity = 1000,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    private var taskState: String = "all_completed"

    // Carries messages 101, 111, 161, 208, 1012, 6789, 104 and 105 to handleMessage, plus the
    // delayed close runnable and a few posted lambdas. onDestroy removes everything with
    // removeCallbacksAndMessages(null).
    private val handler = WeakHandler(this)

    // Each entry names one reason the watch is blocked (a dialog, the keyboard, a popup, a panel).
    // Only setBlockedKey should change it, since it also reports to the listener; onDestroy clears
    // it directly and reports false itself.
    private val blockedKeys: MutableSet<String> = LinkedHashSet()

    internal val liveWatch: LiveWatch by lazy {
        // Throws if the "key_live_watch" argument is missing. Created on first read and then
        // reused.
        BundleCompat.getParcelable(requireArguments(), "key_live_watch", LiveWatch::class.java)!!
    }

    // The mini window shows the party room name only when isProomMode is asked for and the feed
    // really is a proom; otherwise it shows the author's nickname. text!! requires a non-null
    // nickname in that case.
    private fun updateMiniInfo(isProomMode: Boolean) {
        val text = if (isProomMode && isProom()) getProomName() else getLiveFeed().author.nickname
        getLiveBizContainer()?.switchToMini(isProomMode, getLiveFeed().author.avatar ?: "", text!!, false)
    }

    private fun refreshMiniInfo(isProomMode: Boolean) {
        val text = if (isProomMode && isProom()) getProomName() else getLiveFeed().author.nickname
        getLiveBizContainer()?.switchToMini(isProomMode, getLiveFeed().author.avatar ?: "", text!!, false)
    }

    private fun LifecycleCoroutineScope.handleFlyPosition(view: View): Job = launch {
        HandleFlyPositionJob(view, this@LiveBizFragment).run()
    }

    // Restarts monitorMusicRoles each time the view reaches STARTED and cancels it when the view
    // stops, so role monitoring runs only while visible.
    private fun initSongRecognitionMonitorView() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                monitorMusicRoles()
            }
        }
    }

    // Opens the comment input through the bottom bar, then selects the fly id 500 ms later, once
    // the input is up. selectFlyId checks the activity again because it may have finished during
    // the delay.
    private fun showCommentInput(activity: FragmentActivity, bean: ShowInputEventBean) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            bottomManager.post(LiveActionCommentEvent(false))
            ThreadUtils.postDelayed({ selectFlyId(activity, bean) }, 500L)
        }
    }

    // Notifies the listener only when the set of blocking keys actually changes
    internal fun setBlockedKey(key: String, blocked: Boolean) {
        if (blocked && blockedKeys.add(key) || !blocked && blockedKeys.remove(key)) {
            // Example: from {} add "popup" → reports true; add "keyboard" → true again; add
            // "popup" again → no report, since the set did not change; remove "popup" → true,
            // since keyboard remains; remove "keyboard" → false.
            listener?.setWatchBlocked(blockedKeys.isNotEmpty())
        }
    }

    private fun waitAndNotifyResume() {
        // lifecycleScope belongs to the fragment, not the view, so setRoomJoined runs once, at the
        // first resume. If the fragment is destroyed before that, the coroutine is cancelled and
        // never runs.
        lifecycleScope.launch {
            withResumed {
                liveBizViewModel.setRoomJoined()
            }
        }
    }

    private fun handleFollowChanged() {
        // Without a follow manager, the collection is skipped and nothing else happens.
        repeatOnResumed(Lifecycle.State.RESUMED) {
            getFollowManager()?.followChanges?.collect {
                FollowChangedCollector(this@LiveBizFragment).emit(it)
            }
        }
    }

    private fun bindRelateId() {
        configSyncPull(liveBizViewModel.syncDataFlow, liveWatch.relateId, lifecycleScope)
    }

    private fun selectFlyId(activity: FragmentActivity, bean: ShowInputEventBean) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            try {
                // Only type 1 carries a fly id. For "12", event 12 is posted. A non-numeric id
                // such as "abc" makes parseInt throw, which is caught and printed.
                if (bean.type == 1 && !TextUtils.isEmpty(bean.flyId)) {
                    val flyId = bean.flyId
                    val parseInt = Integer.parseInt(flyId)
                    getEditInputManager().postEvent(LiveSetSelectFlyIdEvent(parseInt))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showPlaceholderImage() {
        coverImageView?.visibility = View.VISIBLE
        coverImageView?.setImageResource(R.drawable.live_placeholder_image)
        // Message 208 comes back 5 s later and hides the cover again. An earlier pending 208 is
        // not removed first.
        handler.sendEmptyMessageDelayed(208, 5000L)
    }

    private fun updateNamedGift(info: NamedGiftInfo) {
        getGiftPanelViewModel().updateNamedGiftInfo(info)
    }

    internal var musicRnDialog: MusicRNDialog? = null

    private var isMusicRnDialogShowing = false

    private var translationAnimator: ViewPropertyAnimator? = null

    private val watchSubscriptManager by lazy { LiveWatchSubscriptManager() }

    internal val countDownManager by lazy { LiveCountDownManager(handler, this) }

    // Without clear, a showing dialog is only hidden and reset to its first tab
    // when it can be reused; otherwise it is dismissed and released.
    private fun dismissMusicRnDialog(clear: Boolean) {
        val fragment = musicRNDialog ?: return
        if (!clear) {
            val dialog = fragment.dialog
            if (dialog != null) {
                // Without clear, a dialog that is not showing returns here untouched:
                // musicRNDialog stays set and isMusicRnDialogShowing is not reset.
                if (!dialog.isShowing) {
                    return
                }
                dialog.hide()
                setBlockedKey("music_rn", false)
                // On the reuse path the dialog stays in musicRNDialog, hidden, and only its tab is
                // reset. isMusicRnDialogShowing is left as it was.
                val readyDialog = getReadyMusicRNDialog()
                if (readyDialog != null) {
                    readyDialog.sendEvent(MusicDialogEvents.initTab())
                    return
                }
            }
        }
        // Reached when clear is true, when the dialog fragment has no Dialog yet, or when the
        // hidden dialog is not ready for events.
        isMusicRnDialogShowing = false
        // A dialog that was never shown has no fragmentManager, so only the reference is dropped.
        if (musicRNDialog?.fragmentManager != null) {
            musicRNDialog?.dismissAllowingStateLoss()
        }
        musicRNDialog = null
        setBlockedKey("music_rn", false)
    }

    private fun LifecycleCoroutineScope.handleFollowMap(): Job = launch {
        this@LiveBizFragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            getFollowManager()?.followMap?.collect { onFollowMapChanged(it) }
        }
    }

    private fun initVideoFlow() {
        val listener = getScreenLandListener()
        if (listener != null) {
            repeatOnResumed(Lifecycle.State.RESUMED) {
                initVideoFlow(listener)
            }
        }
    }

    private fun onNamedGiftSelected(info: NamedGiftInfo) {
        getGiftPanelViewModel().updateNamedGiftInfo(info)
    }

    // Moves the view by -400 px (up) or back to 0, with zero duration, so the change is immediate.
    // Nothing happens while translationAnimator is null.
    private fun translateAnimatedView(up: Boolean) {
        if (up) {
            translationAnimator?.translationY(-400.0f)
            translationAnimator?.setDuration(0L)
            translationAnimator?.start()
        } else {
            translationAnimator?.translationY(0.0f)
            translationAnimator?.setDuration(0L)
            translationAnimator?.start()
        }
    }

    private fun handleFollowMap() {
        repeatOnResumed(Lifecycle.State.RESUMED) {
            // Leaves this run of the block when no follow manager is found.
            val manager = getFollowManager() ?: return@repeatOnResumed
            val flow = manager.followMap
            flow.collect { onFollowMapChanged(it) }
        }
    }

    private fun initVideoStateChangeFlow() {
        lifecycleScope.launch {
            // combine emits nothing until both the video state flow and the layout flow have
            // emitted once. After that, a change in either one re-sends the latest pair. This runs
            // in lifecycleScope with no RESUMED gate. (The piece of LiveBizFragmentInitVideoStateChangeFlow.kt,
            // imported under another name: under its own this member would call itself.)
            collectVideoStateChange()
        }
    }

    // Preselects the panel tab, backpack item and gift described by the event, then opens the panel.
    private fun onGiftViewEvent(bean: GiftViewEventBean) {
        // The call arrives 300 ms after the GiftViewEventBean, so the fragment may already be
        // detached.
        if (isDetached) {
            return
        }
        getGiftPanelViewModel().updateType(bean.type)
        val type = bean.type
        " onEventMainThread type:$type"
        // Example: type 2, itemId 7 → the backpack item 7 is preselected. Type 1, itemId 0,
        // itemName "" → no gift is preset and the backpack selection is cleared. Type 1, itemId 5
        // → gift "5" is preset and the backpack is cleared.
        if (bean.type == 2 && bean.itemId > 0L) {
            val item = BackpackItem()
            item.item_id = bean.itemId
            getGiftPanelViewModel().backpackItemState.value = item
        } else {
            getGiftPanelViewModel().backpackItemState.value = null
        }
        if (bean.type == 1 && (bean.itemId > 0L || !TextUtils.isEmpty(bean.itemName))) {
            val model = GiftModel()
            model.giftname = bean.itemName
            model.giftid = bean.itemId.toString()
            getGiftPanelViewModel().updateGiftModel(model)
        }
        showGiftPanel()
    }

    private fun updateAudienceLiveMode(isSpecial: Boolean) {
        // Landscape is taken from the display; the sixth argument marks a special feed.
        AudienceFileter.setLiveMode(LiveMode(DisplayUtils.isLandscape(), false, false, false, false, isSpecial, false))
    }

    // Waits for the first full-effect chat, then attaches the effect fragment and feeds it the chat flow.
    private fun LifecycleCoroutineScope.handleFullEffect(): Job = launch {
        val chat = liveBizViewModel.fullScreenAnimEffect.first()
        val fragment = LiveBizFullEffectFragment.newInstance()
        // commitNow attaches the fragment before collectFullEffects runs. The first chat is passed
        // explicitly because first() has already consumed it from fullScreenAnimEffect.
        childFragmentManager.beginTransaction().add(R.id.di, fragment, "LiveBizFullEffectFragment").commitNowAllowingStateLoss()
        fragment.collectFullEffects(chat.chatBean, fullEffectChats)
    }

    private val clubAnchorState: IsClubAuchorState? = isClubAnchorState

    private var chipGiftAnimJob: Job? = null

    private lateinit var fixedLyricsRuntimeState: MutableStateFlow<MusicFixedLyricsRuntimeState>

    // Lazy because the helper needs requireActivity(). It is built on first use, not when the
    // fragment object is made.
    private val activityRotateHelperLazy: Lazy<ActivityRotateHelper> = lazy { createActivityRotateHelper() }

    private fun initVoiceRoomSongRecognitionAudioRoute() {
        // Starts only once. The job is kept in chipGiftAnimJob so stopSingingRecognition can
        // cancel it, and each role emission is reduced to whether recognition is allowed before it
        // reaches the route collector.
        if (isSongRecognitionAllowed() && chipGiftAnimJob == null) {
            chipGiftAnimJob = lifecycleScope.launch {
                musicRoleFlow
                    .map { role -> isSongRecognitionAllowed(role) }
                    .collect { route ->
                        voiceRoomRouteCollector().emit(route)
                    }
            }
        }
    }

    private fun getActivityRotateHelper(): ActivityRotateHelper {
        return activityRotateHelperLazy.value
    }

    private fun postPlayStateChange(enable: Boolean) {
        // Runs through ThreadUtils.post, so the indicator updates on a later turn. applyPlayState
        // only passes the flag on to updateSixinIndicator.
        ThreadUtils.post(Runnable { applyPlayState(enable) })
    }

    private fun setPlayFullParticleCallback(vs: VoteSurface.playFullParticleAnimCallBack) {
        liveBizViewModel.sendPraise(LivePlayFullParticleSetCallbackEvent(vs))
    }

    private fun setDialogDisturb(type: Int, disturb: Boolean) {
        // Example: type 3 disturbed → key "dialog_disturb:3" added; type 3 not disturbed → that
        // key removed.
        setBlockedKey("dialog_disturb:$type", disturb)
    }

    private fun applyPlayState(enable: Boolean) {
        if (enable) {
            updateSixinIndicator(true)
        } else {
            updateSixinIndicator(false)
        }
    }

    private fun handleGiftDiscount() {
        val owner = viewLifecycleOwner
        owner.repeatOnResumed(Lifecycle.State.RESUMED) {
            // One manager per run of this block. Its lambdas: read the platform's half bean from
            // cache; fetch the list, using the cache flag; count the platform as active only while
            // resumed and still selected; and push the half info to UserBuffManager and the bottom
            // gift button.
            val discountManager = LiveGiftDiscountManager(
                { platform -> GiftBaseCache.getGiftHalfBean(platform) },
                { platform, callback ->
                    GiftManagerKT.getGiftList(
                        "gift_entry_discount",
                        platform,
                        createGiftCallbackWrapper(callback, platform),
                        GiftBaseCache.isGiftListCached(platform)
                    )
                },
                { platform ->
                    owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                            liveBizViewModel.getGiftIntFlow().value == platform
                },
                { halfGiftItem ->
                    UserBuffManager.getInstance().setGiftHalfInfo(halfGiftItem, isDataReady())
                    logMessage(
                        "GiftDiscount",
                        "context platform=${
                            liveBizViewModel.getGiftIntFlow().value
                        }, halfFlag=${halfGiftItem?.halfFlag }"
                    )
                    val iconUrl = liveBizViewModel.getExternalGiftPlatformConfig().value
                    bottomManager.post(
                        LiveUpdateGiftButtonEvent(
                            isDataReady(),
                            isBottomVisible(),
                            iconUrl?.giftIcon
                        )
                    )
                }
            )
            // Example: resume → manager A is stored; pause → collection is cancelled, A is
            // disposed and the field nulled; resume again → manager B is stored.
            giftDiscountManager = discountManager
            try {
                // Each platform emitted by the gift flow is selected on this run's manager.
                // The finally block runs whether collection completes or the coroutine is
                // cancelled.
                liveBizViewModel.getGiftIntFlow().collect(GiftDiscountCollector(discountManager))
            } finally {
                // Release the manager once collection stops; only clear the field if it still holds this one
                discountManager.dispose()
                if (giftDiscountManager === discountManager) {
                    giftDiscountManager = null
                }
            }
        }
    }

    private fun reportScrollTrack(){
        // Missing party and stream ids are sent as ""; the listener then gets the "scroll"
        // from-action.
        watchTaskManager.reportScroll(getLiveId(),listener?.getPartyId()?: "",getTjdot(),listener?.getStreamId()?:"")
        listener?.handleFromAction("scroll")
    }

    private var fragmentContainerView: FragmentContainerView? = null

    private var anchorView: View? = null

    // The top offset starts from getTopInset (never below 0) and is corrected once insets are
    // applied. The post runs after the first layout pass, so the viewport is computed from real
    // sizes before insets are requested again.
    private fun setupContentRoot(rootView: View) {
        anchorView = rootView
        mode = getTopInset().coerceAtLeast(0)
        rootView.addOnLayoutChangeListener(layoutChangeListener)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            onWindowInsetsApplied(v, insets)
        }
        rootView.post {
            relayoutAndRequestInsets(rootView)
        }
    }

    // The top offset passed as the last FixedLyricsViewport argument: the larger of the system bar
    // top and marginWindowInsets.
    private var mode = 0

    /** Before its container removes it: the room's dialogs close with it. */
    fun prepareRemove() {
        dismissDialogs()
        dismissLiveGuessDialog()
    }

    // Does nothing when no guess dialog is held. Otherwise it resets and closes the dialog and
    // hands it back to the reference.
    private fun dismissLiveGuessDialog() {
        val dialog = guideDialogReference.getDialog() ?: return
        dialog.resetAndDismiss()
        guideDialogReference.release(dialog)
    }

    private val flagLiveData = MutableLiveData<Boolean>().also {
        it.value = true
    }

    private val voiceRoomSongRecognitionMicState: VoiceRoomSongRecognitionMicState get() = songRecognitionMicState

    // restartWatchTask resets and restarts it, reportScrollTrack reports through it, and
    // releaseRoom releases it.
    private val watchTaskManager: WatchTaskManager by lazy {
        WatchTaskManager()
    }

    private fun dismissEquipmentDialog() {
        try {
            val fragment = myEquipmentFragment
            // A dialog fragment must not be dismissed after its state is saved, so a null or saved
            // fragment is skipped; any other failure is caught and printed.
            if (fragment?.isStateSaved == false) {
                myEquipmentFragment?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isPlayDisabled(): Boolean {
        return playDisableFeatures.isDisabled()
    }

    private fun isSettingEnabled(): Boolean {
        // The setting is on only when the stored value is 1; a missing value reads as 0, so off.
        return PreferenceManagerLite.getIntPref(PreferenceManager.SETTING_SWITCH_KEY, 0) == 1
    }

    internal fun isSongRecognitionAllowed(roleState: MusicRoomRoleState): Boolean {
        return VoiceRoomSongRecognitionRolePolicy.isRecognitionAllowed(
            getLiveFeed().isPRoom,
            roleState.isRoleResolved,
            roleState.isHostRole,
            roleState.isZhubo,
        )
    }

    // showOverlays lifts the top group and the animated view by 400 px; hideOverlays puts both
    // back to 0. hideBottomContainer calls showOverlays, and showLiveBottom calls hideOverlays.
    private fun showOverlays() {
        animateInputTranslation(true)
        animateBottomOffset(true)
    }

    private fun hideOverlays() {
        animateInputTranslation(false)
        animateBottomOffset(false)
    }

    private fun onWindowInsetsApplied(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Example: system bar top 72, marginWindowInsets 80 → offset 80; negative values count as
        // 0. The insets are returned unconsumed, so child views still receive them.
        val systemTop = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top.coerceAtLeast(0)
        val marginTop = marginWindowInsets().coerceAtLeast(0)
        this.mode = systemTop.coerceAtLeast(marginTop)
        updateLyricsViewport(view)
        return insets
    }

    private fun relayoutAndRequestInsets(view: View) {
        updateLyricsViewport(view)
        ViewCompat.requestApplyInsets(view)
    }

    private fun updateTaskRedPoint(event: RedPointEventBus) {
        myTaskRedPointManager?.updateRedPoint(event.redPoint)
    }

    private fun finishActivity() {
        activity?.finish()
    }

    private fun handleGradualFragWidth(
        root: View,
        @IdRes fragmentId: Int,
        widthFlow: Flow<Size>,
    ) {
        // Each size sets the width of the view with that id; if the view is missing, the emission
        // is ignored.
        repeatOnResumed(Lifecycle.State.RESUMED) {
            widthFlow.collect { size ->
                root.findViewById<View>(fragmentId)?.updateLayoutParams {
                    width = size.width
                }
            }
        }
    }

    private fun handleGiftFilter(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            liveBizViewModel.getGiftIntFlow().collect(GiftFilterCollector(this@LiveBizFragment))
        }
    }

    private fun handleGradualFly(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            // Suspends until the first fly event, so the fragment is created and added only when
            // there is something to fly. That event is handed to the fragment's config explicitly
            // because this first() call has already taken it.
            val event: LiveGradualFlyEvent = liveGradualFlyManager.eventFlow.first()
            val fragment = LiveGradualFlyFragment.newInstance()
            // commit() only schedules the add, so config is called on a fragment that may not be
            // attached yet; it receives the flows, not views.
            childFragmentManager.beginTransaction()
                .add(R.id.sk, fragment, "LiveGradualFlyFragment")
                .commit()
            fragment.config(event, liveGradualFlyManager.eventFlow)
        }
    }

    private fun handleKickMe(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            // Type 10001 chats from the global chat flow count only when isKickMeChat matches this
            // room and the current user. Only the first kick is handled; afterwards the coroutine
            // ends.
            val kicked = ChatBeanFlow.getChatFlow().filterChat<BaseChat>(10001)
                .filter { chat -> isKickMeChat(chat) }
            // Whichever source reports the kick first wins
            merge(kicked, watchChatManager().kickOutFlow).first()
            listener?.refreshState()
        }
    }

    /**
     * 标记，选歌中是否有下载任务
     */
    private var downloadingFlag: Boolean = false

    private var visibilityActionButton: Button? = null

    private lateinit var roomIdLazy: Lazy<*>

    private lateinit var roomRoleFlowLazy: Lazy<StateFlow<MusicRoomRoleState>>

    private lateinit var audienceRequestFlowLazy: Lazy<StateFlow<MusicAudienceRequestContext>>

    private lateinit var roomConnectLazy: Lazy<*>

    private lateinit var visibilityFlagLazy: Lazy<Boolean>

    private lateinit var enhanceSurfaceLazy: Lazy<*>

    private val shareGroupListener: WatchShareGroupListener = watchShareGroupListener

    /**
     * 后台下载状态
     */
    private var cachedStatus: String = ""

    // Runs after login. It refreshes the club with the room ids, asks the proom manager for
    // status, updates the noble icon, reports a scroll, and asks for the external gift list again
    // 2 s later.
    internal fun refreshAfterLogin() {
        bossClubManager?.refresh(relateId, getRoomId())
        proomManager?.sendRefreshStatus()
        updateNobleInvisibleIcon()
        reportScrollTrack()
        refreshExternalGiftAfterLogin()
    }

    private fun shouldShowSongRecognitionMonitor(roleState: MusicRoomRoleState): Boolean {
        return SongRecognitionMonitorVisibilityPolicy.isVisible(
            isSettingEnabled(), getLiveFeed().isPRoom, roleState.isRoleResolved,
            roleState.isHostRole, roleState.isZhubo
        )
    }

    // Nearest parent fragment holding the dy settings, else the activity
    private fun findDySettingHolder(): DySettingHolder? {
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is DySettingHolder) {
            parent = parent.parentFragment
        }
        return parent as? DySettingHolder ?: activity as? DySettingHolder
    }

    private fun getViewRectInRoot(): Rect? {
        // offsetDescendantRectToMyCoords throws IllegalArgumentException unless titleView lies
        // under the fragment's root, and the root must be a ViewGroup for the cast.
        return titleView?.let { tv ->
            val rect = Rect()
            tv.getDrawingRect(rect)
            (view as ViewGroup).offsetDescendantRectToMyCoords(tv, rect)
            rect
        }
    }

    // Waits for the live to finish, then notifies the listener
    private fun LifecycleCoroutineScope.handleLiveFinish(): Job = launch {
        liveBizViewModel.chatEndCaptionFlow.first()
        listener?.onEnterRoom()
    }

    @get:JvmName("isLandscapeValue")
    private val isLandscape: Boolean
        get() = false

    internal fun handleChatSync(syncMsg: ChatSyncBean?) {
        if (syncMsg == null) {
            return
        }
        val roomId = syncMsg.roomId
        // Syncs for other rooms and syncs without data are dropped.
        if (!isCurrentRoom(roomId)) {
            return
        }
        val syncData: MultiSyncData = syncMsg.syncData ?: return
        handleSyncPull(syncData)
    }

    internal fun handlePushActiveDialog(pushActiveDialogBean: PushActiveDialogBean?) {
        if (isProom()) {
            return
        }
        // Not shown in party rooms, and not while the app is in the background; a null bean is
        // ignored too.
        if (BaseApplication.getInstance().isBackground()) {
            return
        }
        if (pushActiveDialogBean != null) {
            showPushActiveDialog(pushActiveDialogBean)
        }
    }

    private fun createEditInputManager(): LiveEditInputManager {
        return LiveEditInputManager()
    }

    private val audienceRequestFlow: StateFlow<MusicAudienceRequestContext>
        get() = audienceRequestContextFlow

    private fun handleLiveGesture() {
        launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
            val fragment: Fragment = this@LiveBizFragment
            var parent: Fragment? = fragment.parentFragment
            while (parent != null && parent !is LiveGestureDispatcher) {
                parent = parent.parentFragment
            }
            // With no dispatcher anywhere, collectGestures receives null.
            val dispatcher = parent as? LiveGestureDispatcher ?: fragment.activity as? LiveGestureDispatcher
            getLiveGestureManager().collectGestures(dispatcher?.getGestureEvents())
        }
    }

    private val isSimpleMode: Boolean
        get() = false

    // Once everything is completed, a pending dismiss runs unless the music dialog is showing
    private fun onMusicStatusChanged(status: String) {
        if (TextUtils.isEmpty(status)) {
            return
        }
        cachedStatus = status
        // Example: status "has_downloading" → handleDownloadState sets downloadingFlag. Later
        // "all_completed" → if the dialog is showing, only the flag is cleared; otherwise the
        // dialog is dismissed and released. An empty status changes nothing, not even
        // cachedStatus.
        if ("all_completed" == status && downloadingFlag) {
            if (isMusicDialogShowing()) {
                downloadingFlag = false
                return
            }
            dismissMusicRnDialog(true)
        }
    }

    private fun showPushActiveDialog(pushActiveDialogBean: PushActiveDialogBean) {
        // While quiet mode is off, a dialog opens only for a non-empty scheme that passes the URL
        // check. While quiet mode is on, the bean is stamped with this room's ids and kept by the
        // watcher.
        if (!DialogDisturbWatcher.getInstance().isDisturbing()) {
            if (!TextUtils.isEmpty(pushActiveDialogBean.scheme) && StringUtilsLite.isValidUrl(pushActiveDialogBean.scheme)) {
                JumpUtils.H5Dialog.create(pushActiveDialogBean.scheme).setTransparent(true).setAuthorId(getAuthorId())
                    .setRelateId(relateId).open()
            }
        } else {
            LogManager.getInstance()
                .writeLog(
                    DialogDisturbWatcher.TAG,
                    "LiveBase TYPE_ACTIVE_LIVE_DIALOG_ACTIVITY 178 \u5904\u4e8e\u514d\u6253\u6270\u6a21\u5f0f"
                )
            pushActiveDialogBean.mAuthorId = getAuthorId()
            pushActiveDialogBean.mRelateId = relateId
            DialogDisturbWatcher.getInstance().saveDialogBean(pushActiveDialogBean)
        }
    }

    // With the module switch off, any manager is cleared and dropped and null is returned. With it
    // on, one manager is reused and applyEnhance runs on every call. The manager reads the surface
    // through a lambda, so it always sees the current container surface.
    private fun obtainVideoEnhanceManager(): LiveVideoEnhanceManager? {
        if (!LiveVideoEnhanceConfig.isModuleEnabled()) {
            videoEnhanceManager?.clearEnhance()
            videoEnhanceManager = null
            return null
        }
        var manager = videoEnhanceManager
        if (manager == null) {
            manager = LiveVideoEnhanceManager { targetScreenSurface }
            videoEnhanceManager = manager
        }
        manager.applyEnhance()
        return manager
    }

    private val roomRoleFlow: StateFlow<MusicRoomRoleState>
        get() = musicRoomRoleStateFlow

    private fun LifecycleCoroutineScope.handleLiveStreams(): Job = launch {
        liveBizViewModel.liveStreamState.collect { }
    }

    private val visibilityFlag: Boolean
        get() = isMusicRoomWhitelisted()

    private fun setVisibilityButtonShown(show: Boolean) {
        // Anything but true hides the button with GONE, so it takes no space.
        visibilityActionButton?.visibility = if (show) View.VISIBLE else View.GONE
    }

    // Read again on each access; null without a container or before the container has a surface.
    private val targetScreenSurface: TargetScreenSurface? get() {
        return getLiveBizContainer()?.getTargetScreenSurface()
    }

    private val outlayHotWordManagerLazy: Lazy<LiveOutlayHotWordManager> = lazy { createOutlayHotWordManager() }

    private fun getOutlayHotWordManager(): LiveOutlayHotWordManager = outlayHotWordManagerLazy.value

    private fun collectGestureBlockerFlows() {
        // Each block turns one view model flow into a blocking key. The position flag, keyboard,
        // popup, more dialog and gift window hold their keys; a dismiss-dialog event closes the
        // room's dialogs instead.
        repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.positionFlag.collect {
                setBlockedKey("position", it)
            }
        }
        repeatOnResumed(Lifecycle.State.CREATED) {

            // This is the same flow that onKeyboardSupplementEvent and onKeyboardChanged emit
            // into, so its events only set the keyboard block here (handing them back to
            // onKeyboardChanged would emit them again without end).
            liveBizViewModel.keyboardChangeFlow.collect(KeyboardCollector(this@LiveBizFragment))
        }
        repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.popupFlow.collect {
                // A PopupShowEvent sets the "popup" key; any other popup event, such as
                // PopupHideEvent, clears it.
                setBlockedKey("popup", it is PopupShowEvent)
            }
        }
        repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.moreDialogFlow.collect {
                // Any emission sets the key. It is cleared only through setMoreDialogShown(false),
                // which the more dialog's dismiss listener calls.
                setBlockedKey(MORE_DIALOG_KEY, true)
            }
        }

        repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.dismissDialogFlow.collect {
                dismissDialogs()
            }
        }

        repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.getGiftStateFlow().collect{
                setBlockedKey("gift_window", it)
            }
        }
    }

    // 非 proom 房间，或 proom 房间的 KTV 配置可用
    private fun canUseKtv(): Boolean {
        // Because of the short-circuit, the feed's publicroom is read only for proom rooms.
        // Non-proom rooms are always allowed.
        return !isProom() || KtvCloudConfig.isRoomWhitelisted(getLiveFeed().publicroom)
    }

    // Entry point for the host to run the music dialog's pending close.
    fun runPendingTask() {
        handleDownloadState()
    }

    private fun getProomName(): String {
        return liveBizViewModel.proomBeanFlow.value?.prname ?: ""
    }

    private fun handleDownloadState() {
        // Example: cachedStatus "has_downloading" → downloadingFlag is set and the dialog is only
        // hidden and kept. Any other status, including "" → the dialog is dismissed and released.
        when {
            "has_downloading" == cachedStatus -> {
                downloadingFlag = true
                dismissMusicRnDialog(false)
            }

            else -> {
                dismissMusicRnDialog(true)
            }
        }
    }

    private fun isMusicDialogShowing(): Boolean {
        // false when no dialog fragment exists or it has no Dialog yet.
        return musicRNDialog?.dialog?.isShowing ?: false
    }

    // 键盘弹起时屏蔽手势，并把事件转发给 ViewModel
    private fun onKeyboardSupplementEvent(event: LiveKeyboardChangeEvent) {
        setBlockedKey("keyboard", event.isKeyBoardShow)
        liveBizViewModel.keyboardChangeFlow.tryEmit(event)
    }

    private fun onCommentAreaDialogDismiss(dialog: DialogInterface) {
        setBlockedKey("comment_area_block", false)
    }


    private val watchEnterManager by lazy {
        LiveWatchEnterManager()
    }

    // Created on first use. onCreate registers its conversation listener, onDestroy releases it,
    // and the unread queries and chat dialogs go through it.
    private val privateChatManager = lazy {
        createPrivateChatManager()
    }

    // Read lazily, so the arguments must be set before first use; this happens in
    // addLiveBottomFragment during onViewCreated.
    private val externalGiftRefreshDelayMs by lazy {
        requireArguments().getLong("key_external_gift_refresh_after_login_delay_ms", 0L)
    }

    internal val proomSettingManager: LiveProomSettingManager by lazy {
        LiveProomSettingManager(this)
    }

    private fun LifecycleCoroutineScope.handleMyUpvote(): Job = launch {
        // Like the other first-event handlers: the fragment is added only after a double tap, and
        // that tap is handed over explicitly because first() consumed it.
        val event = liveBizViewModel.doubleTapEvents.first()
        val fragment = LiveMyUpvoteFragment.newInstance()
        childFragmentManager.beginTransaction().add(R.id.ea0, fragment, "LiveMyUpvoteFragment").commitAllowingStateLoss()
        fragment.configDoubleTap(event, liveBizViewModel.doubleTapEvents)
    }

    // true unless this is a proom the current user is not part of
    private fun isUserOutsideProom(): Boolean {
        var result = true
        if (isProom()) {
            val manager = proomManager
            // Example: not a proom → true. Proom with no manager yet → false. Proom where the user
            // is on the link → false. Proom, manager present, user not on the link → true.
            if (manager == null || manager.isSelfOnLink()) {
                result = false
            }
        }
        return result
    }

    internal fun showCaptionFragment(captionGroupList: List<CaptionGroup>) {
        val fragment = childFragmentManager.findFragmentById(R.id.Wz)
        val liveId = getLiveId()
        // Added once: a fragment already in R.id.Wz, or an empty live id, stops it. Other
        // activities are asked to close before the caption fragment covers the room, and its
        // container gets a background color.
        if (fragment == null && !liveId.isNullOrEmpty()) {
            EventBusManager.getInstance().getBus().post(CloseActivityEvent(true))
            val captionFragment = CaptionFragment.newInstance(liveId, captionGroupList, true, true, false)
            childFragmentManager.beginTransaction().add(R.id.Wz, captionFragment, "CaptionFragment").commitAllowingStateLoss()
            val view: View? = findViewById(R.id.Wz)
            view?.setBackgroundColor(DisplayUtils.getColor(com.bralefen.resources.R.color.f))
        }
    }

    private fun LifecycleCoroutineScope.handleNotice(): Job = launch {
        val notice = liveBizViewModel.noticeEventFlow.first()
        // commitNow attaches the fragment before configNotice runs. The first notice is passed as
        // NoticeBase (null if it is another type), and later notices arrive filtered to
        // NoticeBase.
        val fragment = LiveBizNoticeFragment.newInstance(isScreenLandActive())
        childFragmentManager.beginTransaction().add(R.id.QG, fragment, "LiveBizNoticeFragment").commitNowAllowingStateLoss()
        fragment.configNotice(notice as? NoticeBase, liveBizViewModel.noticeEventFlow.filterIsInstance<NoticeBase>())
        fragment.setWatchNoticeGroupListener(NoticeGroupListener(this@LiveBizFragment))
    }

    private fun isPrivacyLive(): Boolean {
        // A detached fragment reports false rather than reading the feed.
        if (isDetached) {
            return false
        }
        return getLiveFeed().isPrivacy()
    }

    private fun createGamePlatformCoordinator(key: String): GamePlatformRoomCoordinator {
        // Registers the coordinator as the current one and gives it the current web view.
        // onWebViewReady updates it when the H5 page later provides a new web view.
        val activity = requireActivity()
        val liveId = getLiveId() ?: ""
        val coordinator = GamePlatformRoomCoordinator(activity, key, liveId, viewLifecycleOwner)
        gamePlatformRoomCoordinator = coordinator
        coordinator.setWebView(getH5NativeManager().webView)
        return coordinator
    }

    internal fun showFansGroupRemindDialog(cr: ChatFansGroupRemind) {
        if (isProom()) {
            return
        }
        // At most one remind dialog: an existing fragment with the tag blocks another. Party rooms
        // never show it.
        if (childFragmentManager.findFragmentByTag("RemindDialogFragment") != null) {
            return
        }
        val remind = RemindDialogFragment.Remind(cr.headimg, cr.name, cr.text, cr.anchor, cr.day, cr.type, cr.bean)
        val fragment = RemindDialogFragment.newInstance(remind)
        childFragmentManager.beginTransaction().add(fragment, "RemindDialogFragment").commitAllowingStateLoss()
    }

    private lateinit var redPacketManagerLazy: Lazy<LiveRedPacketManager>

    // Ancestor fragment first, then the activity. Without either, a local state flow stands in, so
    // isScreenLandActive still works and dispatchSizeChange's width>height writes still count.
    private val screenLandListenerLazy: ScreenLandLisenter by lazy {
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is ScreenLandLisenter) {
            parent = parent.parentFragment
        }
        parent as? ScreenLandLisenter ?: activity as? ScreenLandLisenter ?: object : ScreenLandLisenter {
            private val land = MutableStateFlow(false)
            override fun onScreenLandChanged(isLand: Boolean) {
                land.value = isLand
            }

            override fun getScreenLandState(): StateFlow<Boolean> = land
        }
    }

    private lateinit var scrollControllerLazy: Lazy<ScrollController>

    private fun fansGroupSignRemind() {
        lifecycleScope.launch {
            // Collection runs in the fragment's lifecycleScope, not the view's, so it lasts until
            // the fragment is destroyed.
            liveBizViewModel.filteredChatFlow.collect(LiveBizFragmentFansGroupSignRemindCollector(this@LiveBizFragment))
        }
    }

    /** The music dialog, only once it can receive events. */
    private fun getReadyMusicRNDialog(): MusicRNDialog? {
        val dialog = musicRNDialog
        return if (dialog == null || !dialog.isEventTargetReady()) null else dialog
    }

    /** Shows the first upvote received from others in an overlay fragment. */
    private fun LifecycleCoroutineScope.handleOtherUpvote(): Job = launch {
        // When the user has hidden others' upvotes, no fragment is ever added, and the coroutine
        // ends at once.
        if (PreferenceManager.isOtherUpvoteHidden()) {
            return@launch
        }
        val flow = upvoteManager.upvoteEvents
        val event: UpvoteReceiveEvent = flow.first()
        val fragment = LiveOtherUpvoteFragment.newInstance()
        childFragmentManager.beginTransaction()
            .add(R.id.ea0, fragment, "LiveOtherUpvoteFragment")
            .commitAllowingStateLoss()
        fragment.configOtherUpvote(event, upvoteManager.upvoteEvents)
    }

    private fun isActiveState(): Boolean {
        // isResumed is true only between onResume and onPause.
        return isResumed
    }

    private fun releaseGamePlatformCoordinator(coordinator: GamePlatformRoomCoordinator) {
        // The field is cleared only if it still holds this coordinator, so releasing an older one
        // cannot drop its replacement.
        coordinator.dispose()
        if (gamePlatformRoomCoordinator === coordinator) {
            gamePlatformRoomCoordinator = null
        }
    }

    // A party room's p_game sync value reaches its game coordinator through the gate, which
    // creates the coordinator for a game-37 snapshot and releases it otherwise; the game's gesture
    // resets and the H5 state are collected for every room. All follow the view's lifecycle.
    private fun collectGameAndH5Flows() {
        val scope = viewLifecycleOwner.lifecycleScope
        if (isProom()) {
            val roomId = getLiveFeed().publicroom.orEmpty()
            val gate = GamePlatformPersonalRoomGate({ createGamePlatformCoordinator(roomId) }, ::releaseGamePlatformCoordinator)
            gamePlatformPersonalRoomGate = gate
            // The p_game sync key of this public room; a null publicroom becomes "".
            val key = SyncKey.KeyOfSyncKey(MultiSyncPull.KEY_P_GAME, roomId)
            scope.launch {
                liveBizViewModel.syncDataFlow.collect(
                    LiveBizFragmentOnViewCreated21<SyncValue>(key, gate, roomId, gamePlatformRoomCoordinator)
                )
            }
        }
        scope.launch {
            GameManager.instance.gestureResetFlow.filterNotNull()
                .collect(LiveBizFragmentOnViewCreated41<GameGestureResetTracker.Reset>(this@LiveBizFragment))
        }
        scope.launch { onViewCreated81(this@LiveBizFragment) }
    }

    private fun isLinkMemberWithState(uid: String?): Boolean {
        // Requires both that the uid is among the link room members and that the room is linking.
        return findLinkRoomMember(uid) != null && isLinking()
    }

    /** Looks the uid up among the members of the current link room. */
    private fun findLinkRoomMember(uid: String?): MemberBean? {
        if (uid.isNullOrEmpty()) {
            return null
        }
        // Any link state other than LinkRoom, including no holder, gives null.
        val room = getLinkRoomHolder()?.linkState?.value as? LinkRoom ?: return null
        val members = room.linkMembers
        return members.firstOrNull { uid == it.uid }
    }

    // Creates the red packet manager on first call; addRedPacketFragment reads the same lazy.
    internal fun getRedPacketManager(): LiveRedPacketManager {
        return redPacketManager.value
    }

    /** Shows the first outlay hot word event in an overlay fragment. */
    private fun LifecycleCoroutineScope.handleOutlayHotWord(): Job = launch {
        val event: LiveOutlayHotWordEvent = getOutlayHotWordManager().eventFlow.first()
        val fragment = OutlayHotWordFragment.create()
        childFragmentManager.beginTransaction()
            .add(R.id.VH, fragment, "OutlayHotWordFragment")
            .commitNowAllowingStateLoss()
        // commitNow attaches the fragment under R.id.VH before config; this also makes
        // hasPluginFragment true from now on.
        fragment.config(event, getOutlayHotWordManager().eventFlow)
    }

    private fun isStateEnabled(): Boolean {
        return liveBizViewModel.interactionEnabled.value
    }

    private fun onGusseClick(view: View) {
        showGuessDialog()
    }

    private fun shouldSkipUid(uid: String?): Boolean {
        return false
    }

    private fun onRootLayoutChange(
        view: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // A null view throws NullPointerException. The new bounds size the chat area and its lines.
        updateLyricsViewport(view!!)
        dispatchSizeChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }

    internal fun getScreenLandListener(): ScreenLandLisenter {
        // Never null: screenLandListenerLazy falls back to its local listener.
        return screenLandListenerLazy
    }

    private fun onPerformActionClick(view: View) {
        onScreenClick()
    }

    private fun createLiveFlyManager(): LiveFlyManager {
        return LiveFlyManager()
    }

    internal fun getScrollController(): ScrollController? {
        return findScrollController(this)
    }

    /** Shows the first praise event in an overlay fragment. */
    private fun LifecycleCoroutineScope.handlePraise(): Job = launch {
        val event: LivePraiseEvent = liveBizViewModel.praiseEvents.first()
        val fragment = LivePraiseFragment.newInstance()
        childFragmentManager.beginTransaction()
            .add(R.id.ea0, fragment, "LivePraiseFragment")
            .commitNowAllowingStateLoss()
        fragment.configPraise(event, liveBizViewModel.praiseEvents)
    }

    private var launchJob: Job? = null

    private var viewAnimator: ViewPropertyAnimator? = null

    private var cachedPublicRoom: String = ""

    // NewInstanceFactory stores it in this fragment's ViewModelStore, so every access returns the
    // same instance. createdBizViewModel reads its top and view events, observeRNActiveChange its
    // active flag, and applyLinkMic checks that flag.
    private val rnLayoutViewModel: RNLayoutViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory(),
        ).get(RNLayoutViewModel::class.java)
    }

    // Only voice rooms (proom feeds) qualify, so the policy is always called with isVoiceRoom
    // true. The cloud switch decides the rest.
    private fun isSongRecognitionAllowed(): Boolean {
        if (!getLiveFeed().isPRoom) return false
        return VoiceRoomSongRecognitionLifecyclePolicy.isActiveInVoiceRoom(
            isVoiceRoom = true,
            cloudEnabled = KtvCloudConfig.isSingingRecognitionEnabled(),
        )
    }

    private fun dispatchSizeChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Only a real change of bounds is reported. Example: 1080x1920 → Size(1080, 1920) and
        // landscape false; after a layout to 1920x1080 → landscape true; a square root counts as
        // portrait.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            val width = right - left
            val height = bottom - top
            liveBizViewModel.onRootLayoutSizeChanged(Size(width, height))
            getScreenLandListener().onScreenLandChanged(width > height)
        }
    }

    internal fun showGiftPanelInternal(
        platform: Int,
        selectUid: String?,
        pkObj: JSONObject?,
    ): Job =
        lifecycleScope.launch {
            // In a proom, the gift receivers come from the linked users. With nobody linked, one
            // of two toasts is shown (depending on whether the user sits on the link) and no panel
            // opens.
            LivingLog.log("LiveBizViewModel", "showGiftPanelInternal")
            val proomData: ProomData?
            if (isProom()) {
                val linkUsers = proomManager?.getLinkedUsersWithFollow()
                val linkUids = linkUsers?.mapNotNull { it.user?.uid }
                if (linkUids.isNullOrEmpty()) {
                    if (proomManager?.isSelfOnLink() == true) {
                        ToastUtils.showToast(
                            AppEnvLite.getContext(),
                            "\u4e0d\u53ef\u4ee5\u7ed9\u81ea\u5df1\u9001\u793c\u7269\u54e6",
                        )
                    } else {
                        ToastUtils.showToast(
                            AppEnvLite.getContext(),
                            "\u4e3b\u64ad\u6b63\u5728\u6765\u7684\u8def\u4e0a\uff0c\u8bf7\u7a0d\u540e\u518d\u9001\u793c\u7269",
                        )
                    }
                    return@launch
                }
                // Receivers start as the linked users. They become the pool's ProomUser objects only
                // in seat mode, and only when the pool returns at least one user.
                var receivers: List<*> = linkUsers.orEmpty()
                if (isSeatMode()) {
                    val users = ArrayList<ProomUser>()
                    val poolUsers = AuchorPool.instance.getProomUsers(linkUids)
                    if (poolUsers != null && poolUsers.size > 0) {
                        for (user in poolUsers) {
                            if (user != null && !user.isMe()) {
                                // a seat number shows as the title when no readable title is set
                                if (user.sort != null &&
                                    (TextUtils.isEmpty(user.title) || TextUtils.isDigitsOnly(user.title))
                                ) {
                                    // Example: sort 5 with title "" or "12" → title "5"; a sort of
                                    // 5 with title "DJ" keeps "DJ". The current user is never a
                                    // receiver.
                                    user.title = user.sort.toString()
                                }
                                users.add(user)
                            }
                        }
                        receivers = users
                    }
                }
                // filterIsInstance keeps only ProomUser entries, so any entries of another type
                // left in linkUsers are dropped.
                proomData = ProomData(receivers.filterIsInstance<ProomUser>(), isProom(), false)
            } else {
                proomData = null
            }
            "showGiftPanelInternal: proomData=$proomData"
            val externalConfig: ExternalGiftPlatformConfig? = liveBizViewModel.getExternalGiftPlatformConfig().value
            // Example: platform NO_PLATFORM while the view model holds platform 3 → 3 is used.
            // Platform 2 → 2. The gift filter is switched to that platform before the panel data
            // is built.
            val realPlatform = if (platform == GiftListBean.NO_PLATFORM) liveBizViewModel.getGiftIntFlow().value else platform
            giftFilter.value.filterForPlatform(realPlatform)

            val liveInfo: LiveInfoSync? = liveBizViewModel.liveInfoFlow.value
            val isPk: Boolean = liveBizViewModel.getGiftStateFlow().value
            val pkMembers =
                liveInfo?.gift_sync?.map { MultipkGiftAuthorViewManager.PKMember(it.uid, it.live_id) }
            val holder: LinkRoomHolder? = getLinkRoomHolder()
            val link: SealedLink? = holder?.linkState?.value
            val room = link as? LinkRoom
            val memberCount = room?.linkMembers?.size
            "12PK-Check: Native linkRoomMembers size=$memberCount, isPk=$isPk"
            "showGiftPanelInternal platform = $platform,realPlatform:$realPlatform, selectUid = $selectUid, pkObj = $pkObj,"
            "showGiftPanelInternal externalConfig:$externalConfig,liveInfoState:$liveInfo,isPk:$isPk,exAuthorArray:$pkMembers"

            // Linked-room gifts are off unless the external config says linkRoomGiftOpen.
            val externalEnabled = externalConfig?.linkRoomGiftOpen ?: false
            val author: AuchorBean = getLiveFeed().author
            val data: GiftPanelWithData? =
                buildGiftPanelWithData(
                    realPlatform,
                    GIFT_PANEL_SOURCE,
                    author,
                    getLiveFeed().relateid.orEmpty(),
                    selectUid.orEmpty(),
                    pkObj,
                    getLiveFeed().isSupport3DGift,
                    getLiveFeed().isSupportVirtualGift,
                    getLiveFeed().tjdot ?: "",
                    externalEnabled,
                    isPk,
                    externalConfig?.rewardExtra ?: "",
                    pkMembers ?: emptyList(),
                    proomData,
                    isProom = isProom(),
                )
            // buildGiftPanelWithData can give null; then no panel is shown and no key is blocked.
            if (data != null) {
                showGiftPanel(data)
            }
        }

    // Searched again on every call; getFollowManager does not cache the result.
    private fun findFollowManager(): FollowManager? {
        var current: Fragment? = parentFragment
        while (current != null && current !is FollowManagerHolder) {
            current = current.parentFragment
        }
        val holder =
            current as? FollowManagerHolder
                ?: activity as? FollowManagerHolder
        return holder?.followManager
    }

    private fun observePriceBuffState() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            // Each buff info change re-posts the gift button: whether the data is ready, whether a
            // buff is present, and its icon.
            liveBizViewModel.buffInfoFlow.collect { bottomManager.post(LiveUpdateGiftButtonEvent(isDataReady(), it != null, it?.buffIcon)) }
        }
    }

    private fun createLeftGiftManager(): LiveLeftGiftManager {
        return LiveLeftGiftManager()
    }

    private fun createOutlayHotWordManager(): LiveOutlayHotWordManager {
        return LiveOutlayHotWordManager()
    }

    private fun onReleaseRotateClick(it: View) {
        releaseRotateHelper()
    }

    private fun getFromKey(): String {
        // "" when the argument is absent, which is the case for instances from newInstance.
        return requireArguments().getString("key_from") ?: ""
    }

    private fun handlePushActiveMessage(data: BasePushMessage) {
        if (data is PushActiveDialogBean) {
            // Login, version and room gates run in this order. A client older than client_version
            // drops the message. A liveid of "" or "0" is accepted for any room; any other liveid
            // must equal this room's.
            if (!UserUtilsLite.isLogin()) return
            val clientVersion = AppEnv.getVersionName()
            if (!TextUtils.isEmpty(data.client_version)) {
                if (Utils.compareVersion(clientVersion, data.client_version) < 0) return // 版本号太低
            }
            val liveId = getLiveId()
            if (!TextUtils.isEmpty(data.liveid) && "0" != data.liveid && !TextUtils.equals(data.liveid, liveId)) return // 不是发往本直播间的
            handlePushActiveDialog(data)
        }
    }

    private fun findLinkRoomHolder(): LinkRoomHolder? {
        var p = parentFragment
        while (p != null && p !is GetLinkRoomHolder) {
            p = p.parentFragment
        }
        val f = p as? GetLinkRoomHolder ?: (activity as? GetLinkRoomHolder)
        return f?.getLinkRoomHolder()
    }

    private fun findListener(): Listener? {
        var p = parentFragment
        while (p != null && p !is Listener) {
            p = p.parentFragment
        }
        // Unlike the lazy listener property, which only checks the direct parent, this walks every
        // ancestor and then the activity.
        return p as? Listener ?: (activity as? Listener)
    }

    private fun createGestureManager(): LiveGestureManager {
        return LiveGestureManager(this)
    }

    private fun showMusicRNDialog(isHostRole: Boolean, isPlayingAsMe: Boolean) {
        // Made once, bound to the public room for a proom or the relate id otherwise. Its download
        // status and close callbacks feed onMusicStatusChanged and handleDownloadState.
        if (musicRNDialog == null) {
            val openSyncLyric = isProom()
            musicRNDialog = MusicRNDialog.newInstance(
                if (isProom) getLiveFeed().publicroom.orEmpty() else liveWatch.relateId,
                isProom,
                isHostRole,
                isPlayingAsMe,
                openSyncLyric
            ).apply {
                listener = object : MusicRNDialog.MusicRNListener {
                    override fun downloadStatus(status: String) {
                        onMusicStatusChanged(status)
                    }

                    override fun onCloseRN() {
                        handleDownloadState()
                    }

                }
            }
        }
        downloadingFlag = false
        setBlockedKey("music_rn", true)
        // A dialog that already has its Dialog is shown again in place; otherwise the fragment is
        // shown through the child FragmentManager. The "music_rn" key is set first.
        musicRNDialog?.dialog?.run {
            musicRNDialog?.dialog?.show()
        } ?: run {
            musicRNDialog?.show(childFragmentManager, "MusicRNDialog")
        }
    }

    private fun hideBottomContainer() {
        showOverlays()
        // Moves the overlays with showOverlays, then tells the bottom bar to hide.
        bottomManager.post(LiveBottomShowEvent(false))
    }

    private fun getBizCode(): Int {
        return if (isProom) {
            226
        } else {
            697
        }
    }

    private fun getArType(): String? {
        return getLiveFeed().arType
    }

    private fun getTjdot(): String? {
        return getLiveFeed().tjdot
    }

    private fun observeRNActiveChange() {
        // The local only follows the latest active value while resumed; the view model's flow is
        // read directly elsewhere.
        var lastActive = rnLayoutViewModel.active.value
        repeatOnResumed(Lifecycle.State.RESUMED) {
            rnLayoutViewModel.active.collect { active ->
                lastActive = active
            }
        }
    }

    private fun launchReJoinChatRoomObserver(scope: LifecycleCoroutineScope): Job = scope.launch {
        liveBizViewModel.pkChatFlow.collect { }
    }

    // Built on first use of giftFilter from the feed's author, public room and relate id.
    private fun createGiftFilter() = LiveBizGiftFilter(
        getLiveFeed().authorId,
        getLiveFeed().publicroom,
        getLiveFeed().relateid
    )

    private var enterElapsedTime: Long = 0L

    private val topManager = lazy { LiveTopManager() }

    private val bigGiftManager: Lazy<LiveBigGiftManager> = lazy { LiveBigGiftManager() }

    private fun getBigGiftManager(): LiveBigGiftManager {
        return bigGiftManager.value
    }

    private fun getTopManager(): LiveTopManager {
        return topManager.value
    }

    private fun handleSmallGift(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            // The left gift fragment is added only after the first gift chat. That chat and the
            // live flow are passed with the gift positions, the big-gift left visibility, and the
            // left gift manager's events.
            val gift = watchChatManager().giftChatFlow.first()
            val fragment = LeftGiftAnimFragment.newInstance()
            childFragmentManager.beginTransaction()
                .add(R.id.kV, fragment, "LeftGiftAnim")
                .commit()
            fragment.configLeftGiftAnim(
                gift,
                watchChatManager().giftChatFlow,
                liveBizViewModel.positionManager.giftTop,
                liveBizViewModel.positionManager.giftSmall,
                bigLeftAnimStateDispatcher.visible,
                leftGiftManager.getEventFlow()
            )
        }
    }

    private fun handleSticker() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            // Without a link room holder the link state counts as "not linked".
            val linkFlow: Flow<Boolean> = getLinkRoomHolder()?.hasLinkState() ?: MutableStateFlow(false)
            combine(
                liveBizViewModel.syncDataFlow.hasStickerInfo(liveWatch.relateId, this),
                linkFlow
            ) { hasSticker, isLinking ->
                hasSticker && !isLinking
            }.collect(StickerVisibilityCollector(this@LiveBizFragment))
        }
    }

    // Walks up the parent fragments, then falls back to the activity.
    private fun LiveBizFragment.findLiveBizContainer(): LiveBizContainer? {
        var result = parentFragment
        while (result != null && result !is LiveBizContainer) {
            result = result.parentFragment
        }

        return result as? LiveBizContainer ?: activity as? LiveBizContainer
    }

    // Walks up the parent fragments, then falls back to the activity.
    private fun LiveBizFragment.findLiveFeed(): LiveFeed {
        var result = parentFragment
        while (result != null && result !is LiveFeedContainer) {
            result = result.parentFragment
        }

        val container = result as? LiveFeedContainer ?: activity as? LiveFeedContainer
        // Throws if neither an ancestor fragment nor the activity is a LiveFeedContainer, or if it
        // returns null; getLiveFeed depends on this.
        return container?.getLiveFeed()!!
    }

    private fun addLiveBizTopFragment(
        tran: FragmentTransaction
    ) {
        val fragment = LiveBizTopFragment.newInstance(liveWatch)
        // The top fragment's profile and heat events go to profileGroup, and the heat also goes to
        // the listener.
        fragment.setProfileGroupListener(object : LiveBizTopFragment.WatchProfileGroupListener {
            override fun onHeatUpdated(currentHeat: Long, highHeat: Long) {
                profileGroup.updateHeat(currentHeat, highHeat)
                listener?.updateHeat(currentHeat, highHeat)
            }

            override fun onHostFocusClick(auchor: AuchorBean?, pRoomPermission: PRoomPermission?) {
                profileGroup.showUserProfile(
                    auchor,
                    null,
                    childFragmentManager,
                    followHostCallback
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
                profileGroup.openUserProfile(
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
                FansGroupDialogFragment.show(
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
                profileGroup.openAudienceProfile(
                    uid,
                    displayuid,
                    username,
                    muserBean,
                    livingJumpId,
                    relateId
                )
            }

            override fun onPopularityPressed(
                maiXuListCap: Int,
                isProomMode: Boolean,
                currentHeat: Long,
                highHeat: Long
            ) {
                profileGroup.showPopularity(
                    isScreenLandActive(),
                    maiXuListCap,
                    isProomMode,
                    currentHeat,
                    highHeat
                )
            }
        })

        topViewGroup = findViewById(R.id.T1) as ViewGroup?
        pendingAnimator = topViewGroup?.let {
            it.animate()
        }

        // The caller commits the transaction; config only hands the fragment the flows it
        // collects.
        tran.add(R.id.T1, fragment, "LiveBizTop")

        fragment.config(
            liveBizViewModel.incomeFlow,
            watchChatManager().currentChat,
            watchChatManager().joinQuitFlow,
            watchChatManager().quitFlow,
            liveBizViewModel.proomBeanFlow,
            getTopManager().events,
            liveBizViewModel.actionEventFlow,
        )
    }

    // Example: "rank" → "h5_popup:rank"; null → "h5_popup:". onPopupShow and onPopupDismiss both
    // build the name here, so show and hide use the same key.
    internal fun buildH5PopupKey(key: String?) = "h5_popup:${key.orEmpty()}"

    private fun createLiveGusseDialog(activity: FragmentActivity): LiveGusseDialog {
        return LiveGusseDialog(
            activity,
            liveWatch.relateId,
            enterElapsedTime,
            null,
            null,
            toNewWatch = true
        ).apply {
            // A non-public guess-like dialog that closes on an outside touch and tells this room's
            // reference when it goes away.
            setPublicRoom(false)
            setCanceledOnTouchOutside(true)

            setStateListener(LiveBizFragmentShowLiveDialog1StateGetListener(this@LiveBizFragment))

            setOnDismissListener {
                releaseGuideDialog(this)
            }
        }
    }

    // The guess-like dialog asks this room whether a link is connecting.
    private fun bindGuessDialog(dialog: LiveGusseDialog) {
        dialog.setStateListener(LiveBizFragmentShowLiveDialog1StateGetListener(this))
    }

    private fun releaseGuideDialog(dialog: LiveGusseDialog) {
        guideDialogReference.release(dialog)
    }

    // Set by pausePlayback, which also blocks the watch. checkResumePlay and resetPlayState clear
    // it; onBackClicked resumes instead of going back while it is set.
    private var isPlayPaused = false

    // The watchSubscriptManager() function reads this lazy. The property of the same name above is
    // a separate instance.
    private val watchSubscriptManagerLazy = lazy(LazyThreadSafetyMode.NONE) {
        LiveWatchSubscriptManager()
    }

    // The room's chat manager, the one the view model builds over the room's chats.
    private val chatManagerLazy = lazy(LazyThreadSafetyMode.NONE) {
        liveBizViewModel.chatManager
    }

    // Main-thread-only lazy. Gift chats update buff prices through it, and launchBuffPriceHandler
    // collects its price events.
    private val buffGiftManagerLazy = lazy(LazyThreadSafetyMode.NONE) {
        LiveBuffGiftManager()
    }

    private fun addLiveBottomFragment(transaction: FragmentTransaction) {
        val fragment = LiveBottomFragment.newInstance(externalGiftRefreshDelayMs)
        // The bottom bar collects the buff info, PK state, posted bottom events, dismiss requests
        // and landscape state given here.
        fragment.config(
            buffInfoFlow = liveBizViewModel.buffInfoFlow,
            isPkState = liveBizViewModel.getGiftStateFlow(),
            liveBottomFlow = bottomManager.events,
            dismissDialogFlow = liveBizViewModel.dismissDialogFlow,
            isLandState = getScreenLandListener().getScreenLandState()
        )
        transaction.add(R.id.live_bottom_container, fragment, "LiveBottom")
    }

    private fun showMyEquipmentFragment(relateId: String?) {
        val activity = getActivity() ?: return
        // Shown on the activity's FragmentManager, with this fragment as the equipment container;
        // dismissEquipmentDialog closes it.
        myEquipmentFragment = MyEquipmentFragment.newInstance()?.apply { container = this@LiveBizFragment }
        myEquipmentFragment?.show(activity.supportFragmentManager, "MyEquipmentFragment")
    }

    internal fun pausePlayback() {
        // The listener blocks the watch as long as the pause lasts.
        isPlayPaused = true
        listener?.setWatchBlocked(true)
    }

    private fun buffGiftManager(): LiveBuffGiftManager = buffGiftManagerLazy.value

    private fun handleStreamChange(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            watchChatManager().streamFlow.collect(
                StreamChangeCollector(this@LiveBizFragment)
            )
        }
    }

    private fun prepareGradualFrag(transaction: FragmentTransaction) {
        val fragment = GradualFragment.newInstance()
        transaction.add(R.id.gradual_container, fragment, "GradualFragment")
        // The gradual chat gets the text chats of this room and author, then the gradual manager's
        // events. Its width follows the root size through GradualWidthJob, and the rest of its
        // setup waits for CREATED.
        fragment.configChatFlow(
            watchChatManager().textChatFlow,
            liveBizViewModel.liveWatch.relateId,
            getLiveFeed().getAuthorId().orEmpty()
        )
        fragment.config(getGradualManager().eventSharedFlow)
        val gradualContainer = requireView().findViewById<View>(R.id.gradual_container)
        lifecycleScope.launch { GradualWidthJob(liveBizViewModel.positionManager.rootSize, gradualContainer, this@LiveBizFragment, R.id.gradual_container).run() }
        lifecycleScope.launchWhenCreated {
            prepareGradualFrag1(fragment, this@LiveBizFragment)
        }
    }

    private fun postShowProomEvent(isClear: Boolean) {
        // Only party rooms post it, and the link entry is hidden whenever it is posted.
        if (!isProom()) return
        bottomManager.post(LiveShowProomEvent(isClear, true))
        setSupportLinkVisible(show = false)
    }

    private fun watchSubscriptManager(): LiveWatchSubscriptManager = watchSubscriptManagerLazy.value

    private fun handleVisibleGiftPanelRecipientSync() {
        launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
            // combine starts once all four flows have emitted; after that, any change resolves a
            // new recipient sync action.
            combine(
                liveBizViewModel.giftPanelShowingFlow,
                giftPanelViewModel.panelTypeState,
                liveBizViewModel.liveInfoFlow,
                giftTargetsFlow
            ) { showing, panelType, liveInfoItem, recipients ->
                RecipientSyncActionResolver(this@LiveBizFragment)
                    .resolveRecipientSyncAction(showing, panelType, liveInfoItem, recipients)
            }.collect(RecipientSyncActionCollector(this@LiveBizFragment))
        }
    }

    private fun addGuardPendantFragment(transaction: FragmentTransaction) {
        fragmentContainer = requireView().findViewById(R.id.guard_pendant_container)
        // fragmentContainer points at the guard pendant container from here on.
        val fragment = GuardPendantFragment.create3()
        transaction.add(R.id.guard_pendant_container, fragment, "GuardPendantFragment")
        fragment.config(liveBizViewModel.actionEventFlow)
    }

    private fun showPersonalRoomChangeDialog() {
        // Needs a live, non-finishing activity; the dialog is bound to the current room id.
        if (isActivityGone()) return
        val activity = getActivity() ?: return
        val dialog = PersonalRoomChangeDialog(activity, R.style.personal_room_change_dialog).apply {
            setRoomId(getRoomId())
        }
        dialog.show()
    }

    private fun watchChatManager(): WatchLiveChatManager = chatManagerLazy.value

    // 0 while the panel position is still null.
    private fun positionValue(): Int = giftPanelViewModel.positionState.value ?: 0

    private fun handleWatchPositionScene(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            liveBizViewModel.positionManager.sceneFlow.collect(
                WatchPositionSceneCollector(this@LiveBizFragment)
            )
        }
    }

    private lateinit var dySettingHolderLazy: Lazy<DySettingHolder>

    @get:JvmName("giftEventCenterValue")
    private val giftEventCenter by lazy { GiftEventCenter() }

    // Without a link holder the state is NO_LINK, and without a follow manager the follow map is
    // empty, so recipients can always be resolved.
    private val giftTargetsFlow by lazy {
        val linkStateFlow: StateFlow<SealedLink?> = getLinkRoomHolder()?.linkState ?: MutableStateFlow(NO_LINK)
        val followStatesFlow = getFollowManager()?.followMap ?: MutableStateFlow(emptyMap())
        combine(liveBizViewModel.getExternalGiftPlatformConfig(), linkStateFlow, followStatesFlow) { config, linkState, followStates ->
            GiftTargetsResolver.resolveRecipients(config, linkState ?: NO_LINK, followStates, userId)
        }
    }

    // 向上查找实现了 ClearScreenListener 的父 Fragment，找不到时取 Activity
    internal val clearScreenListener: ClearScreenListener? by lazy {
        var parent = parentFragment
        while (parent != null && parent !is ClearScreenListener) {
            parent = parent.parentFragment
        }
        parent as? ClearScreenListener ?: activity as? ClearScreenListener
    }

    private fun liveWatchEnterManager(): LiveWatchEnterManager {
        return watchEnterManager
    }

    private fun prepareH5() {
        // Each video size flag value asks the activity, when it is a BaseActivity, to show or hide
        // the H5 plugin.
        repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.videoSizeFlag.collect {
                (requireActivity() as? BaseActivity)?.showH5Plugin(it)
            }
        }
        // The room's H5 plugin page: LiveBizFragmentPrepareH51 puts an H5PluginFragment for the
        // video's orientation into h5_plugin_container and wires it to the room's sync data.
        viewLifecycleOwner.lifecycleScope.launch {
            liveBizViewModel.videoSizeFlag.collect(LiveBizFragmentPrepareH51<Boolean>(this@LiveBizFragment))
        }
    }

    private fun countDownManager() = countDownManager

    private fun launchWorldChatPosition(scope: LifecycleCoroutineScope, view: View): Job {
        return scope.launch {
            WorldChatPositionSync(view, this@LiveBizFragment).collect()
        }
    }

    private fun dySettingHolder() = findDySettingHolder()

    private fun handleWorldGiftFlag() {
        // Only rooms opened from "worldGift". If the gift channel has already timed out, the jump
        // is checked now; otherwise the later "giftChannel" room views event checks it.
        if (!TextUtils.equals("worldGift", getFromKey())) return

        if (LiveRoomViewsState.timedOutFlag.get()) checkWorldGiftJump()
    }

    private fun logFixedLyricsState(
        version: Long,
        mode: String,
        reason: String,
        runtimeLayout: MusicFixedLyricsRuntimeLayout?,
    ) {
        val rectSummary = runtimeLayout
            ?.bounds
            ?.let { "${it.left},${it.top},${it.width},${it.height}" }
            ?: "none"
        // Example: version 3, mode "OLD", reason "notVoiceRoom", no layout →
        // "3:OLD:notVoiceRoom:none". A repeat of the same summary is not logged again, because the
        // last one is kept in cachedPublicRoom.
        val state = "$version:$mode:$reason:$rectSummary"

        // 与上次相同则不重复记录
        if (state == cachedPublicRoom) {
            return
        }
        cachedPublicRoom = state
        logMessage(
            "LiveBizViewModel",
            "fixedLyrics version=$version,mode=$mode,reason=$reason,rect=$rectSummary"
        )

    }

    private fun setupProomManager(tran: FragmentTransaction) {
        // Only party rooms get a proom manager. It is bound to the listener's linking state and to
        // the sync, user, sort and upvote flows before the link fragment is wired to its events.
        proomManager = LiveProomManager(this)
        listener?.bindLinkingState(proomManager?.linkingState)
        proomManager?.observeSyncData(this, liveBizViewModel.syncDataFlow)
        proomManager?.observeProomUsers(this, liveBizViewModel.proomUsersFlow)
        proomManager?.observeProomUsersSort(this, liveBizViewModel.proomSortFlow)
        proomManager?.observeUpvote(this, liveBizViewModel.proomUpvoteFlow)

        val fragment = LiveProomLinkFragment.newInstance()
        fragment.bindProomEvents(
            proomManager!!.eventFlow,
            commonRtcBizListener.getEventFlow()
        )
        // Added without a container: the link fragment has no view slot here.
        tran.add(fragment, "LiveProomLinkFragment")
    }

    private fun updateProfileGroup(uid: String, displayuid: String, username: String, livingJumpId: String, mUserBean: AuchorBean, pRoomPermission: PRoomPermission, proom_room_type: String, proom_invariable_id: String, liveid: String, showTag: Boolean, showGiftIcon: Boolean) {
        val authorUid = getAuthor()?.uid ?: return
        if (authorUid.isNotEmpty()) {
            // The profile counts as followed when the feed is not a party room.
            val isFollowed = isPartyRoom2.not()
            profileGroup.updateProfile(
                uid, displayuid, username, mUserBean, livingJumpId, pRoomPermission,
                proom_room_type, proom_invariable_id, liveid, showTag, isFollowed, showGiftIcon
            )
        }
    }

    private fun observeFansGroupRemind(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            liveBizViewModel.fansGroupRemindFlow.collect(FansGroupRemindCollector(this@LiveBizFragment))
        }
    }

    private fun addRedPacketFragment() {
        val tran = childFragmentManager.beginTransaction()
        // Added in its own transaction, committed right away, separate from the one onViewCreated
        // commits.
        val fragment = LiveBizRedPacketFragment.newInstance(false)
        tran.add(R.id.GN, fragment, "LiveBizRedPacketFragment")
        fragment.config(
            action = liveBizViewModel.actionEventFlow,
            redPacketChatFlow = watchChatManager().redPacketFlow,
            worldRedPkBean = liveBizViewModel.worldRedPacketPkg,
            redPacketFlow = redPacketManager.value.getEventFlow(),
        )
        tran.commit()
    }

    private fun addMultiLinkMicFragment(tran: FragmentTransaction) {
        val roomId = getLiveFeed().relateid
        val uid = getLiveFeed().authorId
        // Added without a container, bound to the feed's relate id and author.
        val fragment = MultiLinkMicFragment.newInstance(roomId, uid)
        tran.add(fragment, "MultiLinkMicFragment")
        fragment.config(commonRtcBizListener.getEventFlow())
    }

    private lateinit var pushFlowManagerLazy: Lazy<*>

    private lateinit var h5WatchGroupLazy: Lazy<*>

    private lateinit var giftExtraTitleManagerLazy: Lazy<*>

    private lateinit var giftManagerLazy: Lazy<*>

    private lateinit var paySuccessDialogManagerLazy: Lazy<*>

    // The time of the first getTimestamp call, not of fragment creation.
    private val timestampLazy: Lazy<Long> = lazy { System.currentTimeMillis() }

    private lateinit var overlayReporterLazy: Lazy<*>

    private val liveGestureManagerLazy: Lazy<LiveGestureManager> = lazy { createGestureManager() }

    private val liveFlyManagerLazy: Lazy<LiveFlyManager> = lazy { createLiveFlyManager() }

    private lateinit var proomSettingManagerLazy: Lazy<*>

    // R.id.VH is where handleOutlayHotWord adds OutlayHotWordFragment, so this turns true once the
    // first outlay hot word has arrived.
    private val hasPluginFragment: Boolean
        get() {
            return childFragmentManager.findFragmentById(R.id.VH) != null
        }

    private fun onJsBridgeTimeout() {
        LogManager.getInstance().writeLog("H5PluginManager", "JSBeforeClose::mJSBridgeReturnTimeOut do closeLive")
        listener?.onCloseRoom(false)
    }

    private fun showWatchSubscriptFragment(curPartyId: String, partyId: String, userId: String, canExpand: Boolean, redPacketInfo: RenqiRedPacketInfo?) {
        // Not shown while the audit block is open. The fragment is attached with commitNow and
        // gets the room's chats, sync values and subscript events.
        if (isAuditBlockOpen()) return
        childFragmentManager.beginTransaction().add(R.id.KQ,
            WatchSubscriptFragment.newInstance(userId, curPartyId, partyId, canExpand).apply {
                redPacketInfo?.let { checkForRenqiRedPacket(it) }
                config(watchChatManager().baseChatFlow, liveBizViewModel.syncValueFlow, watchSubscriptManager().getEventFlow())
            }).commitNowAllowingStateLoss()
    }

    private fun createSnapManager() = LiveSnapManager(this, this)

    private fun getTimestamp(): Long = timestampLazy.value

    private fun createGradualFlyManager() = LiveGradualFlyManager()

    private val hasPraiseFragment: Boolean
        get() {
            return childFragmentManager.findFragmentByTag("LivePraiseFragment") != null
        }

    private fun onMoreRedPointChanged(type: Int, unReadNum: Int) {
        "WatchesListActivity mMoreRedPointListener type: $type , unReadNum: $unReadNum"
        // Forwards one type's unread count to the bottom bar.
        bottomManager.post(LiveBottomUpdateCountsEvent(type, unReadNum))
    }

    private fun addWorldChatFragment(tran: FragmentTransaction) {
        val fragment = LiveWorldChatFragment.newInstance()
        tran.add(R.id.Qg0, fragment, "LiveWorldChatFragment")
        fragment.configWorldChatDanmuFadeLength(liveBizViewModel.positionManager.worldChatFadeLength)
    }

    internal fun getLiveFlyManager(): LiveFlyManager = liveFlyManagerLazy.value

    private fun createH5NativeManager() = H5NativeManager(childFragmentManager, R.id.il)

    private fun showLiveBottom() {
        // Puts the overlays back with hideOverlays, then shows the bottom bar.
        hideOverlays()
        bottomManager.post(LiveBottomShowEvent(true))
    }

    private fun createProfileGroup() = WatchProfileGroup(profileListener()).apply {
        // Bound to this activity and feed; requireActivity makes first use before attach throw.
        setActivity(requireActivity());setLiveFeed(getLiveFeed())
    }

    private fun createPrivateChatManager() = LivePrivateChatManager(this)

    // Restarts the watch task with the "scroll" source
    private fun restartWatchTask() {
        val partyId = listener?.getPartyId() ?: ""
        watchTaskManager.reset()
        watchTaskManager.startWatchTask(getLiveId(), partyId, getTjdot(), "scroll")
    }

    internal suspend fun addOrUpdateBuffPrice(sealedBuffPrice: SealedBuffPrice) {
        val buffGiftFragment = childFragmentManager.findFragmentById(R.id.p6) as? BuffGiftFragment
            ?: BuffGiftFragment.newInstance(true, liveWatch.authorId)
        if (!buffGiftFragment.isAdded) {
            childFragmentManager.beginTransaction().add(R.id.p6, buffGiftFragment, "BuffGiftFragment").commitAllowingStateLoss()
            // A newly added fragment gets the price only once it is resumed
            buffGiftFragment.lifecycle.withResumed {
                // withResumed waits for the new fragment's own lifecycle, so the price is
                // delivered only once it can show it.
                buffGiftFragment.dispatchBuffPrice(sealedBuffPrice)
            }
            return
        }
        buffGiftFragment.dispatchBuffPrice(sealedBuffPrice)
    }

    private fun initActionFlow() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.actionEventFlow.collect(ActionEventCollector(this@LiveBizFragment))
        }
    }

    private fun createActivityRotateHelper() = ActivityRotateHelper(requireActivity())

    private fun createProomSettingManager() = LiveProomSettingManager(this)

    internal fun applyGameGestureReset() {
        // Does nothing until the game manager has a reset. The reset version is compared against
        // this room's id.
        val value = GameManager.instance.gestureResetFlow.value ?: return
        roomHorizontalGestureState.updateVersion(value.appRoomId, value.version, getRoomId().orEmpty())
    }

    private fun getLiveGestureManager(): LiveGestureManager = liveGestureManagerLazy.value

    private fun initBossClubManager() {
        // The shared BossClubManager instance is bound to this room: its callback, the anchor
        // state, and a request for the room's club info.
        bossClubManager = BossClubManager.getInstance()
        bossClubManager?.setCallback(this)
        bossClubManager?.setClubAnchorState(clubAnchorState)
        bossClubManager?.requestClubInfo(getLiveId(), getRoomId())
    }

    private fun createWatchTaskManager(): WatchTaskManager {
        return WatchTaskManager()
    }

    private fun updateLyricsViewport(videoContainer: View) {
        val videoWidth = videoContainer.width
        val containerHeight = videoContainer.height
        // No positive size means no viewport (null).
        if (videoWidth <= 0 || containerHeight <= 0) {
            this.fixedLyricsViewportFlow.value = null
            return
        }
        // Example: a 1080x1920 container is not wider than 16:9, so the width stays 1080. A
        // container wider than 16:9 gets the width DisplayUtils.getFixed169Width computes for its
        // height.
        val fixed169Width = if (DisplayUtils.isWiderThan169(videoWidth.toFloat(), containerHeight.toFloat())) {
            DisplayUtils.getFixed169Width(videoWidth.toFloat(), containerHeight.toFloat())
        } else {
            videoWidth.toFloat()
        }
        this.fixedLyricsViewportFlow.value = FixedLyricsViewport(
            videoWidth,
            containerHeight,
            fixed169Width.toInt(),
            this.mode
        )
    }

    private fun updateVideoEnhance() {
        // On: make or reuse the manager and apply. Off: clear and drop any manager.
        if (LiveVideoEnhanceConfig.isModuleEnabled()) {
            obtainVideoEnhanceManager()
        } else {
            if (videoEnhanceManager != null) {
                videoEnhanceManager?.clearEnhance()
                videoEnhanceManager = null
            }
        }
    }

    private val bottomContainerRect: Rect
        get() = bottomManager.frameRect ?: Rect()

    private var isRoomActive: Boolean = false

    // 本地中奖消息与聊天管理器中的中奖消息合并后的流
    private val zhongJiangFlow: Flow<ChatZhongJiangChat> by lazy { merge(chatZhongJiangFlow, watchChatManager().zhongJiangChats) }

    // No buffer: with no collector, pushPrize's emit returns at once and the chat is lost; with a
    // collector, the emit waits until the chat is taken.
    private val chatZhongJiangFlow = MutableSharedFlow<ChatZhongJiangChat>()

    private fun launchIntroduceFlow(scope: LifecycleCoroutineScope) = scope.launch {
        // Collected in the view's scope; the introduce collector reacts to the action events.
        liveBizViewModel.actionEventFlow.collect(LiveBizFragmentHandelIntroduceCollector(this@LiveBizFragment))
    }

    private fun startChatActiveDialogFlow() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.activeDialogFlow
                .collect(ChatActiveDialogCollector(this@LiveBizFragment))
        }
    }

    // 根据语音房、白名单、播放器可见性和视口计算固定歌词布局
    internal fun updateFixedLyricsRuntime(
        state: MusicAudienceRequestEntryState,
        viewport: FixedLyricsViewport?,
    ) {
        // Bounds are removed from every fallback state, so only the valid branch can carry fixed
        // lyrics bounds.
        val safeBaseState = state.copy(
            fixedLyricsBounds = null,
        )
        val layoutSpec = state.fixedLyricsLayoutSpec
        var mode = "OLD"
        var reason = "notVoiceRoom"
        var runtimeLayout: MusicFixedLyricsRuntimeLayout? = null
        // The first failing check sets the reason. Example: a whitelisted proom with the player
        // EXPLICIT_HIDDEN, a layout spec and a viewport, and a Valid layout result →
        // "FIXED_CONFIGURED"/"valid". The same room with the player in any other visibility →
        // "playerVisibility".
        val nextState = when {
            !isProom() -> {
                reason = "notVoiceRoom"
                safeBaseState
            }
            !isMusicRoomWhitelisted() -> {
                reason = "outsideWhitelist"
                safeBaseState
            }
            state.playerVisibility != MusicPlayerVisibility.EXPLICIT_HIDDEN -> {
                reason = "playerVisibility"
                safeBaseState
            }
            layoutSpec == null -> {
                reason = "layoutInvalidOrMissing"
                safeBaseState
            }
            viewport == null -> {
                reason = "viewportUnavailable"
                safeBaseState
            }
            else -> {
                when (
                    val layoutResult = FixedLyricsLayoutPolicy.computeLayout(
                        spec = layoutSpec,
                        viewport = viewport,
                    )
                ) {
                    is FixedLyricsLayoutResult.Invalid -> {
                        reason = layoutResult.reason.name
                        safeBaseState
                    }
                    is FixedLyricsLayoutResult.Valid -> {
                        val entryState = state.copy(
                            fixedLyricsBounds = layoutResult.bounds,
                        )
                        runtimeLayout = MusicFixedLyricsRuntimeLayout(
                            version = state.version,
                            bounds = layoutResult.bounds,
                            scale = layoutResult.scale,
                        )
                        mode = "FIXED_CONFIGURED"
                        reason = "valid"
                        entryState
                    }
                }
            }
        }
        musicFixedLyricsState.value = MusicFixedLyricsRuntimeState(
            entryState = nextState,
            runtimeLayout = runtimeLayout,
        )
        logFixedLyricsState(state.version, mode, reason, runtimeLayout)
    }

    // 同步 live_info 中的房间业务等级
    private fun syncLiveInfoBusinessLevels(syncPullBean: MultiSyncData) {
        val message = syncPullBean.getSyncValue("live_info")
        // Only the live_info of this room (id equal to the feed's relate id) updates the business
        // levels; a missing level is stored as "".
        if (message?.id == getLiveFeed().relateid) {
            val messageData = message?.data
            val businessLevel1 = messageData?.optString("business_level_1") ?: ""
            val businessLevel2 = messageData?.optString("business_level_2") ?: ""
            val businessLevel3 = messageData?.optString("business_level_3") ?: ""
            ProomStateGetter.setBusinessLevels(businessLevel1, businessLevel2, businessLevel3)
        }
    }

    // Called before every music command reaches the engine. It attaches recognition only in a
    // voice room with the user's mic on (isRoomActive) and the role allowed; otherwise it logs and
    // skips.
    private fun attachSongRecognitionRtc(rtcEngine: IRtcEngine?) {
        if (!isSongRecognitionAllowed()) {
            return
        }
        val role: MusicRoomRoleState = musicRoleFlow.value
        val canRecognize = isSongRecognitionAllowed(role)
        if (!isRoomActive || !voiceRoomSongRecognitionMicState.isRecognizingForRole(canRecognize)) {
            logMessage("LiveBizViewModel", "songRecognition skipAttachVoiceRoom reason=roleOffMic")
            return
        }
        KtvSingingRecognitionRtcAdapters.attachVoiceRoom(rtcEngine, liveWatch.relateId)
    }

    private fun launchZhongjiangFlow(scope: LifecycleCoroutineScope) = scope.launch {
        zhongJiangFlow.collect(LiveBizFragmentHandelZhongjiangCollector(this@LiveBizFragment))
    }

    private fun startCountDownFlow() {
        // Countdown chats are collected from CREATED onward and handled by CountDownChatCollector.
        repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.countDownChatFlow
                .collect(CountDownChatCollector(this@LiveBizFragment))
        }
    }

    private fun handleSyncPull(syncPullBean: MultiSyncData) {
        // One sync is applied in this order: guard, upvote, then the live_info business levels.
        handleSyncGuard(syncPullBean)
        handleUpvoteSyncData(syncPullBean)
        syncLiveInfoBusinessLevels(syncPullBean)
    }

    private var textView: TextView? = null

    private val multiPkRecipientDisplayItemsLazy: Lazy<Flow<List<MultiPkRecipientDisplayItem>>> = lazy { giftTargetsFlow }

    private fun getMultiPkRecipientDisplayItemsFlow(): Flow<List<MultiPkRecipientDisplayItem>> {
        return multiPkRecipientDisplayItemsLazy.value
    }

    private fun handleActivityResult() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            // Nearest parent fragment holding activity results, else the activity.
            var parent: Fragment? = parentFragment
            while (parent != null && parent !is GetActivityResultHolder) {
                parent = parent.parentFragment
            }
            val holder = parent as? GetActivityResultHolder
                ?: activity as? GetActivityResultHolder
                ?: return@repeatOnResumed
            val resultHolder: ActivityResultHolder = holder.getResultHolder() ?: return@repeatOnResumed
            val resultFlow = resultHolder.getResultFlow()

            resultFlow.collect(LiveBizFragmentHandleActivityResultCollector(this@LiveBizFragment))
        }
    }

    private fun initEndCaptionFlow() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.chatEndCaptionFlow.collect(EndCaptionCollector(this@LiveBizFragment))
        }
    }

    private fun refreshExternalGiftAfterLogin() {
        // Checks login both before and after the fixed 2 s wait, so a logout during the wait sends
        // nothing. The bottom bar is asked only while the fragment is at least CREATED.
        if (!UserUtilsLite.isLogin()) {
            return
        }
        lifecycleScope.launch {
            delay(2000)
            if (!UserUtilsLite.isLogin()) return@launch
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                bottomManager.post(LiveGetExternalGiftEvent)
            }
        }
    }

    private fun LifecycleCoroutineScope.handleBaseLinePosition(
        baseLineView: View,
    ): Job = launch {
        val positionManager = liveBizViewModel.positionManager
        // Non-positive chat tops are skipped, so the base line moves only once the chat position
        // is known.
        positionManager.chatTop.filter { it > 0 }.collect(BaseLineMarginCollector(baseLineView))
    }

    private fun initFlyChatFlow() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            watchChatManager().levelUpFlow.collect(FlyChatCollector(this@LiveBizFragment))
        }
    }

    private var rootView: View? = null

    private fun releaseRoom() {
        // Closes the room's dialogs and share group, posts the portrait comment button, drops the
        // delayed close, detaches the club, and then resets the global live, popup, gift and rank
        // state for the next room.
        dismissEquipmentDialog()
        this.watchShareGroup?.destroy()
        onCommentBtnClick()
        handler.removeCallbacks(delayedCloseRunnable)
        this.bossClubManager?.removeClubAnchorState(clubAnchorState)
        this.bossClubManager?.release()
        AudioLiveStateGetter.getInstance().setLiving(false)
        AudioLiveStateGetter.getInstance().setInRoom(false)
        ActiveDialogPopManager.cancelCheck("Live finish")
        WatchState.watching.set(false)
        this.giftPanelViewModel.resetAll()
        try {
            ProomBugReportManager.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        UserBuffManager.getInstance().stopCountdown()
        GiftManagerCache.getInstance().clearRoomGifts()
        this.watchRoomPopupManager.clearAll()
        GiftManagerCache.getInstance().clearRoomCache()
        LiveContributeRankManager.getInstance().resetRank()
        ActiveDialogPopManager.switchPopType(ActivePopType.UNLIVE_POP)
        giftPanelViewModel.onEmperorBuffEnd(NotifyEmperorBuffEndEvent("PlayView--releaseRoom"))
        watchTaskManager.release()
        RemindDialogFragment.dismiss(childFragmentManager)
        ChangeClearnessManager.getInstance().reset()
    }

    private fun releaseKeyboardEventSupplement() {
        keyboardEventSupplementManager?.release()
        keyboardEventSupplementManager = null
    }

    private fun animateInputTranslation(up: Boolean) {
        if (up) {
            // Moves R.id.T1 up by 400 px (up) or back to 0, immediately; nothing happens when the
            // top group was not found.
            pendingAnimator?.translationY(-400F)
            pendingAnimator?.duration = 0
            pendingAnimator?.start()
        } else {
            pendingAnimator?.translationY(0F)
            pendingAnimator?.duration = 0
            pendingAnimator?.start()
        }

    }

    private fun getGradualManager(): GradualManager {
        return gradualManagerLazy.value
    }

    /**
     * 大额礼物
     */
    private fun launchBigGiftHandler(scope: LifecycleCoroutineScope) = scope.launch {
        // Disabled effects are skipped, and the fragment is added only for the first enabled one.
        val flow = bigGiftEffects.filter { it.enabled }
        val giftEffect = flow.first()
        val bigGiftFragment = BigGiftFragment.newInstance()
        childFragmentManager.beginTransaction().add(R.id.A3, bigGiftFragment, "BigGiftFragment").commitAllowingStateLoss()
        bigGiftFragment.configBigGift(
            giftEffect,
            bigGiftEffects,
            liveBizViewModel.positionManager.giftTop,
            liveBizViewModel.positionManager.giftSmall,
            bigGiftManager.value.getEventFlow()
        )

    }

    private fun initGuardPendantFlow() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.guardPendantHiddenFlow.collect(GuardPendantCollector(this@LiveBizFragment))
        }
    }

    // Main-thread-only lazy. Gradual fly events, the dance state and chat messages all go through
    // this one manager.
    internal val liveGradualFlyManager: LiveGradualFlyManager by lazy(LazyThreadSafetyMode.NONE) {
        LiveGradualFlyManager()
    }

    private val gradualManagerLazy: Lazy<GradualManager> = lazy(LazyThreadSafetyMode.NONE) {
        GradualManager()
    }

    private fun launchBuffPriceHandler(scope: LifecycleCoroutineScope) {
        repeatOnResumed(Lifecycle.State.CREATED) {
            // Price events from received gifts and from the sync data go into one collector.
            merge(
                buffGiftManager().getPriceEvents(),
                liveBizViewModel.syncDataFlow.mapBuffPrice(liveWatch.authorId)
            ).collect(BuffPriceCollector(this@LiveBizFragment))
        }
    }

    private var iconView: ImageView? = null

    private var chatVisible: Boolean = true

    // WhileSubscribed keeps the upstream running only while something collects it. Before the
    // first value, a non-proom room counts as role resolved.
    private val musicRoomRoleStateFlow: StateFlow<MusicRoomRoleState> by lazy {
        MusicRoomRoleFlow(liveBizViewModel.proomUsersFlow, this)
            .stateIn(
                scope = lifecycleScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = MusicRoomRoleState(!getLiveFeed().isPRoom)
            )
    }

    override val musicWidgetViewModelFactory: ViewModelProvider.Factory by lazy {
        // Lazy because it needs isProom() and the host owner, which are only safe after attach.
        MusicWidgetViewModelFactory(this, isProom(), hostOwner(), musicFixedLyricsState)
    }

    private fun initLeaveSaveFlow() {
        // The three refs are shared with LeaveSaveCollector across emissions: first send true,
        // messages accepted, and a 20000 ms interval, which the collector may change.
        val isFirstSend = Ref.BooleanRef().apply { element = true }
        val leaveSaveInterval = Ref.IntRef().apply { element = 20 * 1000 }
        val canAcceptLeaveMessage = Ref.BooleanRef().apply { element = true }
        lifecycleScope.launch {
            watchChatManager().leaveSaveFlow.collect(
                LeaveSaveCollector(
                    isFirstSend,
                    canAcceptLeaveMessage,
                    leaveSaveInterval,
                    this@LiveBizFragment
                )
            )
        }
    }

    // 停止演唱识别并释放相关资源
    private fun stopSingingRecognition(reason: String) {
        // Cancels the role-route collector, drops the headset manager and mic state, marks the
        // room inactive and releases the voice-room adapter with the caller's reason.
        chipGiftAnimJob?.cancel()
        chipGiftAnimJob = null
        headSetManager?.release()
        headSetManager = null
        voiceRoomSongRecognitionMicState.reset()
        isRoomActive = false
        KtvSingingRecognitionRtcAdapters.releaseVoiceRoom(reason)
    }

    internal fun updateLinkMicState(
        hadLianMaiPrivilege: Boolean,
        isClear: Boolean,
        allLink: Boolean
    ) {
        // Example: level 12 against a minimum of 10 with the privilege → allowed; level 8 without
        // allLink → not allowed; allLink alone is enough.
        val canLianmai =
            (UserUtilsLite.getUserLevel() >= PreferenceManager.getLinkMicMinLevel() && hadLianMaiPrivilege) || allLink
        if (!isClear && canLianmai && UserUtilsLite.isLogin()) {
            // Even when allowed, a landscape video hides the link entry and marks the tip as not
            // sent; clear mode or no login hides it too.
            if (liveBizViewModel.videoSizeFlag.value) {
                setSupportLinkVisible(false)
                liveBizViewModel.setTipSent(false)
            } else {
                setSupportLinkVisible(true)
                liveBizViewModel.setTipSent(true)
            }
        } else {
            setSupportLinkVisible(false)
            liveBizViewModel.setTipSent(false)
        }

        getH5NativeManager().postEvent(UpdateLinkEvent(isClear, canLianmai))
    }

    private fun LifecycleCoroutineScope.handleChipGiftAnim(): Job {
        return launch {
            val messageTip = liveBizViewModel.chipGiftEvents.first()
            val fragment = ChipGiftAnimationFragment.newInstance()
            // commitNow attaches the chip gift fragment before it is given the first tip, the tip
            // flow and the dismiss flow.
            childFragmentManager.beginTransaction().add(R.id.j9, fragment, "ChipGiftAnimationFragment").commitNowAllowingStateLoss()
            fragment.configChipGift(messageTip, liveBizViewModel.chipGiftEvents, liveBizViewModel.dismissDialogFlow)
        }
    }

    private fun initLiveInfoFlow() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            // Each live info is handled by LiveInfoCollector while the lifecycle is at least
            // CREATED.
            liveBizViewModel.liveInfoFlow.collect(
                LiveInfoCollector(this@LiveBizFragment)
            )
        }
    }

    internal fun removeChildFragment() {
        // Removes the buff gift fragment in R.id.p6, if any; addOrUpdateBuffPrice adds a new one
        // on the next price.
        val fragment = childFragmentManager.findFragmentById(R.id.p6) ?: return
        childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }

    internal fun updateMoreLiveEntryVisibility() {
        val state = LiveGlobalStateManager.getState().value
        // The entry needs the chat visible and portrait; MoreLiveEntryPolicy also weighs H5
        // control, clear and record. INVISIBLE keeps its place in the layout.
        val canEnterLive = chatVisible && !isScreenLandActive()
        val visible = MoreLiveEntryPolicy.canEnter(
            canEnterLive,
            liveBizViewModel.isH5ControlEnabled(),
            state.clear,
            state.record
        )
        titleView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    internal fun isCurrentRoom(roomId: String?): Boolean {
        // Compared with TextUtils.equals, so two nulls match.
        if (!TextUtils.equals(roomId, getRoomId())) {
            return false
        }
        return true
    }

    private fun LifecycleCoroutineScope.handleClearState() {
        this@LiveBizFragment.repeatOnResumed(Lifecycle.State.RESUMED) {
            LiveGlobalStateManager.getState().collect(
                ClearStateCollector(this@LiveBizFragment)
            )
        }
    }

    // Set once the prize fragment is hidden; getProcessing exposes the same AtomicBoolean.
    private val prizeHidden: AtomicBoolean = AtomicBoolean(false)

    private val h5NativeManagerLazy: Lazy<H5NativeManager> = lazy { createH5NativeManager() }

    private fun initMultiSyncFlow() {
        // 向上查找实现 ChatSyncObserver 的父 fragment，找不到再用 activity
        var fragment: Fragment? = parentFragment
        while (fragment != null && fragment !is ChatSyncObserver) {
            fragment = fragment.parentFragment
        }
        val chatSyncObserver = fragment as? ChatSyncObserver ?: activity as? ChatSyncObserver
        // The observer, found once before launching, may be null; sync chats are collected from
        // CREATED onward.
        launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
            watchChatManager().syncFlow.collect(MultiSyncCollector(chatSyncObserver, this@LiveBizFragment))
        }
    }

    private fun reportJoinRoom() {
        val request: HttpRequest<JSONObject> = JsonRequest(1, HttpConstant.LASHOU.JOIN_REPORT, null)
        request.addPostParameter("rid", getRoomId())
        request.addPostParameter("uid", UserUtilsLite.getUserId())
        // Example: new_join_from "push" wins over join_from "feed". An empty new_join_from falls
        // back to join_from. A missing distance is sent as "". ar_type is sent only when the feed
        // has one.
        var joinFrom = liveBizViewModel.chatRoomParams["new_join_from"] as String? ?: ""
        if (TextUtils.isEmpty(joinFrom)) {
            joinFrom = liveBizViewModel.chatRoomParams["join_from"] as String? ?: ""
        }
        val distance = liveBizViewModel.chatRoomParams["distance"] as String? ?: ""
        request.addPostParameter("join_from", joinFrom)
        request.addPostParameter("distance", distance)
        val arType = getArType()
        if (!TextUtils.isEmpty(arType)) {
            request.addPostParameter("ar_type", arType)
        }
        HttpClient.executeAsync(request)
    }

    private fun hideIntroduceFragment() {
        // The container is hidden and the panel marked invisible before the introduce fragment
        // removes itself.
        firstFragmentContainer?.gone()
        liveBizViewModel.positionManager.setPanelVisible(false)
        (firstFragmentContainer?.getFragment<Fragment>() as? LiveBizIntroduceFragment)?.removeFromParent()
    }

    private fun checkWorldGiftJump() {
        // Needs the author's nickname; with none, nothing is sent.
        val strChatBean = getAuthor()?.nickname
        LogManager.getInstance()
            .info("LiveBizViewModel", "checkWorldGiftJump:strChatBean.isEmpty:" + TextUtils.isEmpty(strChatBean))
        if (TextUtils.isEmpty(strChatBean)) return

        liveBizViewModel.sendNotice(NoticeBase.HandleWorldGiftEvent(strChatBean ?: return))
    }

    internal fun getH5NativeManager(): H5NativeManager = h5NativeManagerLazy.value

    private fun handleContainerEvent() {
        launchRepeatOnLifecycle(Lifecycle.State.RESUMED) {
            // Nothing is collected when there is no listener.
            val flow = listener?.getWatchContainerEvents() ?: return@launchRepeatOnLifecycle
            flow.collect(ContainerEventCollector(this@LiveBizFragment))
        }
    }

    private fun initMusicView2() {
        // Only whitelisted rooms get the music card; the fixed lyrics fragment is added with it
        // only in a proom.
        val showMusic = isMusicRoomWhitelisted()
        StringBuilder().append("initMusicView() showMusic : ").append(showMusic)
        if (!isMusicRoomWhitelisted()) return
        musicFragment = MusicFragment.newInstance(isProom(), false).also { fragment ->
            childFragmentManager.beginTransaction().apply {
                add(R.id.nF, fragment, "MusicFragment")
                if (isProom()) {
                    add(R.id.oF, MusicFixedLyricsFragment(), "MusicFixedLyricsFragment")
                }
            }.commit()
        }
    }

    private fun observeFixedLyricsLayout() {
        // Launched from onCreate in the fragment's scope, so it survives view recreation; the
        // viewport side stays null while there is no view.
        lifecycleScope.launch {
            combine(
                liveBizViewModel.musicAudienceEntryState,
                fixedLyricsViewportFlow
            ) { musicAudienceEntered, viewport ->
                musicAudienceEntered to viewport
            }.collect { (musicAudienceEntered, viewport) ->
                updateFixedLyricsRuntime(musicAudienceEntered, viewport)
            }
        }
    }

    /**
     * 隐藏奖品 fragment 及其容器
     */
    private fun hidePrizeFragment() {
        fragmentContainer2?.gone()
        // The container is hidden and the position manager told before the prize fragment removes
        // itself.
        liveBizViewModel.positionManager.setExtraVisible(false)
        (fragmentContainer2?.getFragment<Fragment>() as? LivePrizeFragment)?.removeFragment()
        prizeHidden.set(true)
    }

    private fun clearOrphanMusicDownloads() {
        // Example: the play list holds a song ordered by the current user → downloads are kept. No
        // such song, or no list → MusicHelper clears the downloads.
        val hasOwnSong = liveBizViewModel.songPlayListFlow.value
            ?.play_list
            ?.any { it.order_user?.uid == UserUtilsLite.getUserId() } == true
        if (!hasOwnSong) {
            MusicHelper.clearMusicDownloads(requireContext().applicationContext)
        }
    }

    private var nobleInvisibleIcon: ImageView? = null

    internal val fragmentKey: String get() = userId

    // Posted by requestClose. onReceiveValue and releaseRoom remove it, and onJsBridgeTimeout does
    // the same close directly.
    private val delayedCloseRunnable = Runnable { listener?.onCloseRoom(false) }

    // The visibility each child had when record mode hid it, keyed by view id;
    // toggleContentVisibility restores and clears it.
    private val colorMap = mutableMapOf<Int, Int>()

    private fun handleEditInput(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            val event = getEditInputManager().getEvents().first()
            val fragment = EditInputFragment.newInstance()
            childFragmentManager.beginTransaction().add(R.id.Xh, fragment, "EditInputFragment").commitNowAllowingStateLoss()
            // commitNow attaches the edit input before it is given the first event and the live
            // flow.
            fragment.config(event, getEditInputManager().getEvents())
        }
    }

    private fun updateNobleInvisibleIcon() {
        if (nobleInvisibleIcon == null) {
            return
        }
        // The helper is reset first. A user with low access open shows the invisible icon only
        // when invisible; otherwise a mystery-man user shows that icon. Message 208, queued 5 s
        // later, hides coverImageView.
        NobleInvisibleHelper.setNobleInvisible(false)
        if (VipMemberManager.getInstance().isLowAccessOpen(UserUtils.getUserId())) {
            val nobleInvisibleValue = UserUtils.isInvisible()
            NobleInvisibleHelper.setNobleInvisible(nobleInvisibleValue)


            if (nobleInvisibleValue) {
                nobleInvisibleIcon?.setImageResource(R.drawable.noble_invisible_on)
                nobleInvisibleIcon?.visibility = View.VISIBLE
                handler.sendEmptyMessageDelayed(208, 5000)
            } else {
                nobleInvisibleIcon?.setImageResource(R.drawable.noble_invisible_off)
                nobleInvisibleIcon?.visibility = View.GONE
            }
        } else {
            nobleInvisibleIcon?.visibility = View.GONE
        }

        if (!NobleInvisibleHelper.isNobleInvisible()) {
            if (VipMemberManager.getInstance().isMysteryManOpen(UserUtils.getUserId()) && UserUtils.isMysteryManOn()) {
                nobleInvisibleIcon?.visibility = View.VISIBLE
                nobleInvisibleIcon?.setImageResource(R.drawable.mystery_man_on)
                handler.sendEmptyMessageDelayed(208, 5000)
            }
        }
    }

    private fun requestClose(force: Boolean) {
        // With the JS bridge close switch on and no force, the page is asked first and the room
        // closes after the configured timeout unless onReceiveValue answers. Otherwise it closes
        // at once.
        if (!force && PreferenceManagerLite.isJsbridgeCloseLiveSwitch()) {
            LogManager.getInstance().log(
                "H5PluginManager",
                "JSBeforeClose::mJSBridgeReturnTimeOut:delayTime:${PreferenceManagerLite.getJsbridgeCloseLiveReturnTimeout().toLong()}"
            )
            handler.postDelayed(delayedCloseRunnable, PreferenceManagerLite.getJsbridgeCloseLiveReturnTimeout().toLong())
            getH5NativeManager().postEvent(H5ActionCloseEvent)
        } else {
            listener?.onCloseRoom(false)
        }
    }

    internal fun refreshGiftExtraTitle(initWatchRoom: Boolean) {
        val roomId = getRoomId()
        // A null or empty room id sends nothing; the request carries the live state code and host
        // uid.
        if (roomId.isNullOrEmpty()) {
            return
        }
        val liveStateCode = getLiveStateCode()
        val authorUid = getHostUid()
        GiftExtraTitleManager.getInstance().requestExtraTitle(roomId, liveStateCode, authorUid, initWatchRoom)
    }

    internal fun updateSongRecognitionMonitor(roleState: MusicRoomRoleState) {
        // The monitor view is attached to this fragment's root only while the visibility policy
        // allows it.
        if (!shouldShowSongRecognitionMonitor(roleState)) {
            songRecognitionMonitorViewManager.release()
            return
        }
        songRecognitionMonitorViewManager.attachTo(activity, view as? ViewGroup)
    }

    internal fun toggleContentVisibility(
        contentRoot: ViewGroup?,
        clear: Boolean,
        record: Boolean
    ) {
        if (contentRoot == null) {
            return
        }
        // Example: enter record with child A VISIBLE and child B GONE → map {A: VISIBLE, B: GONE}
        // and both made INVISIBLE. Leave record with the root VISIBLE → A and B restored and the
        // map cleared. Clear mode only hides the root and keeps the map.
        if (clear) {
            contentRoot.visibility = View.INVISIBLE
        } else if (record) {
            contentRoot.visibility = View.VISIBLE
            colorMap.clear()
            // 记录子 View 的可见性后将其隐藏
            contentRoot.children().forEach {
                if (it.id != R.id.A3 && it !is ViewStub) {
                    colorMap[it.id] = it.visibility
                    it.visibility = View.INVISIBLE
                }
            }
        } else if (contentRoot.visibility == View.INVISIBLE) {
            contentRoot.visibility = View.VISIBLE
        } else {
            contentRoot.visibility = View.VISIBLE
            if (colorMap.isNotEmpty()) {
                //恢复可见
                contentRoot.children().forEach {
                    colorMap[it.id]?.let { visibility ->
                        it.visibility = visibility
                    }
                }
                colorMap.clear()
            }
        }
    }

    // Lazy and shared: small gifts, keyboard height and gift clears go through this one manager.
    internal val leftGiftManager: LiveLeftGiftManager by lazy {
        LiveLeftGiftManager()
    }

    private fun observeEmperorBuffInfo() {
        // Buff info changes that concern the emperor buff reach EmperorBuffCollector.
        viewLifecycleOwner.repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.buffInfoFlow
                .emperorBuffInfoChanges()
                .collect(EmperorBuffCollector(fragment = this@LiveBizFragment))
        }
    }

    private fun observePRoomMultiSync() {
        this@LiveBizFragment.repeatOnResumed(Lifecycle.State.CREATED) {
            // Only proom feeds collect the user list here.
            if (!getLiveFeed().isPRoom) return@repeatOnResumed
            liveBizViewModel.proomUsersFlow.collect(PRoomMultiSyncCollector(fragment = this@LiveBizFragment))
        }
    }

    /**
     * 按连麦状态注册或释放耳机监听
     * @param onMic 是否连麦中
     * @param reason 调用方标识，用于日志区分
     * @param adapterAlreadyReleased KTV 演唱识别适配器是否已被释放，为 true 时不再释放
     */
    internal fun updateHeadsetState(onMic: Boolean, reason: String, adapterAlreadyReleased: Boolean) {
        if (!isSongRecognitionAllowed()) return

        // onMic 和上一次状态相同时不做重复操作
        if (this.isRoomActive == onMic) return
        // Example: off → on: a new HeadSetManager routes plug changes and the RTC engine is
        // attached. On → on: nothing. On → off: the manager is released, and the adapter is
        // released unless the caller already did.
        this.isRoomActive = onMic
        songRecognitionActive = onMic

        if (!onMic) {
            headSetManager?.release()
            headSetManager = null
            if (!adapterAlreadyReleased) {
                KtvSingingRecognitionRtcAdapters.releaseVoiceRoom("LiveBizFragment.$reason")
            }
            return
        }
        // Uses the application context, so the manager does not hold the activity.
        val manager = HeadSetManager(requireContext().applicationContext)
        headSetManager = manager
        manager.setAudioRouteListener { route, isPlug ->
            onVoiceRoomAudioRoute(this@LiveBizFragment, manager, route, isPlug)
        }
        attachSongRecognitionRtc(VideoRenderEngine.getRtcEngine())
    }

    private lateinit var contentLazy: Lazy<Any>

    private lateinit var managerLazy: Lazy<Any>

    private lateinit var helperLazy: Lazy<Any>

    private lateinit var controllerLazy: Lazy<Any>

    private lateinit var runtimeLazy: Lazy<Any>

    private lateinit var holderLazy: Lazy<Any>

    private lateinit var pageKey: String

    private lateinit var booleanLiveData: MutableLiveData<Boolean>

    private lateinit var filterLazy: Lazy<Any>

    internal fun getGiftFilter() = giftFilter.value

    private val giftFilter = lazy {
        createGiftFilter()
    }

    /**
     * 关注
     */
    private lateinit var followManagerLazy: Lazy<FollowManager>

    // No caching: every call walks the parents again.
    internal fun getFollowManager(): FollowManager? = findFollowManager()

    /*
    *
    * 进场的逻辑
    *
    * */

    private lateinit var chatFloorPublicRuntimeLazy: Lazy<Any>

    private lateinit var watchEnterManagerLazy: Lazy<Any>

    private fun LifecycleCoroutineScope.handleEnter(container: View): Job = launch {
        val flow =
            watchChatManager().visibleJoinQuitFlow
        // Waits for the first join/quit that arrives while the fragment is added.
        val quit: ChatJoinQuit = flow.filter { isAdded }.first()
        val fragment = LiveWatchEnterFragment.newInstance()
        val group = container.parent as ViewGroup
        val indexOfChild: Int = group.indexOfChild(container)
        childFragmentManager.beginTransaction().add(container.id, fragment, "LiveWatchEnter").commitNowAllowingStateLoss()
        var params: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        if (group is ConstraintLayout) {
            val constraintParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            params = constraintParams
            constraintParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            constraintParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            constraintParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            constraintParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
        val textureView = RenderTextureView(requireContext())
        // The texture view goes just after the container in its parent. On a ConstraintLayout it
        // is pinned to all four parent sides; elsewhere it uses plain match-parent params.
        group.addView(textureView, indexOfChild + 1, params)
        fragment.configEnter(
            watchChatManager().visibleJoinQuitFlow,
            quit,
            userId,
            textureView,
            liveWatchEnterManager().getEventFlow(),
            liveBizViewModel.positionManager.enterSmall
        )
    }

    // Keeps the enter view in line with the base line position.
    private fun LifecycleCoroutineScope.handleEnterBaseLinePosition(container: View): Job = launch {
        liveBizViewModel.positionManager.proomTop
            .filter { it > 0 }
            .collect { position ->
                container.translationY = position.toFloat()
            }
    }

    private fun initRNEventFlow() {
        // Mini events only while resumed. Multi-pk state (nulls skipped) and the external gift
        // config from CREATED onward.
        repeatOnResumed(Lifecycle.State.RESUMED) {
            RNBizEventDispatcher.observeMiniEvents().collect(RnShowMiniCollector(this@LiveBizFragment))
        }
        repeatOnResumed(Lifecycle.State.CREATED) {
            RNBizEventDispatcher.observeMultiPkState().filterNotNull().collect(RnMultiPkStateCollector(this@LiveBizFragment))
        }
        repeatOnResumed(Lifecycle.State.CREATED) {
            liveBizViewModel.getExternalGiftPlatformConfig().collect(RnGiftConfigCollector(this@LiveBizFragment))
        }
    }

    // Mirrors isRoomActive in updateHeadsetState; onVoiceRoomAudioRoute reads it.
    private var songRecognitionActive = false

    private lateinit var musicFixedLyricsRuntimeStateFlow: MutableStateFlow<MusicFixedLyricsRuntimeState>

    private val liveBizContainerLazy: Lazy<LiveBizContainer?> = lazy { findLiveBizContainer() }

    private lateinit var guessDialogReference: LiveFeatureGuideDialogReference<LiveGusseDialog>

    private fun initRecordVideoEnableFlow() {
        // Record enable changes are collected from CREATED onward.
        launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
            watchChatManager().recordVideoFlow.collect(RecordVideoCollector(this@LiveBizFragment))
        }
    }

    private fun closeLinkMic() {
        // A proom link fragment takes the exit when present; otherwise the multi-link fragment
        // quits after a confirm. Either way the mini info is refreshed with the author afterwards.
        val fragment = childFragmentManager.findFragmentByTag("LiveProomLinkFragment")
        if (fragment != null) {
            (fragment as? LiveProomLinkFragment)?.requestExitLink(false, null) { _ ->
                updateAuthorInfo()
            }
            return
        }
        (childFragmentManager.findFragmentByTag("MultiLinkMicFragment") as? MultiLinkMicFragment)?.quitLinkWithConfirm { _ ->
            updateAuthorInfo()
        }
    }

    internal fun getLiveBizContainer(): LiveBizContainer? {
        // The container is looked up on first access (null without one); later calls return the
        // same result.
        return liveBizContainerLazy.value
    }

    // Waits for the first fly event, then adds the fly fragment to show it.
    private fun LifecycleCoroutineScope.handleFly(): Job {
        return launch {
            // first() suspends until one fly event arrives. The fragment is created only after
            // that, so no fly fragment exists before the first event. The same flow is then passed
            // to the fragment's config.
            val event: LiveFlyEvent = getLiveFlyManager().eventFlow.first()
            val fragment = LiveFlyFragment.newInstance()
            // The fragment is created and handed to the transaction before config receives it,
            // so config always gets the instance added under the "LiveFlyFragment" tag.
            childFragmentManager.beginTransaction().add(R.id.uh, fragment, "LiveFlyFragment").commitNowAllowingStateLoss()
            fragment.config(event, getLiveFlyManager().eventFlow)
        }
    }

    override fun onSendGuess() {
        getOutlayHotWordManager().postEvent(LiveOutlayHotWordSendGuessEvent)
    }

    fun notifyProomLink() {
        // Only when the proom link fragment exists is the proom manager asked to refresh.
        val fragment = childFragmentManager.findFragmentByTag("LiveProomLinkFragment")
        if (fragment != null) {
            (fragment as? LiveProomLinkFragment)?.let { proomManager?.sendRefreshStatus() }
        }
    }

    fun openWithoutRecord() {
        onRecordSnapshot(false)
    }

    // Marks the input as covering messages, blocks the watch, and resets the outlay hot word once
    // its fragment exists.
    override fun onInputShow() {
        keyboardEventSupplementManager?.markMessageInputCovered()
        setBlockedKey("edit_input", true)
        if (hasPluginFragment) {
            getOutlayHotWordManager().postEvent(LiveOutlayHotWordResetEvent)
        }
    }

    override fun onWanClick(v: View?, bean: WebAppWatchLiveItemBean?) {
        // The H5 page gets the item click before the wan panel is closed.
        getH5NativeManager().postEvent(H5WanItemClickEvent(v, bean))
        bottomManager.post(LiveDismissWanEvent)
    }

    override fun getGiftPagState(): StateFlow<LiveBizViewModel.GiftPagState> {
        return liveBizViewModel.giftPagState
    }

    // Moves the view R.id.dl into R.id.el for index 1, otherwise into R.id.cl.
    override fun onLayerIndexChanged(index: Int) {
        val view = requireView()
        var group = view.findViewById<ViewGroup>(R.id.el)
        val group1 = view.findViewById<ViewGroup>(R.id.cl)
        val view1: View = view.findViewById<ViewGroup>(R.id.dl)
        if (index != 1) {
            group = group1
        }
        val parent = view1.parent
        // The view leaves its old parent before addView, because addView throws
        // IllegalStateException for a view that still has one.
        if (group == parent) {
            return
        }
        (parent as? ViewGroup)?.removeView(view1)
        group.addView(view1)
    }

    override fun invokeJsCallback(method: String?, callback: String?, result: JSONObject?) {
        val js = H5CallBackJS(method, callback, result)
        getH5NativeManager().postEvent(js)
    }

    override fun onUnReadQueried() {
        privateChatManager.value.queryUnRead()
    }

    override fun showNotice(notice: WorldRedPacketItemBean) {
        liveBizViewModel.updateWordRedPacketNotice(notice)
    }

    fun showUserProfile(
        uid: String,
        displayUid: String,
        username: String,
        livingJumpId: String,
        mUserBean: AuchorBean
    ) {
        profileGroup.showProfile(uid, displayUid, username, mUserBean, livingJumpId)
    }

    override fun onLinkSwitched() {
        // Without an author, the privilege counts as false.
        val bean = getAuthor()
        updateLinkMicState(bean?.charm_linked ?: false, isClearMode(), getLiveFeed().allLink())
    }

    override fun onLinkReset() {}

    // Moves the view R.id.ll into R.id.ml when on top, otherwise into R.id.jl.
    override fun onPagLayer(isTop: Boolean) {
        val view = requireView()
        var group = view.findViewById<ViewGroup>(R.id.ml)
        val group1 = view.findViewById<ViewGroup>(R.id.jl)
        val view1: View = view.findViewById<ViewGroup>(R.id.ll)
        if (!isTop) {
            group = group1
        }
        val parent = view1.parent
        // Same early return as in onLayerIndexChanged: nothing changes when R.id.ll already sits
        // in the chosen container.
        if (group == parent) {
            return
        }
        (parent as? ViewGroup)?.removeView(view1)
        group.addView(view1)
    }

    fun isInClearMode(): Boolean {
        return isClearMode()
    }

    private var liveLoadingView: LiveLoadingView? = null

    private lateinit var clearScreenListenerLazy: Lazy<ClearScreenListener?>

    private val profileGroupLazy: Lazy<WatchProfileGroup> = lazy { createProfileGroup() }

    override fun setPlayFullParticleAnimCallBack(callBack: VoteSurface.playFullParticleAnimCallBack) {
        // Posted, so the callback reaches the praise layer on a later turn of the main loop.
        handler.post {
            setPlayFullParticleCallback(callBack)
        }
    }

    override fun onHotAreasChanged(hotList: java.util.ArrayList<Rect>?) {
        getH5NativeManager().setRegions(hotList)
    }

    override fun onDanmuClick() {
        getH5NativeManager().postEvent(ClickBarrageGameEvent)
    }

    override fun getTipManager(): LiveTipManager = tipManager.value

    // The gradual manager follows whether the current user's mic is allowed and open
    override fun onProomUsersSynced(proomUsers: List<ProomUser>) {
        val self = proomUsers.firstOrNull { it.sameUser(UserUtilsLite.getUserId()) }
        if (self != null) {
            val audioOn = self.isProomAllowAudio() && self.isProomOpenAudio()
            getGradualManager().updateMuteState(audioOn)
        }
    }

    fun onProomInfoUpdated(proomInfo: ProomInfo) {
        giftPanelViewModel.updateProomInfo(proomInfo)
    }

    override fun openSeatVideo(seat: String, video: Int, zoomable: Boolean, bigger: Boolean,
                              cloudGame: String, disableClickOnMic: Boolean) {
        proomManager?.putSeatInfo(seat, video, zoomable, bigger, cloudGame, disableClickOnMic)
    }

    override fun onGiftEvent(giftEvent: GiftEvent) {
        giftEventCenter.onGiftEvent(giftEvent)
    }

    override fun onGiftListChanged(giftListBean: GiftListBean?) {
        // A null list is ignored; otherwise its platform's discount is refreshed.
        if (giftListBean == null) return
        giftDiscountManager?.refresh(giftListBean.platform)
    }

    fun isDynamicBackground(): Boolean {
        // true only for a non-null setting with dynamicBackground set.
        return (liveBizViewModel.proomSettingFlow.value as ProomSetting?)?.dynamicBackground == true
    }

    override fun onGiftViewReady() {
    }

    override fun getRoomCommonEvent(): LiveRoomCommonEventData? =
        watchEventHelper.buildCommonEventData(getLiveFeed(), true)

    override fun onRecordFinished() {
        // Recording ends with clear mode unchanged and record off.
        liveBizViewModel.setClearState(LiveGlobalStateManager.getState().value.clear, false)
    }

    override fun onDoubleTap(doubleTapEvent: LiveDoubleTapEvent) {
        liveBizViewModel.sendDoubleTap(doubleTapEvent)
    }

    override fun onHongbaoRain(fromHbRain: String) {
        liveBizViewModel.sendWorldRedPacketClick(fromHbRain)
    }

    // The praise layer's red packet rain goes the same way as the vote surface's.
    override fun onHbRain(fromHbRain: String) = onHongbaoRain(fromHbRain)

    override fun onPlayBottomRefresh() {
        bottomManager.postRefreshStatus()
    }

    fun isUpvoteForbidden(x: Float, y: Float): Boolean {
        // Upvotes are refused when any of these holds: anchor, comment area block, user block
        // pref, gift panel shown, disabled features, or a touch on an H5 hot area.
        val isHotArea = getH5NativeManager().hitTest(x, y)
        LogManagerLite.getInstance().log("upvote","forbidUpvote--isAnchor:${ProomStateGetter.isAnchor()},upvoteBlock:${CommentAreaBlockManager.upvoteBlock}"
        +",upvoteBlock1:${PreferenceManager.isUpvoteBlocked()},isGiftViewShow:${isGiftViewShow()},isGiftSendTogetherShow:${isDisableFeatureEnabled()}" +
                ",isH5HotArea:$isHotArea(x=$x,y = $y),isLoading:${false}")
       return (ProomStateGetter.isAnchor()) || CommentAreaBlockManager.upvoteBlock || PreferenceManager.isUpvoteBlocked()
                || isGiftViewShow() || isDisableFeatureEnabled() || isHotArea
    }

    fun getTopAuthors(): List<AuchorBean?> {
        return getTopManager().anchors
    }

    fun isScreenLandActive(): Boolean {
        // Reads the landscape state flow; only a true value counts.
        return getScreenLandListener().getScreenLandState().value == true
    }

    @get:JvmName("chatFlowValue")
    val chatFlow: Flow<BaseChat?>
        get() = liveBizViewModel.giftChatFlow

    val profileGroup: WatchProfileGroup
        get() = profileGroupLazy.value

    val extraInfo: String?
        get() {
            val target = listener
            return target?.getLiveId()
        }

    override fun onPermissionChanged(pRoomPermission: PRoomPermission) {
        // The new permission goes to the proom manager, then the listener, the bottom bar, the
        // profile group with a fresh state bean, and the gradual manager.
        proomManager?.roomPermission = pRoomPermission
        listener?.onProomPermission(pRoomPermission)
        bottomManager.post(LiveUpdatePermissionEvent(pRoomPermission))
        val bean = LiveStateBean()
        bean.mLiveFeed = getLiveFeed()
        bean.mRelateId = relateId
        profileGroup.updatePermission(pRoomPermission, bean)
        getGradualManager().updatePermission(pRoomPermission)
    }

    override fun onMuteChanged(mute: Boolean) {
        proomManager?.sendChangeAudio()
    }

    fun onProomVisible() {
        proomManager?.sendShowCloseLinkDialog()
    }

    fun onVoidCallback() {
    }

    fun resetPrivateChat() {
        privateChatManager.value.queryUnRead()
    }

    fun onVoidFlag(value: Boolean) {
    }

    override fun onWanStateChanged(h5Play: Boolean) {
        // H5 play shows only when both the plugin switch and the page allow it.
        var h5Play = h5Play
        h5Play = H5PluginManager.isH5PlayEnabled() && h5Play
        bottomManager.post(LiveSetH5PlayEvent(h5Play))
    }

    fun onYinXiaoClick() {
        getH5NativeManager().postEvent(ClickYinXiaoEvent)
    }

    val proomLayoutFlow: SharedFlow<DyProomLayoutEvent>?
        get() = listener?.getProomLayoutEvents()

    override fun getSeatByUid(uid: String): Int? {
        return proomManager?.getUidIndex(uid)
    }

    fun getRefreshIntervalMs(): Long {
        return 2000L
    }

    fun hideOverlay() {
        hideOverlays()
    }

    override fun onPageRefresh() {
        liveBizViewModel.initData()
    }

    val isProomRoomActive: Boolean
        get() = isProom()

    override fun onProomUsersPulled(proomUsers: List<ProomUser>) {
        val FishSendMessageToJS = "FishSendMessageToJS"
        // The JSON built from the user pool is parsed again here; a parse failure is caught and
        // printed.
        val json = UserPool.getInstance().buildIntimacyJson(proomUsers)
        Logger.debug("FishSendMessageToJS", json)
        try {
            Logger.debug("H5PluginManager", "sendUserIntimacyToJs", FishSendMessageToJS, json)
            getH5NativeManager().postEvent(H5UserIntimacyToJSEvent(JSONObject(json)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun refreshTopList() {
        getTopManager().fetchUserList()
    }

    override fun onChatGiftAdded(chatGift: ChatGift) {
        // Only gifts that count toward this author's buff update the price.
        if (chatGift.shouldApplyBuff(liveWatch.authorId)) {
            buffGiftManager().onGiftReceived(chatGift, liveWatch.authorId)
        }
    }

    override fun onPagCancel(pag: PlayPagData) {
        // Example result for pag 7: data {"id":7,"action":1,"error":0} wrapped with code 0.
        // onPagPlayCompleted sends action 4 and onPagEnd action 5.
        val data = JSONObject()
        data.put("id", pag.id)
        data.put("action", 1)
        data.put("error", 0)
        val result = JSBridgeUtil.buildResult(0, "", data)
        val callBack = pag.callBack
        onH5Callback(callBack.orEmpty(), callBack.orEmpty(), result)
    }

    @get:JvmName("h5UiControlFlowValue")
    val h5UiControlFlow: StateFlow<H5UiControl?>
        get() = liveBizViewModel.h5ControlAltState

    val shareGroup: WatchShareGroup?
        get() = watchShareGroup

    override fun onRedPacketClick(renqiRedPacketInfo: RenqiRedPacketInfo?) {
        // Forwarded to the red packet manager as a click event.
        redPacketManager.value.emit(LiveRedPacketClickEvent(renqiRedPacketInfo))
    }

    fun checkAndShowBubble() {
        bottomManager.post(LiveCheckAndShowBubbleEvent)
    }

    override fun onMessagesCleared() {
        fragmentContainer3?.visible()
        // Fade length comes from the world chat setting; onMessagesStart posts a fixed 90 on the
        // default bus.
        EventBusManager.getInstance().getEventBus().post(ChangeDanmuFadeLength(danmuFadeLength(), 2))
    }

    private lateinit var privateChatManagerLazy: Lazy<*>

    private lateinit var editInputLazy: Lazy<*>

    private lateinit var topManagerLazy: Lazy<*>

    private lateinit var liveGradualManagerLazy: Lazy<*>

    private lateinit var bizHelperLazy: Lazy<*>

    private lateinit var tiedMicTimeManagerLazy: Lazy<*>

    fun onLinkButtonClick() {
        onLinkClick()
    }

    fun isClearOrRecord(): Boolean {
        val state: LiveClearState = LiveGlobalStateManager.getState().value
        return state.clear || state.record
    }

    fun openRealNameAuth() {
        // Needs an attached activity; the screen opens with from=1.
        val activity: Context = getActivity() ?: return
        val intent = Intent(activity, UnApplyRealNameActivity::class.java)
        intent.putExtra("from", 1)
        activity.startActivity(intent)
    }

    override fun getGiftEventSubject(): GiftEventSubject? = giftEventCenter

    override fun onInputTextChanged(text: String?) {
        getEditInputManager().inputText = text
    }

    override fun onGiftPlatformChanged(
        h5GiftPlatform: H5GiftPlatform?
    ) {
        liveBizViewModel.setGiftPlatform(h5GiftPlatform)
    }

    override fun onJsBridgeCall(jsBridgeBean: JSBridgeBean) {
        // In a proom only showLinkChangeModeView is handled, by opening link management. Other
        // rooms hand every call to the multi-link fragment, if present.
        if (isProom()) {
            if (TextUtils.equals(jsBridgeBean.method, "showLinkChangeModeView")) {
                proomManager?.sendShowLinkManageDialog()
            }
            return
        }
        childFragmentManager.findFragmentByTag("MultiLinkMicFragment")?.let {
            (it as? MultiLinkMicFragment)?.handleJsBridgeCall(jsBridgeBean)
        }
    }

    override fun onPkReset() {
        liveBizViewModel.setClearState(isClearMode2())
    }

    override fun onProomUsersLoaded(proomUsers: ProomUsers?) {
        listener?.let {
            it.updateProomUsers(proomUsers)
        }
    }

    override fun onHotWordSelected(hotWord: Hotword) {
        getEditInputManager().postEvent(LiveSendHotWordEvent(hotWord.word))
    }

    override fun canRecord(): Boolean {
        // pausePlayback runs as soon as the feed supports recording, before the audio check, so an
        // audio live answers false with the watch already paused.
        return if (liveBizViewModel.feedReadyFlow.value) {
            pausePlayback()
            if (AudioLiveStateGetter.getInstance().isAudioLiving()) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_record_audio_living))
                false
            } else {
                true
            }
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_record_unsupported))
            false
        }
    }

    fun getAudioSpectrumSession(): RoomAudioSpectrumSession? {
        return (childFragmentManager.findFragmentByTag("LiveProomLinkFragment") as? LiveProomLinkFragment)
            ?.getAudioSpectrumSession()
    }

    override fun onPopularityLayoutChanged(rect: Rect) {
        getTopManager().bottomBounds = rect
    }

    override fun isFlingBlocked(): Boolean {
        return LiveGlobalStateManager.getState().value.record
    }

    override fun onMessageClick(item: WorldChatListItemBean?) {
        if (item == null) {
            return
        }
        item.sender?.let { profileGroup.showProfile(it) }
    }

    override fun getMultiCallBack(): MultiCallBack? = multiCallBack

    override fun onWatchMoreShow() {
        // Refreshes the enhance manager, blocks with the more dialog key and announces the dialog.
        updateVideoEnhance()
        setBlockedKey("more_dialog", true)
        liveBizViewModel.moreDialogFlow.tryEmit(LiveMoreDialogShowEvent)
    }

    fun onWatchMoreDismiss() = Unit

    override fun reportMessageEvent(
        messageType: String?,
        messageValue: String?
    ) {
        // Nothing is reported when there is no common event data; a missing request id becomes "".
        val watchTime = getWatchTime()
        val requestId = getRequestId() ?: ""
        val commonEventData = getRoomCommonEvent() ?: return
        FinderEventsManager.reportLiveRoomMessage(
            commonEventData,
            watchTime,
            requestId,
            messageType,
            messageValue
        )
    }

    override fun applyImageBackground(imgUrl: String?, fromSetting: Boolean) {
        listener?.let {
            it.showImageUrl(imgUrl, fromSetting)
        }
    }

    override fun onCuttingWheat() {
        // The suppressed mic state is passed as onMic, with the adapter counted as already
        // released. Portrait views also leave the large subtitle.
        if (isSongRecognitionAllowed()) {
            updateHeadsetState(voiceRoomSongRecognitionMicState.suppress(), "micDown", true)
        }
        if (!isLandscape()) {
            getGradualManager().exitLargeSubtitle()
        }
    }

    override fun isRoomInForeground(): Boolean {
        if (isDetached()) {
            return false
        }
        // A detached fragment is never in the foreground; otherwise the privacy info decides.
        return getLiveFeed().privacy_info.isAuthorized
    }

    override fun onVisibilityChanged(visible: Boolean) = Unit

    fun showMsgIndicator(show: Boolean) {
        bottomManager.post(LiveShowMsgIndicatorEvent(show))
    }

    override fun getChatFlow(): Flow<BaseChat> = liveBizViewModel.guardChatFlow

    fun onLiveTaskClick() {
        openLiveTask()
    }

    override fun onMultiPkChanged(isMultiPk: Boolean) {
        liveBizViewModel.setMultiPk(isMultiPk)
    }

    override fun isGiftPanelEnabled(): Boolean = true

    override fun getPushFlow(): Flow<BasePushMessage> = liveBizViewModel.pushMessageFlow

    override fun showNextRoom() {
        listener?.onCloseRoom(false)
    }

    fun isVideoEnhanceActive(): Boolean {
        return isVideoEnhanceEnabled() && LiveVideoEnhanceConfig.isUserEnabled()
    }

    override fun getDyViewFlow(): SharedFlow<DyViewEvent>? {
        return listener?.getDyViewEvents()
    }

    override fun isUserFollowed(uid: String?): Boolean? {
        return getFollowManager()?.isFollowing(uid)
    }

    override fun refreshPanel() = Unit

    fun isPanelIntercepted() = false

    override fun onUpvoteReceived(upvote: ProomUpvote) {
        upvoteManager.postProomUpvote(upvote)
    }

    override fun onConfigUpdate(
        config: String,
        params: JSONObject?
    ) {
        getGradualManager().updateConfig(config, params)
    }

    override fun onReceiveValue(value: String?) {
        LogManager.getInstance().log("H5PluginManager", "JSBeforeClose::mClose:onReceiveValue:$value")
        // The page answered in time, so the fallback close is no longer needed
        handler.removeCallbacks(delayedCloseRunnable)
        if (TextUtils.equals("true", value)) {
            listener?.onCloseRoom(false)
        }
    }

    override fun onWebViewReady(webView: H5PluginWebView?) {
        // Both the game coordinator (if any) and the H5 native manager get the new web view.
        gamePlatformRoomCoordinator?.setWebView(webView)
        getH5NativeManager().webView = webView
    }

    override fun selectAuthor(
        authorUid: String,
        select: Boolean
    ) {
        listener?.let {
            it.selectAuthor(authorUid, select)
        }
    }

    override fun onUiControlChanged(h5UiControl: H5UiControl) {
        liveBizViewModel.setH5Control(h5UiControl)
        // The control is stored even without a view; the entry visibility and guess dialog need
        // one.
        if (view == null) {
            return
        }
        updateMoreLiveEntryVisibility()
        if (liveBizViewModel.isH5ControlEnabled()) {
            dismissLiveGuessDialog()
        }
    }

    fun getH5UiControlFlow(): StateFlow<H5UiControl> {
        return userListFlow
    }

    override fun isTipBlocked(): Boolean {
        return privateChatManager.value.isShowing()
    }

    override fun getAnchorId(): String? {
        return getLiveFeed().publicroom
    }

    fun notifyRemove() {
        liveBizViewModel.onRemove()
    }

    fun showCommentAreaBlockDialog() {
        if (commentAreaBlockDialog == null) {
            val activity = activity ?: return
            commentAreaBlockDialog = CommentAreaBlockDialog(activity).also {
                it.setOnDismissListener { di ->
                    onCommentAreaDialogDismiss(di)
                }
            }
        }
        setBlockedKey("comment_area_block", true)
        commentAreaBlockDialog?.show()
    }

    fun clearEnterView() {
        liveWatchEnterManager().emitEvent(LiveWatchEnterEvent.LiveWatchEnterCLearEvent)
    }

    override fun onRecordSnapshot(isRecord: Boolean) {
        // Leaving snapshot mode hides the outlay hot word. Privacy rooms only get a toast. The
        // snapshot uses the author's display uid and name, and the feed image or, if that is null,
        // the from key.
        if (hasPluginFragment && !isRecord) {
            getOutlayHotWordManager().postEvent(LiveOutlayHotWordHideEvent)
        }
        if (isPrivacyLive()) {
            ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.live_privacy_room_no_record)
            return
        }
        val liveFeed = getLiveFeed()
        val author = getAuthor()
        val uid = author?.getDisplayUidOrUid() ?: ""
        val from = getFromKey()
        val verifiedName = author?.getVerifiedName() ?: ""
        getSnapManager().startSnapWithPermission(relateId, uid, verifiedName, isRecord, false, "", liveFeed.image ?: from)
    }

    fun onNobleInvisibleCancelled() {
        // Only while invisible: turning it off shows the placeholder and reports the join again.
        if (!NobleInvisibleHelper.isNobleInvisible()) {
            return
        }
        NobleInvisibleHelper.setNobleInvisible(false)
        showPlaceholderImage()
        reportJoinRoom()
    }

    fun onPkPanelVisibleChanged(show: Boolean) {
        liveBizViewModel.setPkAnimationVisible(show)
    }

    override fun isBottomVisible(): Boolean {
        return liveBizViewModel.buffInfoFlow.value != null
    }

    fun isMetaRoom(): Boolean = getLiveFeed().isMeta()

    private var blocked = false

    private var linking = false

    fun setTitleSpan(leftTitle: String, mTitleSpan: SpannableString) {
    }

    suspend fun ensureVideoManager() {
        if (h5PlayVideoManager != null) {
            return
        }
        // Both stubs are inflated once; ensureVideoManager returns early after the manager exists.
        val backSurface = requireView().findViewById<ViewStub>(R.id.Cg0)?.inflate() as? RenderTextureView
        val previewSurface = requireView().findViewById<ViewStub>(R.id.Eg0)?.inflate() as? RenderTextureView

        // wait until both surfaces have been laid out
        while (backSurface?.width == 0 || backSurface?.height == 0
            || previewSurface?.width == 0 || previewSurface?.height == 0) {
            awaitFrame()
        }

        // The preview view's surface is passed first and the back view's second; no manager is
        // made if either is null.
        val backTargetSurface = previewSurface?.getTargetSurface()
        val previewTargetSurface = backSurface?.getTargetSurface()

        if (backTargetSurface != null && previewTargetSurface != null) {
            h5PlayVideoManager = H5PlayVideoManager(
                backTargetSurface,
                previewTargetSurface
            )
        }
    }

    fun refreshBizState2() {
        liveBizViewModel.sendQuitClub()
    }

    override fun setRotateLock(rotateLock: Boolean) {
        getActivityRotateHelper().setRotateLock(rotateLock)
    }

    fun onWanfaClicked() {
        getH5NativeManager().postEvent(ClickWanfaEvent)
    }

    fun handleGameParams(params: JSONObject) {
        // A "game" object opens the gift panel for its uid, then selects its gift id when there is
        // one.
        params.optJSONObject("game")?.let {
            val giftId = it.optString("giftId")
            val uid = it.optString("uid")

            showGiftPanelInternal(GiftListBean.NO_PLATFORM, uid, null)

            if (!TextUtils.isEmpty(giftId)) {
                EventBusManager.getInstance().getEventBus().post(SelectGiftEvent("LivePRoomNew--onShowGift", giftId))
            }
        }
    }

    fun canShowOutlay(): Boolean {
        return getOutlayHotWordManager().isEnabled() && !blocked
    }

    fun isPlayingRoom(): Boolean {
        return isLivePlaying()
    }

    fun getPkStatus(): Int {
        return 0
    }

    override fun onLinkStateChanged(state: ProomLinkStateManager.LinkState) {
        proomManager?.setLinkState(state)
        // The listener is linking only while the proom manager is connected.
        listener?.setLinking(proomManager?.isConnected() == true)
    }

    override fun openProfile(
        uid: String?,
        displayuid: String?,
        username: String?,
        livingJumpId: String?,
        mUserBean: AuchorBean?,
        showTag: Boolean
    ) {
        val isUserOnLink = proomManager?.isUserOnLink(uid) == true
        profileGroup.showProfile(uid, displayuid, username, mUserBean, livingJumpId)
    }

    fun onChatGiftReceived(currentChatBean: ChatGift, isProom: Boolean, isBig: Boolean) {
    }

    override fun isLinking(): Boolean {
        // Outside a proom, the flag from onMicStateChanged; inside, the manager's connection.
        return if (!isProom()) linking else proomManager?.isConnected() == true
    }

    fun getBizStateFlow(): StateFlow<Boolean> {
        return liveBizViewModel.h5StatusFlow
    }

    override fun showTaskGiftDialog(auchorUid: String?) {
        showGiftPanelInternal(GiftListBean.NO_PLATFORM, auchorUid ?: "", null)
    }

    fun onEmptyEvent() {
    }

    fun isUiHidden(): Boolean {
        return playUiHideControl.isTopBarHidden()
    }

    fun onRestartLive() {
        resetInputState()
    }

    fun isDisableFeatureEnabled(): Boolean {
        return playDisableFeatures.isDisabled()
    }

    override fun onDismissed() {
        // Undoes what showGiftPanel set: the "gift_panel" key and the position flag.
        logMessage("LiveBizViewModel","DialogGiftPanelShowHide:onGiftPanelDialogDismiss")
        setBlockedKey("gift_panel", false);
        liveBizViewModel.positionFlag.update { _ -> false }
    }

    fun setReceiverUid2(uid: String?, isHidePkEffect: Boolean) {
        StringBuilder().append("setReceiverUid() called with: uid = ").append(uid)
    }

    override fun onManagerDialogShown(proomManagerDialogShown: Boolean) {
        setBlockedKey("proom_manager", proomManagerDialogShown)
    }

    override fun onNetworkQuality(txQuality: Int) {
        getH5NativeManager().postNetworkQuality(txQuality)
    }

    override fun isInSafeArea(x: Float, y: Float): Boolean {
        return getH5NativeManager().hitTest(x, y)
    }

    override fun onPageShow() {
        if (view != null && isGiftViewShow()) {
            dismissPanel()
        }
    }

    fun dispatchBackPressed() {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    fun onFinderExit() {
        FinderEventsManager.onExit()
        getTipManager().dismissAll()
    }

    override fun onShowGift(showGiftBean: ShowGiftBean) {
        // Type 0 opens platform 1; any other type is used as the platform.
        showGiftPanelInternal(
            if (showGiftBean.type == 0) 1 else showGiftBean.type,
            showGiftBean.uid,
            showGiftBean.pk,
        )
    }

    override fun onPopupShow(key: String?) {
        // Blocks under the prefixed key, then announces the raw key.
        setBlockedKey(buildH5PopupKey(key), true)
        liveBizViewModel.popupFlow.tryEmit(PopupShowEvent(key))
    }

    fun onBroadAnimChanged(value: GiftBroadAnimAware?) {
    }

    override fun canWatchMore(): Boolean {
        return false
    }

    override fun setMoreDialogShown(moreDialogShown: Boolean) {
        setBlockedKey(MORE_DIALOG_KEY, moreDialogShown)
    }

    fun isKeyboardShown(): Boolean {
        return false
    }

    override fun onJsonData(jsonData: JSONObject, handleByClick: Boolean) {
        listener?.handleJsonData(jsonData, handleByClick)
    }

    override fun isRoomManager(): Boolean {
        if (!isProom()) return false
        return PRoomPermission.hasPermission(proomManager?.roomPermission)
    }

    fun hasH5Content(): Boolean {
        return getH5NativeManager().isNativeEnabled && getAuthor() != null
    }

    fun observePagLifecycle() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Runs each time the view starts, only when the activity is a FragmentCallback.
                if (activity is FragmentCallback) {
                    (activity as FragmentCallback).handlePagBlock(this@LiveBizFragment)
                }
            }
        }
    }

    fun isSpecialFeed(): Boolean {
        return getLiveFeed().isSpecial()
    }

    private var enterTime: Long = 0L

    private var liveProomManager: LiveProomManager? = null

    private var lastSource: String = ""

    fun showGiftPanel(data: GiftPanelWithData) {
        lifecycleScope.launch {
            logMessage(
                "LiveBizViewModel",
                "DialogGiftPanelShowHide:showGiftPanel:isGiftViewShow:${isGiftViewShow()}"
            )
            // Checked twice: once before the filter is switched, and again after waiting for
            // STARTED, since a panel may have opened during the wait.
            if (isGiftViewShow()) {
                return@launch
            }
            giftFilter.value.filterForPlatform(data.platform, true)
            this@LiveBizFragment.lifecycle.withStarted {
                if (!isGiftViewShow()) {
                    setBlockedKey("gift_panel", true)
                    liveBizViewModel.positionFlag.update { true }
                    DialogGiftPanelFragment.show(
                        data,
                        isScreenLandActive(),
                        false,
                        childFragmentManager,
                        "GiftPanel"
                    )
                }
            }
        }
    }

    override fun onRiddleUpdated(riddle: RiddleInfo?) {
        getEditInputManager().postEvent(LiveRefreshGuessDataEvent(riddle))
    }

    override fun onPlayVideo(view: WebView?, pos: String?, playVideoData: PlayVideoData?) {
        lifecycleScope.launch {
            // The video manager is made on demand, and play runs only if it could be made.
            ensureVideoManager()
            h5PlayVideoManager?.play(
                view,
                pos,
                playVideoData
            )
        }
    }

    fun sendPersonalPartyInfo() {
        // Nearest ancestor fragment holding the personal party info, otherwise the activity
        var currFragment: Fragment? = parentFragment
        while (currFragment != null && currFragment !is GetPersonalPartyHolder) {
            currFragment = currFragment.parentFragment
        }
        val personalPartyHolder = (currFragment as? GetPersonalPartyHolder)
            ?: (activity as? GetPersonalPartyHolder)

        personalPartyHolder
            ?.getCreateInfoHolder()
            ?.launchFinishActivity(activity, getLiveId(), listener?.getStartTime() ?: 0)
    }

    fun isSeatEnabled(seat: String): Boolean? {
        return liveProomManager?.getSeatZoom(seat)
    }

    override fun getCurrentRoom(): PRoomBean? {
        return liveBizViewModel.proomBeanFlow.value
    }

    fun onOutlayHotWordVisibilityChanged(visible: Boolean) {
        getOutlayHotWordManager().setForceHidden(!visible)
        getH5NativeManager().postEvent(H5OutHotWordsChangedEvent(visible))
        setHotWordVisible(visible)
        liveBizViewModel.positionManager.setChatVisible(visible)
    }

    fun onPrimaryAction() {
        resetInputState()
    }

    override fun onSurfaceReady(targetSurface: TargetScreenSurface) {
        updateVideoEnhance()
    }

    override fun onCountDownStart(id: String?, nowTimeStamp: Long) {
        getH5NativeManager().postTimeReceive(id, nowTimeStamp)
    }

    fun resetClearState() {
        // Only when canRecord agrees (which also pauses playback) does clear mode keep its value
        // with record on.
        if (!canRecord()) return
        liveBizViewModel.setClearState(
            LiveGlobalStateManager.getState().value.clear,
            true
        )
    }

    fun onRecordSupportChanged(canRecord: Boolean) {
        // Privacy rooms refuse both. Recording needs the feed's record support and play not
        // disabled; a snapshot only needs record support.
        if (isPrivacyLive()) {
            ToastUtils.showToast(AppEnvLite.getContext(), R.string.live_privacy_room_no_record)
            return
        }
        if (canRecord) {
            if (liveBizViewModel.feedReadyFlow.value) {
                if (isPlayDisabled()) {
                    ToastUtils.showToast(
                        AppEnvLite.getContext(),
                        R.string.live_record_play_disabled
                    )
                    return
                }
                resetClearState()
            } else {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_record_unsupported))
            }

        } else {
            if (liveBizViewModel.feedReadyFlow.value) {
                onRecordSnapshot(true)
            } else {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.live_snapshot_unsupported))
            }
        }
    }

    override fun onPageHide() {
        setBlockedKey("h5_page", false)
    }

    fun syncState() {
        onLandVideoChanged(isLandscapeVideo())
    }

    override fun onBossClubMemberStatus(bean: BossClubIsMemberResultBean?) {
        getOutlayHotWordManager().postEvent(
            LiveOutlayHotRefreshProomMemberStatusEvent
        )
        getEditInputManager().postEvent(
            LiveRefreshHotWordSettingsShowStatusEvent
        )
    }

    override val emperorSyncFlow: StateFlow<EmperorWorshipSyncData?>
        get() = liveBizViewModel.emperorWorshipState

    override fun onKeyboardChanged(visible: Boolean, width: Int, height: Int) {
        // Without the supplement manager, the keyboard is blocked and announced here. With it, the
        // manager decides and calls back through onKeyboardSupplementEvent.
        if (keyboardEventSupplementManager == null) {
            setBlockedKey("keyboard", visible)
            liveBizViewModel.keyboardChangeFlow.tryEmit(LiveKeyboardChangeEvent(visible, width, height))
            return
        }
        keyboardEventSupplementManager?.notifyKeyboardChanged(visible, width, height)

    }

    override fun onSendGreet(bean: AuchorBean?, content: String?) {
        getEditInputManager().postEvent(LiveSendGreetEvent(bean, content))
    }

    override fun onMicOpened() {
        // Starts the headset watch for recognition, then asks for a status refresh unless the room
        // already counts as linking.
        if (isSongRecognitionAllowed()) {
            updateHeadsetState(true, "linkConnected", false)
        }
        if (!isLinking()) {
            proomManager?.sendRefreshStatus()
        }
    }

    fun onShowPanel() {
        showGiftPanel()
    }

    override fun isProomEnabled(): Boolean {
        return isProom()
    }

    fun onWebAppDataReceived(webAppData: WebAppData) {
        getH5NativeManager().postEvent(H5WebAppDataSuccessEvent(webAppData))
    }

    override fun onTaskSupportChanged(supportTask: Boolean) {
        getTipManager().onTaskSupportChanged(supportTask)
    }

    override fun sendGift(giftModel: GiftModel) {
    }

    fun setData(
        title: String,
        titleSpan: SpannableString,
        auchorBean: AuchorBean?,
        giftBean: GiftBean?,
        landscape: Boolean,
        isPk: Boolean,
        isMultiPk: Boolean,
    ) {
        // Debug message: built but never logged
        StringBuilder().append("setData() called with: title = ").append(title).append(", titleSpan = ")
            .append(titleSpan).append(", auchorBean = ").append(auchorBean).append(", giftBean = ")
            .append(giftBean).append(", landscape = ").append(landscape).append(", isPk = ").append(isPk)
            .append(", isMultiPk = ").append(isMultiPk)
    }

    private val hoLazy = lazy { createSnapManager() }

    fun getSnapManager(): LiveSnapManager = hoLazy.value

    override fun onAuthorPermission(auchorBean: AuchorBean?, roomPermission: PRoomPermission?) {
        profileGroup.showProfile(auchorBean, roomPermission)
    }

    override fun onUserListLayoutChanged(userListRect: Rect) {
        getTopManager().topBounds = userListRect
    }

    override fun hideGiftView(giftView: LiveGiftView) {
    }

    override fun onRedPacketRelated(relateId: String?, authorId: String?) {
        // A proom checks protection first and shares only if allowed, otherwise toasting the
        // message; other rooms share at once.
        if (canHandleBack()) {

            OneProtectionHelper.checkProtection(
                authorId,
                relateId,
                "live",
                object : OneProtectionHelper.OnGetProtectionListener {
                    override fun onResult(canDisplay: Boolean, msg: String?) {
                        if (canDisplay) {
                            showShareGroup(activity, false)
                            shareGroup?.setShowing(true)
                            shareGroup?.setShareDismissListener(SharePopupMenuListener())
                        } else {
                            ToastUtils.showToast(context, msg)
                        }
                    }
                }
            )
        } else {
            showShareGroup(activity, false)
            watchShareGroup?.setShowing(true)
            watchShareGroup?.setShareDismissListener(SharePopupMenuListener())
        }
    }

    // Every call builds a new helper. Each member of the helper reads the current
    // flow, link and follow values at the moment it is called, not when the helper was built.
    override fun multiPkGiftHelper(): GiftPanelFragment.MultiPkGiftHelper? =
        object : GiftPanelFragment.MultiPkGiftHelper {
            override fun hasGiftMember(): Boolean {
                // No config means no gift members.
                val members = liveBizViewModel.getExternalGiftPlatformConfig().value?.giftMembers ?: listOf()
                return members.isNotEmpty()
            }

            override fun getRecipients(): List<MultiPkRecipientDisplayItem> {
                    return GiftTargetsResolver.resolveRecipients(
                        liveBizViewModel.getExternalGiftPlatformConfig().value,
                        getLinkRoomHolder()?.linkState?.value ?: NO_LINK,
                        getFollowManager()?.followMap?.value ?: mapOf(),
                        UserUtilsLite.getUserId()
                    )
                }
            override fun getPkId(): String = getLinkRoomHolder()?.linkRoomId?.value ?: ""
        }

    override fun isLinkingChanged(linking: Boolean) {
        proomManager?.setLinking(linking)
    }

    override fun setVideoRenderView(view: RenderTextureView?) {
        getSnapManager().setBottomRender(view)
    }

    override fun setVisibility(visibility: Int) {
        upvoteManager.upvoteLimit = visibility
    }

    fun showGuessDialog(): LiveGusseDialog? {

        // No dialog while H5 controls the UI or without an activity.
        if (liveBizViewModel.isH5ControlEnabled()) {
            return null
        }

        val activity = activity ?: return null
        val dialog = guideDialogReference.getOrCreate { createLiveGusseDialog(activity) }
        if (!dialog.isShowing && !dialog.isClosing) {
            dialog.show()
        }
        // If show did not take, the dialog is handed back and null returned.
        if (!dialog.isShowing && !dialog.isClosing) {
            guideDialogReference.release(dialog)
            return null
        }
        return dialog
    }

    override fun onAddClick() {
        proomSettingManager.showSettingDialog(activity)
    }

    override fun showHotWordSettings() {
        getOutlayHotWordManager().postEvent(LiveOutlayHotWordShowHotWordSettingsEvent)
    }

    override fun showGiftView(giftView: LiveGiftView) {
    }

    fun onClickMusic() {
        getH5NativeManager().postEvent(ClickMusicEvent)
    }

    fun isClearModeEnabled(): Boolean = isClearMode()

    override fun onPagStart(pag: PlayPagData) {
        liveBizViewModel.setPagRunning()
    }

    override fun updateViewFrames(globalVisibleRect: Rect, locationOnScreen: IntArray, size: Size) {
        bottomManager.globalVisibleRect = globalVisibleRect
        bottomManager.locationOnScreen = locationOnScreen
        bottomManager.size = size
    }

    override fun onBuffInfoChanged(buffInfo: BuffInfoWrapper?) {
        liveBizViewModel.setBuffInfo(buffInfo)
    }

    val publicRoom: String
        get() = getLiveFeed().publicroom

    override val relateId: String?
        get() = getLiveFeed().relateid

    override fun onAudienceClick() {
        getTopManager().postEvent(LiveTopEvent.LiveAudienceClickEvent)
    }

    override fun onViewFrameResponse(response: GetViewFrameResponse) {
        // The StringBuilder only formats; nothing is logged.
        StringBuilder().apply {
            append("requestUpdateReward,response:")
            append(response)
        }

        viewFrameResponse = response

        // The H5 reward button is updated from the same response.
        getH5NativeManager().postEvent(H5UpdateRewardBtn(response.toRewardInfo()))
    }

    override fun getLocation(): IntArray? {
        val helper = bottomManager
        return helper.locationOnScreen
    }

    // The LiveBottomManager is created on first access.
    val bottomManager: LiveBottomManager by lazy { LiveBottomManager() }

    val upvoteManager: LiveUpvoteManager by lazy {
        LiveUpvoteManager()
    }

    fun showRedPacketShare() {
        // isLivePlaying's answer is not used; the share event is sent in every room.
        if (!isProom()) {
            isLivePlaying()
        }
        redPacketManager.value.emit(LiveShouldShowRedPacketShareEvent)
    }

    fun onAuthorUidChanged(authorUid: String?) {

        if (activity == null) {
            return
        }

        resetInputState()
    }

    override fun getAuthorId(): String? {
        return getLiveFeed().authorId
    }

    override fun getSeatSn(uid: String?): String? = proomManager?.getSeatOfUser(uid)

    override fun getSeatIndex(seat: String): Int? =
        dySettingHolder()?.getSeatIndex(seat)

    fun isSeatBigger(seat: String): Boolean? = proomManager?.getSeatBigger(seat)

    override fun onAnchorChanged(auchorBean: AuchorBean) {
        val memberBean = findLinkRoomMember(auchorBean.uid)
        // Live state needs the anchor among the link members and the PK flag.
        val isLivingState = memberBean != null && liveBizViewModel.getGiftStateFlow().value
        showUserProfile(
            auchorBean.uid,
            auchorBean.displayUid,
            auchorBean.verifiedName,
            memberBean?.live_id ?: "",
            auchorBean,
            false,
            isLivingState
        )
    }

    override fun onPageLoaded() {
        bigGiftManager.value.postEvent(LiveBigGiftEvent.LiveBigGiftCLearEvent)
        leftGiftManager.clearAll()
    }

    override fun onLinkPrivilegeChanged(hadLianMaiPrivilege: Boolean, allLink: Boolean) {
        updateLinkMicState(hadLianMaiPrivilege, proomManager?.isSelfOnLink() == true, allLink)
    }

    override fun onApplyCountChanged(xcsqTotal: Int) {
        getGradualManager().updateMaixuRedDot(xcsqTotal)
    }

    private val liveFeedLazy: Lazy<LiveFeed> = lazy { findLiveFeed() }

    override fun onBackClicked() {
        // While paused, back resumes playing instead of leaving.
        if (isPlayPaused) {
            checkResumePlay()
        } else {
            dispatchBackPressed()
        }
    }

    fun openPrivateChat(groupId: Long) {
        bottomManager.post(LivePrivateChatGroupEvent(groupId))
    }

    fun onPagPlayCompleted(pag: PlayPagData) {
        val json = JSONObject()
        json.put("id", pag.id)
        json.put("action", 4)
        json.put("error", 0)
        // action 4 marks a completed pag for the page's callback.
        invokeJsCallback(pag.callBack, pag.callBack, JSBridgeUtil.buildResult(0, "", json))
    }

    fun hasNoUpvote() = upvoteManager.upvoteLimit == 0

    fun getProcessing() = prizeHidden

    /**
     * Sends a close request to the music dialog, if it exists.
     */
    override fun closeRequested() {
        val dialog = musicRNDialog ?: return
        // Without a dialog nothing is sent.
        dialog.sendEvent(MusicDialogEvents.closeRequested())
    }

    override fun currentUserId(): String {
        return userId
    }

    fun getLiveFeed(): LiveFeed {
        return liveFeedLazy.value
    }

    override fun onEnableChanged(enable: Boolean) {
        getH5NativeManager().nativeEnabled = enable
    }

    fun isIntercepted(): Boolean = false

    override fun onProgressUpdate(beidaProgress: PKActionItem.PKProgress) {
        liveBizViewModel.sendUpdateHaemal(beidaProgress)
    }

    override fun getParentView(): View? = view

    override fun getProomUsers(): List<ProomUser>? {
        return proomManager?.proomUsers
    }

    override fun showRedPacketDialog(
        hiddenOther: Boolean,
        titleStr: String,
        itemBean: WorldRedPacketItemBean?,
        redPacketInfo: RenqiRedPacketInfo?,
        isRenqi: Boolean,
        isGame: Boolean,
    ) {
        bindRedPacketPanel(
            hiddenOther,
            titleStr,
            itemBean,
            redPacketInfo,
            isRenqi,
            isGame
        )
    }

    override fun onRenqiRedPacket(renqiRedPacketInfo: RenqiRedPacketInfo?) {
        liveBizViewModel.sendShareRedPacket(renqiRedPacketInfo)
    }

    fun dismiss() {
        onLandVideoChanged(isVideoLand())
    }

    override fun getAuthor(): AuchorBean? = getLiveFeed().author

    override fun getRoomEventData(): LiveRoomCommonEventData? = null

    /**
     * Checks whether the room is in clear-screen mode.
     */
    fun isClearMode(): Boolean = LiveGlobalStateManager.getState().value.clear

    fun isDataReady(): Boolean {
        return liveBizViewModel.getGiftStateFlow().value
    }

    override fun showRelatedRedPacket(forwardInfo: Boolean, relatedId: String?, authorId: String?) {
        // The share group opens only if protection allows it and the activity still exists.
        OneProtectionHelper.checkProtection(authorId, relatedId, "live", object : OneProtectionHelper.OnGetProtectionListener {
            override fun onResult(canDisplay: Boolean, msg: String?) {
                val fragmentActivity = activity ?: return
                if (canDisplay) {
                    showShareGroup(fragmentActivity, forwardInfo)
                    shareGroup?.setShowAll(false)
                    shareGroup?.setDismissListener(SharePopupMenuListener())
                } else {
                    ToastUtils.showToast(fragmentActivity, msg)
                }
            }
        })
    }

    override fun animateTranslation(position: Float, animatorListener: Animator.AnimatorListener) {
        lifecycleScope.launch {
            // runs the animation only while the fragment is resumed
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                view?.animate()?.translationY(position)?.setListener(animatorListener)?.start()
            }
        }
    }

    override fun onApplyClicked() {
        if (view == null) {
            return
        }
        // A connected or pending link shows a busy toast; otherwise the start click is sent.
        if (proomManager?.isConnected() == true || proomManager?.isApplied() == true) {
            ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.live_link_busy)
        } else {
            proomManager?.sendClickLinkBtn("start")
        }
    }

    override fun onPopupDismiss(key: String?) {
        // Blocking is tracked under the name from buildH5PopupKey, the key onPopupShow blocks
        // under, while the event carries the raw key. The key is unblocked before the event is
        // posted, so subscribers already see it as not blocked.
        val name = buildH5PopupKey(key)
        setBlockedKey(name, false)
        liveBizViewModel.popupFlow.tryEmit(PopupHideEvent(key))
    }

    fun getFragmentContainer(): FragmentContainerView? {
        return fragmentContainer
    }

    fun showUserProfile(
        uid: String?,
        displayuid: String?,
        username: String?,
        livingJumpId: String?,
        mUserBean: AuchorBean?,
        showTag: Boolean,
        showGiftIcon: Boolean,
    ) {
        val author = getLiveFeed().author
        // Needs an author uid. The host gets the author card with the feed location; anyone else
        // gets the user card.
        if (author != null && !TextUtils.isEmpty(author.uid)) {
            val isHostEvent = uid != null && uid == getLiveFeed().getAuthorId()
            if (isHostEvent) {
                val location = getLiveFeed().location ?: ""
                profileGroup.showAuthorCard(uid, displayuid, username, mUserBean, livingJumpId, isHostEvent, location)
            } else {
                profileGroup.showUserCard(uid, displayuid, username, mUserBean, livingJumpId, showGiftIcon)
            }
        }
    }

    fun isLandscapeVideo(): Boolean = isVideoLand()

    // The video is landscape when the view model's video size flag says so.
    private fun isVideoLand(): Boolean = liveBizViewModel.videoSizeFlag.value

    override fun onPlayPag(playPag: PlayPagData) {
        lifecycleScope.launch {
            playPagDataFlow.emit(playPag)
        }
    }

    fun onEmpty() {}

    fun onExternalGiftClick() {
        bottomManager.post(LiveActionExternalGiftEvent)
    }

    fun onAvatarFrameClicked() {
        proomManager?.sendShowLinkManageDialog()
    }

    override fun getDyRootRectFlow(): MutableStateFlow<DyRootRectInWindow> = liveBizViewModel.dyRootRectFlow as MutableStateFlow<DyRootRectInWindow>

    fun onGiftSequenceEnd(finalEnd: Boolean) {
        getEditInputManager().refreshStatus()
    }

    fun isEnabled(): Boolean {
        val listener = this@LiveBizFragment.listener
        return listener != null && listener.isAlive()
    }

    override fun openLivingUser(
        uid: String?,
        displayuid: String?,
        username: String?,
        livingJumpId: String?,
        mUserBean: AuchorBean?,
        showGiftIcon: Boolean,
    ) {
        val isHostEvent = uid != null && uid == getLiveFeed().getAuthorId()
        if (isHostEvent) {
            val location = getLiveFeed().location ?: ""
            profileGroup.showAuthorCard(uid, displayuid, username, mUserBean, livingJumpId, isHostEvent, location)
        } else {
            profileGroup.showUserCard(uid, displayuid, username, mUserBean, livingJumpId, showGiftIcon)
        }
    }

    override fun onUserInfo(
        uid: String,
        displayuid: String,
        username: String,
        livingJumpId: String,
        mUserBean: AuchorBean,
    ) {
        // The gift icon shows for the author or a user on the link.
        openLivingUser(uid, displayuid, username, livingJumpId, mUserBean, uid == getAuthorId() || proomManager?.isUserOnLink(uid) == true)
    }

    override fun onBottomChanged(method: String?, callback: String?, bottom: Int) {
        // The gradual manager receives the H5 bottom margin with its method and callback.
        getGradualManager().setBottomMargin(method, callback, bottom)
    }

    override fun onSendStatusChanged(sendChatStatus: Boolean) {
        getEditInputManager().isEnabled = sendChatStatus
    }

    // Text shown as a toast once message 161 arrives; cleared after showing
    private var currentLiveKey: String = ""

    private lateinit var audienceRequestEntryStateLazy: Lazy<StateFlow<MusicAudienceRequestEntryState>>

    private lateinit var musicWidgetViewModelFactoryLazy: Lazy<ViewModelProvider.Factory>

    private val editInputManagerLazy: Lazy<LiveEditInputManager> = lazy { createEditInputManager() }

    fun startMusicSession() {
        liveBizViewModel.initData()
    }

    override fun setShowNewTips(isShowNewTips: Boolean) {
        bottomManager.post(LiveShowGiftIndicatorEvent(isShowNewTips))
    }

    override fun getActivityState(): StateFlow<Boolean> = liveBizViewModel.h5StatusFlow

    // 0 when there is no RTC engine.
    override fun getAudioTrackNumber(): Int {
        val engine = VideoRenderEngine.getRtcEngine()
        val count = engine?.getAudioTrackNumber() ?: 0
        logMessage(
            "LiveBizFragment",
            "musicControl getAudioTrackNumber count=$count hasRtcEngine=${engine != null}"
        )
        return count
    }

    override fun getChannel(): String? = listener?.getChannel()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, LiveBizViewModel::class.java) {
            createdBizViewModel
        }

    override fun getLiveDanceState(): StateFlow<Boolean> = liveGradualFlyManager.danceState

    override val musicAudienceRequestContextFlow: StateFlow<MusicAudienceRequestContext>
        get() = audienceRequestFlow

    override val musicAudienceRequestEntryStateFlow: StateFlow<MusicAudienceRequestEntryState>
        get() = liveBizViewModel.musicAudienceEntryState

    override val musicCommandFlow: SharedFlow<MusicCommand>
        get() = LivingMusicCommandCenter.getCommandFlow()

    override val musicPlayListFlow: StateFlow<PlayListBean?>
        get() = liveBizViewModel.songPlayListFlow

    override val musicRequestStateFlow: StateFlow<MusicRequestState>
        get() = liveBizViewModel.musicRequestStateFlow

    override val musicRoleFlow: StateFlow<MusicRoomRoleState>
        get() = roomRoleFlow

    override val musicSongingFlow: StateFlow<PlaySongingBean?>
        get() = liveBizViewModel.songingFlow

    override fun getPlayMode(playMode: String) {
        getReadyMusicRNDialog()?.sendEvent(
            MusicDialogEvents.getPlayMode(playMode)
        )
    }

    override fun getPlayMusicVolume(): Float {
        val engine = VideoRenderEngine.getRtcEngine()
        // 0 when there is no engine.
        val volume = engine?.getPlayMusicVolume() ?: 0f

        logMessage("LiveBizFragment", "musicControl getPlayMusicVolume volume=$volume hasRtcEngine=${engine != null}")
        return volume
    }

    override fun getRequestId(): String? {
        return watchEventHelper.getRequestId()
    }

    val text: String
        get() = ""

    override fun getVolume() {
        getReadyMusicRNDialog()?.sendEvent(
            MusicDialogEvents.getVolume(getPlayMusicVolume().toDouble())
        )
    }

    override fun getWatchTime(): Long = listener?.getWatchTime() ?: 0L

    fun getEditInputManager(): LiveEditInputManager = editInputManagerLazy.value

    fun enterRoom(auchorBean: AuchorBean) {
        val uid: String
        val displayUid: String
        val verifiedName: String
        if (isProom()) {
            val isOnMic = proomManager?.isUserOnLink(auchorBean.uid) == true
            uid = auchorBean.uid
            displayUid = auchorBean.display_uid
            verifiedName = auchorBean.getVerifiedName()
            profileGroup.showProfile(uid, displayUid, verifiedName, auchorBean, "")
            return
        }
        uid = auchorBean.uid
        displayUid = auchorBean.display_uid
        verifiedName = auchorBean.getVerifiedName()
        val displayLiveId = findLinkRoomMember(auchorBean.uid ?: "")?.live_id ?: ""
        showUserProfile(uid, displayUid, verifiedName, displayLiveId, auchorBean, false, isLinkMemberWithState(auchorBean.uid ?: ""))
    }

    val isPartyRoom2: Boolean
        get() = getLiveFeed().isPartyRoom

    override fun onGiftSequence(params: JSONObject?) {
        bottomManager.post(LiveSetExternalGiftSequenceEvent(params))
    }

    override fun isMutedByListener(): Boolean {
        return listener?.isMuted() == true
    }

    override fun getSize(): Size? {
        return bottomManager.size
    }

    fun onFastGiftTip(fastGift: FastGift) {
        bottomManager.post(LiveFastGiftTipsEvent(fastGift))
    }

    override fun handleMessage(msg: Message?) {
        if (msg != null) {
            val what = msg.what
            Trace.beginSection("Watch-handle:$what")
            // Each message runs inside a trace section named after its code.
            when (what) {
                101 -> {
                    // Message 101: a comment with the ids of this room; arg1 and arg2 go to the
                    // event.
                    val comment = msg.obj as String
                    getEditInputManager().postEvent(
                        LiveStartCommentEvent(getLiveFeed().relateid, getLiveFeed().authorId, comment, msg.arg1, "", msg.arg2)
                    )
                }
                111 -> {
                    val announcement = msg.obj as String?
                    val content = if (!TextUtils.isEmpty(announcement)) announcement else ""
                    // Message 111: an announcement with arg1; null or empty text becomes "".
                    liveBizViewModel.sendNotice(NoticeBase.SendAnnouncement(msg.arg1, content))
                }
                161 -> {
                    val hostActivity: Activity = activity ?: return
                    if (hostActivity.isFinishing || isPlayDisabled()) {
                        return
                    }
                    if (!TextUtils.isEmpty(currentLiveKey)) {
                        ToastUtils.showToast(hostActivity, currentLiveKey)
                        currentLiveKey = ""
                    }
                }
                // 208 hides the cover; 1012 shows the panel; 6789 removes a countdown; 104 goes
                // full screen in landscape and shows the bottom; 105 hides it.
                208 -> coverImageView?.visibility = View.GONE
                1012 -> liveBizViewModel.positionManager.setPanelVisible(true)
                6789 -> countDownManager.removeCountDown(msg)
                104 -> {
                    if (isLiveEnabled()) {
                        DisplayUtils.setFullScreen(activity, true)
                    }
                    showLiveBottom()
                }
                105 -> hideBottomContainer()
            }
            Trace.endSection()
        }
    }

    override fun onMessagesStart() {
        fragmentContainer3?.visible()
        EventBusManager.getInstance().getDefaultBus().post(ChangeDanmuFadeLength(90, 2))
    }

    fun onLandCommentClick() {
        setBlockedKey("edit_input", true)
        bottomManager.post(LiveSetLandCommentBtnEvent)
    }

    fun onRoomRefresh() {
        liveBizViewModel.sendShareTip()
    }

    override fun onLoginRequired() {
        val hostActivity = activity ?: return
        ActivityJumpUtils.jumpLoginActivity(hostActivity)
    }

    fun getLinkRoomValue(): String = getLinkRoomHolder()?.linkRoomId
        ?.value ?: ""

    override fun onLeaveRoom() {
        listener?.onRoomExit()
    }

    fun onBackPressedHandled(): Boolean {
        applyGameGestureReset()
        // Refreshes the gesture reset first; a pending horizontal block consumes the back press.
        if (roomHorizontalGestureState.pending) {
            return true
        }
        return false
    }

    fun showCoverPanel() {
        // Blocked during a link or application, with a toast. Otherwise the player is reset, the
        // profile closed, and the mini window shown with the proom name or the nickname.
        if (isProomOperationBlocked(true)) return
        listener?.resetPlayer()
        profileGroup.dismiss()
        val userName : String
        if (isProom()) {
            userName = getProomName()
        } else {
            userName = getLiveFeed().author.nickname
        }
        getLiveBizContainer()?.switchToMini(true, getLiveFeed().author.avatar, userName, true)
    }

    override fun getMultiPkGroup(): MultiPkGroup? {
        return null
    }

    override fun onMicStateChanged(onMic: Boolean) {
        linking = onMic
    }

    fun onLandVideoChanged(isLandVideo: Boolean) {
        if (isLandVideo) {
            getActivityRotateHelper().rotateToLandscape()
        }
    }

    override fun isMusicControlAvailable(): Boolean {
        val engine = VideoRenderEngine.getRtcEngine()

        val available = commonRtcBizListener.isActive() && engine != null
        logMessage(
            "LiveBizFragment",
            "musicControl isMusicControlAvailable available=$available rtcActive=${commonRtcBizListener.isActive()} hasRtcEngine=${engine != null}"
        )
        return available
    }

    override val isMusicRNReady: Boolean
        get() = getReadyMusicRNDialog() != null

    override fun onInputCountChanged(inputCount: Int) {
        getEditInputManager().refreshStatus()
    }

    private lateinit var lyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>

    private lateinit var cachedText: String

    private lateinit var relateKeyLazy: Lazy<String>

    override val targetSurface: TargetScreenSurface?
        get() {
            // Each read re-applies enhance when a surface exists.
            val result = getLiveBizContainer()?.getTargetScreenSurface()
            if (result != null) {
                videoEnhanceManager?.applyEnhance()
            }
            return result
        }

    fun resetPlayState() {
        isPlayPaused = false
        getGradualManager().exitLargeSubtitle()
    }

    override fun isProom(): Boolean = getLiveFeed().isPRoom

    fun isLiveEnabled(): Boolean {
        return isScreenLandActive()
    }

    override fun isUserLinked(uid: String): Boolean {
        return proomManager?.isUserSeatLocked(uid) ?: false
    }

    fun hidePlayUi() {
        watchRoomPopupManager.clearAll()
    }

    // Same rule as isUserLinked: with no proom manager, no seat counts as occupied.
    override fun isSeatOccupied(seat: String): Boolean {
        return proomManager?.isSeatLocked(seat) ?: false
    }

    override fun getViewFrames(request: H5GetViewsRequest): List<GetViewFrameResponse> {
        // Example: views ["giftBtn","unknown"] → giftBtn with the bottom bar frame, unknown with
        // an empty Rect. shareBtn prefers the bottom bar's visible rect, then the last response.
        return request.views.map { viewTag ->
            GetViewFrameResponse(
                viewTag,
                when (viewTag) {
                    VIEW_SHARE_BTN -> bottomManager.globalVisibleRect ?: viewFrameResponse?.rect ?: Rect()
                    VIEW_USER_LIST -> getTopManager().topBounds ?: Rect()
                    VIEW_MORE_LIVE_BTN -> getViewRectInRoot() ?: Rect()
                    VIEW_GIFT_BTN -> bottomContainerRect ?: Rect()
                    VIEW_USER_COUNT -> getTopManager().bottomBounds ?: Rect()
                    VIEW_PROOM_STATION -> Rect()
                    else -> {
                        Rect()
                    }
                }
            )
        }
    }

    override fun getViewModelStoreOwner(): ViewModelStoreOwner {
        return this
    }

    fun onBooleanChanged(flag: Boolean) {
    }

    override fun showFansGroupDialog(authorUid: String?) {
        FansGroupDialogFragment.show(childFragmentManager)
        onFansGroupShown()
    }

    override fun applyVideoBackground(videoUrl: String?, fromSetting: Boolean) {
        listener?.switchVideoUrl(videoUrl, fromSetting)
    }

    override fun onChatMsg(chatMsg: ChatMsg?) {
        // Only messages from a visible author with a uid update the guard message; every message
        // goes to the fly manager.
        if (chatMsg?.mAuthorBean != null && !TextUtils.isEmpty(chatMsg.mAuthorBean.uid) && !chatMsg.mAuthorBean.isMysteryOnline) {
            val userId = chatMsg.mAuthorBean.uid
            val chatText = chatMsg.text
            liveBizViewModel.sendUpdateGuardUserMessage(userId, chatText)
        }
        liveGradualFlyManager.addChatMsg(chatMsg)
    }

    fun isBizAvailable(): Boolean {
        return liveBizViewModel.isTipSent()
    }

    fun isSwitchOn(): Boolean {
        return liveBizViewModel.interactionEnabled.value
    }

    override fun openHostProfile(
        uid: String?,
        displayuid: String?,
        username: String?,
        mUserBean: AuchorBean?,
        livingJumpId: String?,
        isHost: Boolean,
        location: String?
    ) {
        profileGroup.showUserProfile(
            uid,
            displayuid,
            username,
            mUserBean,
            livingJumpId,
            isHost,
            location
        )
    }

    fun isVideoEnhanceEnabled(): Boolean {
        return LiveVideoEnhanceConfig.isModuleEnabled()
    }

    fun onCommentBtnClick() {
        if (!isScreenLandActive()) {
            bottomManager.post(LiveShowPortCommentBtn(true))
        }
    }

    override fun onHostFocusClicked() {
        profileGroup.showAuthorProfile(
            getLiveFeed().getAuthorId(),
            getLiveFeed().author.getDisplayUid(),
            getLiveFeed().author.verifiedName,
            getLiveFeed().author,
            ""
        )
    }

    fun getProomUserNames(): String {
        return getProomUsers()?.run {
            return UserPool.getInstance().getUserNames(this)
        } ?: ""
    }

    fun onShowMoreDialog() {
        bottomManager.post(LiveShowMoreDialogEvent)
    }

    override fun onTextSent(text: String?) {
        getEditInputManager().inputText = text
    }

    fun resetInputState() {
        liveBizViewModel.setClearState(
            false,
            false
        )
    }

    val pRoomState: StateFlow<PRoomBean?>
        get() = liveBizViewModel.proomBeanFlow

    fun isClearMode2(): Boolean {
        return LiveGlobalStateManager.getState().value.clear
    }

    fun getRelateKey(): String {
        return liveWatch.relateId.orEmpty()
    }

    fun handleLandPraise(videoLand: Boolean, isGame: Boolean) {
        if (hasPraiseFragment) {
            if (isGame) {
                liveBizViewModel.sendPraise(LivePraiseShowEvent(false))
            } else {
                liveBizViewModel.sendPraise(LivePraiseShowEvent(true))
            }
        }
        setGestureFling(true)
        onLandVideoChanged(videoLand)
    }

    fun handleLandState(videoLand: Boolean, watchLand: Boolean) {
        if (watchLand) {
            if (hasPraiseFragment) {
                liveBizViewModel.sendPraise(LiveClearPraiseEvent)
            }
        }
        setGestureFling(false)
        onLandVideoChanged(videoLand)
    }

    fun releaseRotateHelper() {
        getActivityRotateHelper().release()
    }

    fun shouldInterceptBack(): Boolean {
        return isScreenLandActive()
    }

    fun isActivityValid(): Boolean {
        return Utils.isActivityValid(activity)
    }

    override fun updateReleaseStatus(fromRelease: Boolean) {
        listener?.onCloseRoom(fromRelease)
    }

    /**
     * 设置大礼物动画的左边出现与否
     */
    fun setLeftAnimVisible(visible: Boolean) {
        bigLeftAnimStateDispatcher.onVisibilityChanged(visible)
    }

    fun showFullScreenGift(gift: String?) {
        if (isLandscapeVideo()) {
            return
        }
        if (!liveBizViewModel.isPkPanelVisible()) {
            return
        }
        val fullScreenAnimBean =
            liveBizViewModel.fullScreenAnimEffect
        val giftBean =  GiftUtil.generateFullScreenAnimChatBean(gift)
        fullScreenAnimBean.tryEmit(
            BigGiftEffectBase.FullScreenAnimEffect(
                giftBean
            )
        )
    }

    fun refreshRelate() {
        liveBizViewModel.initData()
    }

    override fun getPlayUIHideControl(): PlayUIHideControl {
        return playUiHideControl
    }

    override fun setSubVideoRenderView(topRender: RenderTextureView?) {
        getSnapManager().setTopRender(topRender)
    }

    fun pushPrize(chat: ChatZhongJiangChat) {
        lifecycleScope.launch {
            chatZhongJiangFlow.emit(chat)
        }
    }

    override val activityContext: Context
        get() = super.requireContext()

    fun getCurrentFrame(): Bitmap? {
        return getLiveBizContainer()?.getScreenshot()
    }

    fun onBizStateChange() {
        dismissDialogs()
    }

    override fun onH5Callback(
        method: String,
        callback: String,
        result: JSONObject,
    ) {
        val h5CallBackJS =
            H5CallBackJS(
                method,
                callback,
                result
            )
        getH5NativeManager().postEvent(h5CallBackJS)
    }

    override fun onAnchorJoin(auchorBean: AuchorBean) {
        enterRoom(auchorBean)
    }

    fun onReserved2() {
    }

    override fun onBuffGift(gift: ChatGift) {
        liveBizViewModel.sendBuffGift(gift)
    }

    fun onIntValueChanged(value: Int) {
    }

    fun getRoomTypeLabel(): String? {
        // One of two labels: the second when the feed has a public room.
        var roomTypeStr = "\u79c0\u573a"
        if (!TextUtils.isEmpty(getLiveFeed().publicroom)) {
            roomTypeStr = "\u4EA4\u53CB\u623F"
        }
        return roomTypeStr
    }

    private lateinit var livingDataLazy: Lazy<*>

    private lateinit var aidLazy: Lazy<*>

    private lateinit var musicDialogWatchStoreLazy: Lazy<*>

    private lateinit var musicDialogGiftProviderLazy: Lazy<*>

    private lateinit var musicDialogUserProviderLazy: Lazy<*>

    private lateinit var musicRoomControlProviderLazy: Lazy<*>

    private lateinit var musicDialogContextLazy: Lazy<*>

    private lateinit var flyViewHelperLazy: Lazy<*>

    private lateinit var sendMessageHelperLazy: Lazy<*>

    private lateinit var watchSubscriptContainerLazy: Lazy<*>

    private lateinit var festivalTaskManagerLazy: Lazy<*>

    private lateinit var liveVrBizManagerLazy: Lazy<*>

    private val disturbStateListener =
        DialogDisturbStateChangedListener { _, _ -> dismissLiveGuessDialog() }

    private lateinit var horizontalGestureFragmentLazy: Lazy<*>

    private lateinit var worldChatFragmentLazy: Lazy<*>

    private lateinit var proomTipsFragmentLazy: Lazy<*>

    private lateinit var liveSignFragmentLazy: Lazy<*>

    private lateinit var giftExtraTitleLazy: Lazy<*>

    private lateinit var giftEventCenterLazy: Lazy<GiftEventCenter>

    private lateinit var imPopupListener: MoreRedPointListener

    fun getGiftEventCenter(): GiftEventCenter {
        return giftEventCenter
    }

    override fun setRoomName(prname: String?) {
        getTopManager().postEvent(LiveTopEvent.LiveUpdateProomNameEvent(prname))
    }

    override fun onDisableChanged(disable: Boolean) {
        val listener = this@LiveBizFragment.listener
        if (listener != null) {
            listener.setGiftDisabled(disable)
        }
    }

    override fun onHorizontalScrollDisabled(disabled: Boolean) {
        if (getView() != null) {
            applyGameGestureReset()
            roomHorizontalGestureState.pending = disabled
        }
    }

    fun openSubscriptH5(url: String) {
        JumpUtils.SubscriptH5Inner.withUrl(url).setAuthorId(getAuthorId()).setDialogStyle(true).setHeightRatio(0.75f)
            .setRoomId(getRoomId()).setProomInfo(ProomStateGetter.getInstance().getProomInfo()).setTransparentBackground(true).start()
    }

    override fun onInputHide() {
        setBlockedKey("edit_input", false)
        val keyboardManager = keyboardEventSupplementManager
        if (keyboardManager != null) {
            keyboardManager.unmarkMessageInputCovered()
        }
    }

    override fun onRoomEnded() {
        resetPrivateChat()
    }

    fun isPrivateChatEnabled(): Boolean {
        return liveBizViewModel.videoSizeFlag.value
    }

    override fun onActionDone() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered before the view exists, so extra titles can arrive at any time; onDestroy
        // clears the manager.
        GiftExtraTitleManager.getInstance().addListener(this)
    }

    override fun onAudioVolumeIndication(
        speakers: Array<IMineRtcListener.AudioVolumeInfo?>?,
        totalVolume: Int
    ) {
        val listener = this@LiveBizFragment.listener
        if (listener != null) {
            listener.onAudioVolumeIndication(speakers, totalVolume)
        }
    }

    override fun onChangeOfIdentity(isHostRole: Boolean, isPlayingAsMe: Boolean) {
        // The monitor follows the current role; a ready dialog also learns the new identity.
        updateSongRecognitionMonitor(musicRoleFlow.value)

        val dialog = getReadyMusicRNDialog()
        if (dialog == null) {
            return
        }
        dialog.sendEvent(MusicDialogEvents.changeIdentity(isPlayingAsMe))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val keyboardManager = keyboardEventSupplementManager
        // A rotation restarts keyboard tracking.
        if (keyboardManager != null) {
            keyboardManager.resumeTracking()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Global room state is set before the view model loads data: in-room flag, author, proom
        // flags, business levels, live mode, privacy and the original stream.
        DialogDisturbWatcher.getInstance().addDisturbStateListener(disturbStateListener)
        AppEnvLite.setInLiveRoom(true)
        AppEnvLite.setLiveAuthorId(getLiveFeed().getAuthorId())
        liveBizViewModel.initData()
        observeFixedLyricsLayout()
        val proom = isProom()
        liveBizViewModel.liveFlagFlow.update { proom }
        // Fixed for the life of the fragment: proom, back handling (proom), party room, special
        // feed.
        liveBizViewModel.getGiftSecondFlagFlow().update { canHandleBack() }
        liveBizViewModel.getGiftFlagFlow().update { isPartyRoom2 }
        liveBizViewModel.getGiftThirdFlagFlow().update { isSpecialFeed() }
        DyUtils.setWindowInsets(marginWindowInsets())
        if (!TextUtils.isEmpty(getLiveFeed().room_business)) {
            ProomStateGetter.setRoomBusiness(getLiveFeed().room_business)
            ProomStateGetter.setRoomName(getLiveFeed().room_name)
            ProomStateGetter.setRoomNameTitle(getLiveFeed().room_name_title)
        }
        ProomStateGetter.setBusinessLevels(
            getLiveFeed().business_level_1,
            getLiveFeed().business_level_2,
            getLiveFeed().business_level_3
        )
        ProomStateGetter.getInstance().setProom(isProom())
        ProomStateGetter.getInstance().setPRLayout(getLiveFeed().isPRLayout())
        ProomStateGetter.getInstance().setRelateId(relateId)
        ProomStateGetter.getInstance().setPartyRoom(isPartyRoom2)
        val listener = this@LiveBizFragment.listener
        ProomStateGetter.setLiving(listener?.isAlive() == true)
        updateAudienceLiveMode(isSpecialFeed())
        WatchState.privacyRoomState().set(isPrivacyLive())
        val relay = getLiveFeed().relay
        // A relay gives the stream its usign and channel; without one they are null.
        if (relay != null) {
            ChangeClearnessManager.getInstance().setupOriginalStream(
                getLiveFeed().getSn(), relay.usign, relay.channel
            )
        } else {
            ChangeClearnessManager.getInstance().setupOriginalStream(
                getLiveFeed().getSn(), null, null
            )
        }
        profileGroup.setOnUidListener { uid -> if (!uid.isNullOrEmpty()) listener?.selectAuthor(uid, true) }
        profileGroup.setProomAvailableChecker { uid -> proomManager?.isUserOnLink(uid) == true }
        // Registers once, even across repeated onCreate calls.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
        privateChatManager.value.registerConversationListener()
        myTaskRedPointManager = MyTaskRedPointManager(
            getActivity(),
            moreRedPointListener, tipCountListener
        )
        watchTimeManager.setOnEventTimeListener(mOnEventTimeListener)
        enterElapsedTime = SystemClock.elapsedRealtime()
        getLiveFeed()?.let {
            ProomStateGetter.getInstance().setPRLayout(it.isPRLayout())
            lifecycle.addObserver(
                ChatLiveCacheObserver(it)
            )
            lifecycle.addObserver(
                ActiveDialogCurrentLiveObserver(
                    it.relateid,
                    it.getAuthorId(),
                    it.isGame,
                    it.isPRoom
                )
            )
            // Record support is true only with function switch info that has record_video.
            liveBizViewModel.feedReadyFlow
                .update { _ -> it.funcSwitchInfo != null && it.funcSwitchInfo.record_video }
        }
        // Added disabled, so handleBackPressed stays idle until enabled.
        requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            handleBackPressed(
                this@LiveBizFragment, this
            )
        }
        waitAndNotifyResume()
        // The visit is stored in the watch history with the room and author ids and the title.
        WatchHistoryManager.getInstance().addWatchHistory(getLiveFeed()?.relateid, getLiveFeed()?.getAuthorId(), getLiveFeed().title)

        CountdownManager.getInstance().addPointListener(countdownPointListener)
        // Nearest LiveFeedContainer among the parent fragments, else the activity
        var parent = parentFragment
        while (parent != null && parent !is LiveFeedContainer) {
            parent = parent.parentFragment
        }
        val container = parent as? LiveFeedContainer ?: activity as? LiveFeedContainer
        container?.onContainerReady()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_live_biz, container, false)
    }

    private lateinit var watchConfigLazy: Lazy<WatchConfig>

    // Nothing else starts the room's overlay: its parts are added and its flows collected here,
    // once the view exists. The collections follow the view's lifecycle.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        firstFragmentContainer = view.findViewById(R.id.live_introduce_container)
        fragmentContainer2 = view.findViewById(R.id.live_prize_container)
        fragmentContainer3 = view.findViewById(R.id.Qg0)
        setupContentRoot(view)

        // One transaction for the parts that sit under fixed containers; the party room or
        // multi-link part depends on the feed.
        val transaction = childFragmentManager.beginTransaction()
        addLiveBizTopFragment(transaction)
        prepareGradualFrag(transaction)
        addLiveBottomFragment(transaction)
        addGuardPendantFragment(transaction)
        addWorldChatFragment(transaction)
        if (isProom()) {
            setupProomManager(transaction)
        } else if (getLiveFeed().allLink()) {
            addMultiLinkMicFragment(transaction)
        }
        transaction.commit()
        // The red packet, subscript and music parts commit separately, after the main transaction.
        addRedPacketFragment()
        showWatchSubscriptFragment(getLiveFeed().relateid, getLiveFeed().relateid, getLiveFeed().authorId, !isPrivacyLive(), null)
        initMusicView2()

        initActionFlow()
        initLiveInfoFlow()
        initMultiSyncFlow()
        initEndCaptionFlow()
        initFlyChatFlow()
        initGuardPendantFlow()
        initLeaveSaveFlow()
        initRNEventFlow()
        initRecordVideoEnableFlow()
        initVideoFlow()
        initVideoStateChangeFlow()
        startChatActiveDialogFlow()
        startCountDownFlow()
        collectGestureBlockerFlows()
        collectGameAndH5Flows()
        handleContainerEvent()
        handleActivityResult()
        handleFollowChanged()
        handleSticker()
        handleVisibleGiftPanelRecipientSync()
        handleGiftDiscount()
        handleLiveGesture()
        observeEmperorBuffInfo()
        observePriceBuffState()
        observeRNActiveChange()
        observePagLifecycle()
        bindRelateId()
        prepareH5()
        fansGroupSignRemind()
        if (isProom()) {
            observePRoomMultiSync()
            initSongRecognitionMonitorView()
            initVoiceRoomSongRecognitionAudioRoute()
        }

        // These handlers wait for their first event and end with the view.
        val scope = viewLifecycleOwner.lifecycleScope
        scope.handleNotice()
        scope.handleChipGiftAnim()
        scope.handleFly()
        scope.handleMyUpvote()
        scope.handleOtherUpvote()
        scope.handlePraise()
        scope.handleOutlayHotWord()
        scope.handleFullEffect()
        scope.handleLiveFinish()
        scope.handleLiveStreams()
        scope.handleClearState()
        scope.handleFlyPosition(view)
        scope.handleBaseLinePosition(view.findViewById(R.id.gradual_container))
        val enterContainer: View = view.findViewById(R.id.live_enter_container)
        scope.handleEnter(enterContainer)
        scope.handleEnterBaseLinePosition(enterContainer)
        handleSmallGift(scope)
        launchBigGiftHandler(scope)
        handleGradualFly(scope)
        handleEditInput(scope)
        handleStreamChange(scope)
        handleKickMe(scope)
        handleGiftFilter(scope)
        handleWatchPositionScene(scope)
        launchIntroduceFlow(scope)
        launchZhongjiangFlow(scope)
        launchBuffPriceHandler(scope)
        launchReJoinChatRoomObserver(scope)
        launchWorldChatPosition(scope, view)
        observeFansGroupRemind(scope)

        // The join is reported and the watch task started once the view exists.
        reportJoinRoom()
        restartWatchTask()
        initBossClubManager()
        handleWorldGiftFlag()
    }






    private lateinit var lazyComponent: Lazy<*>

    override fun onDestroy() {
        // Listeners and the fast gift helper go first; the watch and chat blocks are lifted after
        // super so the host is left unblocked.
        DialogDisturbWatcher.getInstance().removeDisturbStateListener(disturbStateListener)
        fastGiftSendHelper?.release()
        fastGiftSendHelper = null
        super.onDestroy()
        blockedKeys.clear()
        listener?.setWatchBlocked(false)
        listener?.setChatBlocked(false)
        songRecognitionMonitorViewManager.release()
        videoEnhanceManager?.clearEnhance()
        videoEnhanceManager = null
        h5PlayVideoManager?.release()
        h5PlayVideoManager = null
        AppEnvLite.setInLiveRoom(false)
        AppEnvLite.setLiveRoomId("")
        clearLastPartyRoom()
        PartyRoomOrderManager.getInstance().registerLinkStatusGetter(null)
        ProomStateGetter.getInstance().setLinked(false)
        ActivityUtils.defaultTitle = ""
        ActivityUtils.defaultContent = ""
        // releaseRoom runs before singing recognition stops and orphan downloads are cleared.
        releaseRoom()
        stopSingingRecognition("LiveBizFragment.onDestroy")
        clearOrphanMusicDownloads()
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this)
        }
        QRCodeUtil.getInstance().release()
        privateChatManager.value.release()
        myTaskRedPointManager?.release()
        watchTimeManager.stop()
        watchShareGroup?.destroy()
        profileGroup.destroy()
        handler.removeCallbacksAndMessages(null)
        getSnapManager().release()
        SnackBarHelper.getInstance().dismiss()
        // A proom that is active and not kept alive is reset; the proom flags are cleared either
        // way.
        if (
            ProomStateGetter.isActive() && !ProomStateGetter.isKeepAlive()
        ) {
            ProomStateGetter.reset()
        }
        ProomStateGetter.getInstance().setJoined(false)
        ProomStateGetter.getInstance().setLinked(false)
        ProomStateGetter.getInstance().setRoomId("")
        ProomStateGetter.getInstance().setHost(false)
        ProomStateGetter.setPlaying(false)
        ProomStateGetter.setSpeaking(false)
        LiveRoomViewsState.reset()
        GiftExtraTitleManager.getInstance().clear()
        ChangeLayoutManager.instance.clear()
        handler.removeMessages(6789)
        // Pending countdown tasks are dropped and the listeners are detached, so no task fires into
        // this fragment after destruction and the manager keeps no hold on it.
        CountdownManager.getInstance().getCountdownTasks().clear()
        CountdownManager.getInstance().setListener(null)
        CountdownManager.getInstance().removePointListener(countdownPointListener)
        CountdownManager.getInstance().setActive(false)
        // 礼物中获取命名相关；
        NamedGiftManager.reset()
    }

    override fun onDestroyView() {
        // Releases what depends on the view: discount, game gate and coordinator, gesture state,
        // guess dialog, keyboard manager, monitor and root listeners. The fixed lyrics lose their
        // viewport and bounds.
        giftDiscountManager?.dispose()
        giftDiscountManager = null
        gamePlatformPersonalRoomGate?.release()
        gamePlatformPersonalRoomGate = null
        gamePlatformRoomCoordinator?.dispose()
        gamePlatformRoomCoordinator = null
        roomHorizontalGestureState.reset()
        dismissLiveGuessDialog()
        titleView = null
        chatVisible = true
        releaseKeyboardEventSupplement()
        songRecognitionMonitorViewManager.release()
        val v = anchorView
        if (v != null) {
            v.removeOnLayoutChangeListener(layoutChangeListener)
            ViewCompat.setOnApplyWindowInsetsListener(v, null)
        }
        anchorView = null
        fixedLyricsViewportFlow.value = null
        musicFixedLyricsState.update { current ->
            MusicFixedLyricsRuntimeState(
                current.entryState.copy(fixedLyricsBounds = null),
                null,
            )
        }
        super.onDestroyView()
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )

    fun onEventMainThread(half: GiftHalfBean) {
        // Refreshes the discount for the half bean's type while a manager exists.
        giftDiscountManager?.refresh(half.type)
    }

    fun onEventPayClick(bean: String) {
        StringBuilder().append("onEventPayClick() bean : ").append(bean)
        // A payment click in landscape releases the rotate helper.
        if (bean == "payment_btn_click") {
            if (isScreenLandActive()) {
                releaseRotateHelper()
            }
        }
    }

    override fun onExpandStateChanged(expand: Boolean) {
        liveBizViewModel.setPositionExpanded(expand)
    }

    override fun onInvisibleCallBack() {
        onApplyClicked()
    }

    override fun onLiveShareRedPacketClick() {
        liveBizViewModel.sendShareRedPacketClick()
    }

    override fun onResume() {
        super.onResume()
        updateMoreLiveEntryVisibility()
        // Under H5 control, the guess dialog closes on resume.
        if (liveBizViewModel.isH5ControlEnabled()) {
            dismissLiveGuessDialog()
        }
        // The keyboard supplement is made only in the scroll barrier experiment and only once;
        // without the experiment it is released.
        if (WatchConfig.isScrollBarrierExperiment()) {
            if (keyboardEventSupplementManager == null) {
                val ac = activity
                if (ac == null) {
                    return
                }
                val manager = LiveKeyboardEventSupplementManager(
                    viewLifecycleOwner,
                    ac,
                    { event: LiveKeyboardChangeEvent -> onKeyboardSupplementEvent(event) },
                )
                manager.startObserving()
                keyboardEventSupplementManager = manager
            }
        } else {
            releaseKeyboardEventSupplement()
        }
    }

    override fun onStart() {
        super.onStart()
        updateVideoEnhance()
        // Countdowns run only between onStart and onStop.
        CountdownManager.getInstance().setActive(true)
        CountdownManager.getInstance().setPaused(false)
    }

    override fun onStop() {
        super.onStop()
        CountdownManager.getInstance().setPaused(true)
        CountdownManager.getInstance().setActive(false)
    }

    private lateinit var linkRoomHolderLazy: Lazy<LinkRoomHolder?>

    private lateinit var roomPopupManager: WatchRoomPopupManager

    private lateinit var giftPanelViewModelLazy: Lazy<GiftPanelViewModel>

    override fun onWorldRedPacketClick() {
        liveBizViewModel.sendWorldRedPacketClick("hb_widget")
    }

    override fun openMusicDialog(
        isHostRole: Boolean,
        isPlayingAsMe: Boolean
    ) {
        // Audience clicks are reported even for logged-out users, before the login check.
        if (musicRoleFlow.value.isAudience) {
            FinderEventsManager.reportAudienceMusicClick(isProom())
        }
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(getActivity())
            return
        }
        showMusicRNDialog(
            isHostRole,
            isPlayingAsMe,
        )
    }

    fun isBossClubEnabled(): Boolean {
        return bossClubManager?.isEnabled() == true
    }

    override fun canShowPanel(): Boolean {
        return Utils.isActivityUsable(activity)
    }

    override val webView: WebView?
        get() = getH5NativeManager().webView

    fun isGradualRunning(): Boolean {
        return liveGradualFlyManager.isDancing
    }

    override fun pauseMusic() {
        val engine = VideoRenderEngine.getRtcEngine()
        logMessage(
            "LiveBizViewModel",
            "musicControl pauseMusic hasRtcEngine=${engine != null}"
        )
        // Owner 2 is the value getMusicControlOwner returns; recognition is attached before the
        // engine pauses.
        MusicManager.pauseMusic(2)
        attachSongRecognitionRtc(engine)
        engine?.pauseMusic()
    }

    override fun onTxQualityChanged(txQuality: Int) {
        getGradualManager().updateNetworkQuality(txQuality)
    }

    fun getGiftPanelViewModel(): GiftPanelViewModel {
        return giftPanelViewModel
    }

    override fun getPopupManager(): WatchRoomPopupManager {
        return watchRoomPopupManager
    }

    fun onMaixuClick() {
        proomManager?.sendShowLinkManageDialog()
    }

    fun isSeatInvitable(): Boolean {
        return isPrivacyLive()
    }

    override fun getGuardVisibilityState(): StateFlow<Boolean> {
        return liveBizViewModel.guardPendantHiddenFlow
    }

    fun isPipSupported(): Boolean {
        return false
    }

    fun isActivityGone(): Boolean {
        val activity = activity
        return activity == null || activity.isFinishing || activity.isDestroyed
    }

    override fun onRelateRemoved(
        relateId: String?,
        removeRelate: Boolean
    ) {
        listener?.removeRelatedItem(relateId, removeRelate)
    }

    fun resetLiveView() {
        requestClose(false)
    }

    fun isNormalRoom(): Boolean {
        return !getLiveFeed().isMeta
    }

    override fun refreshMusic() {
        val musicDialog = getReadyMusicRNDialog() ?: return
        val roomId = if (getLiveFeed().isPRoom) {
            getLiveFeed().publicroom ?: ""
        } else {
            liveWatch.relateId
        }
        musicDialog.sendEvent(MusicDialogEvents.refresh(roomId))
    }

    override fun resumeMusic() {
        val engine = VideoRenderEngine.getRtcEngine()
        logMessage(
            "LiveBizViewModel",
            "musicControl resumeMusic hasRtcEngine=${engine != null}"
        )
        MusicManager.resumeMusic(2)
        attachSongRecognitionRtc(engine)
        engine?.resumeMusic()
    }

    fun updateAuthorInfo() {
        getLiveBizContainer()?.switchToMini(
            false,
            getLiveFeed().author.avatar,
            getLiveFeed().author.nickname,
            false,
        )
    }

    fun isAudioRoomMode(): Boolean {
        return isProom()
    }

    override fun getProomUser(uid: String): ProomUser? {
        return proomManager?.findLinkUser(uid)
    }

    override fun updateSixinIndicator(bool: Boolean) {
        bottomManager.post(LiveUpdateSixinIndicatorEvent(bool))
    }

    fun onEnhanceSurfaceReady() {
        obtainVideoEnhanceManager()?.toggleUserEnabled()
    }

    fun reloadLive() {
        releaseRotateHelper()
    }

    fun getLinkRoomHolder(): LinkRoomHolder? {
        return findLinkRoomHolder()
    }

    fun enterProomSeat(
        roomId: String,
        seat: String?
    ) {
        proomManager?.sendShowLinkMicApply(
            roomId,
            seat,
        )
    }

    override fun seekMusic(positionMs: Long) {
        val engine = VideoRenderEngine.getRtcEngine()
        logMessage(
            "LiveBizViewModel",
            "musicControl seekMusic positionMs=$positionMs hasRtcEngine=${engine != null}"
        )
        // Seeks the manager and the engine to the same position.
        MusicManager.seekMusic(2, positionMs)
        attachSongRecognitionRtc(engine)
        engine?.seekMusic(positionMs)
    }

    override fun selectAudioTrack(index: Int): Int {
        val engine = VideoRenderEngine.getRtcEngine()
        MusicManager.selectTrack(2, index)
        attachSongRecognitionRtc(engine)
        // -1 when there is no engine.
        val result = engine?.selectAudioTrack(index) ?: -1
        logMessage(
            "LiveBizViewModel",
            "musicControl selectAudioTrack index=$index result=$result hasRtcEngine=${engine != null}"
        )
        return result
    }

    override fun setPlayMusicVolume(volume: Float) {
        val engine = VideoRenderEngine.getRtcEngine()
        logMessage(
            "LiveBizViewModel",
            "musicControl setPlayMusicVolume volume=$volume hasRtcEngine=${engine != null}"
        )
        MusicManager.setVolume(2, volume)
        attachSongRecognitionRtc(engine)
        engine?.setPlayMusicVolume(volume)
    }

    fun show() {
        getH5NativeManager().postEvent(H5WanShowEvent)
        handleLandState(isVideoLand(), isLivePlaying())
    }

    fun isProomOperationBlocked(showToast: Boolean): Boolean {
        // Returns true on a connected link or own linking first, then on a pending application;
        // the toast shows only when asked.
        if (proomManager?.isConnected() == true || linking) {
            if (showToast) {
                ToastUtils.showToast(
                    AppEnvLite.getContext(),
                    StringUtils.getString(R.string.live_proom_linking_blocked)
                )
            }
            return true
        }
        if (proomManager?.isApplied() == true) {
            if (showToast) {
                ToastUtils.showToast(
                    AppEnvLite.getContext(),
                    StringUtils.getString(R.string.live_proom_applying_blocked)
                )
            }
            return true
        }
        return false
    }

    fun getRootContainer(): ViewGroup? {
        return container
    }

    override fun startMusic(
        songId: String,
        url: String,
        startPos: Long,
        defaultTrackIndex: Int,
        shouldPlay: Boolean
    ) {
        val engine = VideoRenderEngine.getRtcEngine()
        logMessage(
            "LiveBizViewModel",
            "musicControl startMusic songId=$songId startPos=$startPos defaultTrackIndex=$defaultTrackIndex shouldPlay=$shouldPlay hasRtcEngine=${engine != null}"
        )
        MusicManager.startMusic(
            2,
            songId,
            url,
            startPos,
            defaultTrackIndex,
            shouldPlay,
        )
        attachSongRecognitionRtc(engine)
        engine?.startMusic(songId, url, startPos, defaultTrackIndex, shouldPlay)
    }

    override fun stopMusic() {
        val engine = VideoRenderEngine.getRtcEngine()
        logMessage(
            "LiveBizViewModel",
            "musicControl stopMusic hasRtcEngine=${engine != null}"
        )
        MusicManager.stopMusic(2)
        attachSongRecognitionRtc(engine)
        engine?.stopMusic()
    }

    override fun syncPlayState(snapshot: MusicPlayStateSnapshot) {
        val musicDialog = getReadyMusicRNDialog() ?: return
        musicDialog.sendEvent(MusicDialogEvents.syncPlayState(snapshot))
    }

    fun isBackPressConsumed(): Boolean {
        return isClearMode()
    }

    override fun onHotWordsRefreshed(hotWords: List<Hotword>?) {
        getEditInputManager().postEvent(LiveRefreshHotWordsEvent(hotWords))
    }

    private var liveKeyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    override fun onLinkChanged(link: SealedLink) {
        // Only a LinkRoom counts as linking. Its members go to the bottom bar, and named gifts are
        // asked for the member uids plus the author.
        val linking = link is LinkRoom
        listener?.setLinking(linking)
        val list: List<MemberBean> = if (linking) {
            (link as LinkRoom).linkMembers
        } else {
            emptyList()
        }
        "LiveLinkingStateChangeEvent   :: linking = $linking,linkMemberList = $list"
        lifecycleScope.launch {
            bottomManager.post(LiveLinkingStateChangeEvent(linking, list))
        }
        val uids = list.map { it.user.uid }.toMutableList()
        uids.add(liveWatch.authorId)
        NamedGiftManager.requestNamedGiftList(uids) { info -> info?.let { updateNamedGift(it) } }
    }

    override fun onViewClick(callback: String, key: String) {
        getH5NativeManager().onViewClick(callback, key)
    }

    override fun playFullParticleAnim(newBitmap: Bitmap, fullScreenType: Int) {
        liveBizViewModel.sendPraise(LivePlayFullParticleAnimEvent(newBitmap, fullScreenType))
    }

    fun updateMultipkGiftAuthor(multipkGiftAuthorData: MultipkGiftAuthorData) {
        giftPanelViewModel.updateMultipkAuthor(multipkGiftAuthorData)
    }

    override fun onPagLoad(pagView: PAGView) {}

    override fun setLowLatency(lowLatency: Boolean) {
        listener?.setLowLatency(lowLatency)
    }

    override fun dismissPanel() {
        // Closes the panel fragment, drops the key and the showing flag; party rooms also reset
        // named gifts.
        val fragment = childFragmentManager.findFragmentByTag("GiftPanel") as? DialogFragment
        fragment?.dismissAllowingStateLoss()
        setBlockedKey("gift_panel", false)
        liveBizViewModel.giftPanelShowingFlow.update { false }
        if (getLiveFeed().isPRoom) {
            NamedGiftManager.reset()
        }
    }

    fun onUserBlocked(uid: String?) {}

    fun openConsumeManage(consumeManageUrl: String?) {
        val activity: Activity = activity ?: return
        if (!activity.isFinishing && !activity.isDestroyed) {
            JumpUtils.SubscriptH5Inner.withUrl(consumeManageUrl)
                .authorId(getAuthorId())
                .liveId(getLiveId())
                .proomId(ProomStateGetter.getInstance().getCurrentProomId())
                .start(activity)
        }
    }

    override fun onMoreTipClick() {
        bottomManager.post(LiveShowMoreDialogEvent)
    }

    override fun dispatchNativeViewInfo(nativeViewInfo: NativeViewInfo) {
        getH5NativeManager().dispatchNativeViewInfo(nativeViewInfo)
    }

    override fun onGiftResult(chatGift: ChatGift, type: Int, success: Boolean) {
        liveBizViewModel.sendVirtualPKAnim(chatGift, type, success)
    }

    fun updateSixinState(bean: MessageUnReadNumBean?) {
        bottomManager.post(LiveUpdateSixinStateEvent(bean))
    }

    override fun onClosed() {
        listener?.onRoomExit()
    }

    fun isGroupPartyRoom(): Boolean {
        return getLiveFeed().isGroupPartyRoom()
    }

    override fun isLandscape(): Boolean {
        return isScreenLandActive()
    }

    fun isH5PluginShowing(): Boolean {
        val fragment = childFragmentManager.findFragmentByTag("H5PluginFragment") as? H5PluginFragment
        return fragment?.isVisible ?: false
    }

    override fun onUpvoteReceived(upvoteReceiveEvent: UpvoteReceiveEvent) {
        upvoteManager.dispatchUpvoteEvent(upvoteReceiveEvent)
    }

    override fun onSupportLinkChanged(supportLink: Boolean) {
        bottomManager.post(LiveSetSupportLinkEvent(supportLink))
    }

    fun onLinkClick() {
        // Party rooms click the link button; other rooms ask to apply for the room.
        if (isProom()) {
            proomManager?.sendClickLinkBtn("clickLinkBtn")
            return
        }
        proomManager?.sendShowLinkMicApply(getRoomId().orEmpty(), null)
    }

    override fun isAllowLink(): Boolean {
        return liveBizViewModel.isTipSent()
    }

    fun onRefresh() {
        liveBizViewModel.initData()
    }

    override fun openUserProfile(
        uid: String?,
        displayuid: String?,
        username: String?,
        mUserBean: AuchorBean?,
        livingJumpId: String?,
    ) {
        profileGroup.showProfile(uid, displayuid, username, mUserBean, livingJumpId)
    }

    override fun getRoomPermission(): PRoomPermission? {
        return proomManager?.roomPermission
    }

    override fun onRedPacketItem(itemBean: WorldRedPacketItemBean) {
        showWorldRedPacket(itemBean, getActivityRotateHelper(), isScreenLandActive(), weakHandler)
    }

    override fun onRoomViewsEvent(liveRoomViewsEvent: LiveRoomViewsEvent) {
        liveBizViewModel.onLiveRoomViewsEvent(liveRoomViewsEvent)
    }

    fun onScreenClick() {
        // A tap first leaves clear mode; in portrait, it otherwise shows the guess dialog.
        if (LiveGlobalStateManager.getState().value.clear) {
            liveBizViewModel.setClearState(false)
        } else if (!isScreenLandActive()) {
            showGuessDialog()
        }
    }

    override fun refreshViewFrames(globalVisibleRect: Rect, locationOnScreen: IntArray, size: Size) {
        bottomManager.globalVisibleRect = globalVisibleRect
    }

    override fun onPagEnd(pag: PlayPagData) {
        val jsonObject = JSONObject()
        jsonObject.put("id", pag.id)
        jsonObject.put("action", 5)
        jsonObject.put("error", 0)
        invokeJsCallback(pag.callBack, pag.callBack, JSBridgeUtil.buildResult(0, "", jsonObject))
    }

    fun showCommentInput(showEmoji: Boolean) {
        getEditInputManager().postEvent(LiveRequestShowCommentEvent(showEmoji))
    }

    override fun setLinkVisible(show: Boolean) {
        // Meta rooms never show the link entry
        val visible = if (getLiveFeed().isMeta()) false else show
        bottomManager.post(LiveSetSupportLinkEvent(visible))
    }

    override fun getGiftHalfBean(): GiftHalfBean? {
        // The lookup uses the id currently held in selectedGiftIdFlow; a platform with no cached
        // list or mark gives an empty mark.
        return GiftBaseCache.getGiftHalfBean(liveBizViewModel.getGiftIntFlow().value)
    }

    override fun onFastGiftClick(fastGift: FastGift) {
        bottomManager.post(LiveActionFastGiftEvent(fastGift))
    }

    fun requestBigGiftRender() {
        bigGiftManager.value.postEvent(LiveBigGiftEvent.LiveBigGiftGetRenderEvent)
    }

    override fun onPlayBottomDismiss() {}

    fun onClickPlayNotice() {
        getH5NativeManager().postEvent(H5OnCickWanfaGonggaoEvent)
    }

    // Only the direct parent counts, read on first access and kept.
    val listener: Listener? by lazy { parentFragment as? Listener }

    fun switchClearness() {
        val alias = activity ?: return
        val manager = ChangeClearnessManager.getInstance()
        // Two refusals, both checked again when a stream is chosen: no alternative streams, or a
        // link in progress.
        if (!manager.hasStreams()) {
            ToastUtils.showToast(alias, "此房间不支持切换清晰度")
            return
        }
        if (isLinking() || manager.isFlagged()) {
            ToastUtils.showToast(alias, "连麦中不支持切换清晰度")
            return
        }

        val dialog = DialogChangeClearness(alias)
        dialog.setData(manager.streamList)
        dialog.setDialogClickListener(object : DialogChangeClearness.DialogClickListener {
            override fun onClearnessSelected(info: LiveStreamInfoBean) {
                if (isLinking() || ChangeClearnessManager.getInstance().isFlagged()) {
                    ToastUtils.showToast(alias, "连麦中不支持切换清晰度")
                } else {
                    ChangeClearnessManager.getInstance().setCurrentStream(info)
                }
            }
        })
        dialog.show()
    }

    protected fun applyLinkMic() {
        // the application goes through unless the RN layout reports itself active
        val canApplyLinkMic = liveBizViewModel.isTipSent()
                && rnLayoutViewModel?.active?.value != true
        if (!canApplyLinkMic) {
            ToastUtils.showShortToast(AppEnvLite.getContext(), "主播暂不支持连麦申请", true)
            return
        }

        getH5NativeManager().postEvent(H5LinkApplyEvent)
    }

    fun openAuthorProfile(scheme: String?) {
        if (scheme != null) {
            JumpUtils.H5Inner.create(scheme).open(requireContext())
        }
        val nick = getLiveFeed().author.nickname
        // A scheme opens first; the mini window then shows the author. nick!! requires a nickname.
        getLiveBizContainer()?.switchToMini(
            false,
            getLiveFeed().author.avatar,
            nick!!,
            false
        )
    }

    fun getLiveStateCode(): Int {
        return liveBizViewModel.getGiftIntFlow().value
    }

    fun getAudienceCount(): Int {
        return getTopManager().anchors.size
    }

    override fun onChatText(chatText: BaseChatText?) {
        getGradualManager().addH5DanMu(chatText)
    }

    fun getContentView() = contentView

    override fun showGiftExtraTitle(giftExtraTitleBean: GiftExtraTitleBean?) {
        giftPanelViewModel.updateExtraTitle(giftExtraTitleBean)
    }

    fun onShowEditInput(showEmoji: Boolean) {
        showCommentInput(showEmoji)
    }

    fun checkResumePlay() {
        if (isPlayPaused) {
            isPlayPaused = false
            listener?.setWatchBlocked(false)
        }
    }

    override fun setEnabled(enabled: Boolean) {}

    fun getLiveFeed2(): LiveFeed {
        return getLiveFeed()
    }

    override fun onPermissionChecked() {
        getGradualManager().updateProomBean(getRoomPermission())
    }

    /**
     * 刷新直播间布局
     */
    fun refreshLiveLayout() {
        val landVideo: Boolean = isLandscapeVideo()
        onLandVideoChanged(landVideo)
        getActivityRotateHelper().refresh()
    }

    override fun getProomNamingFlow(): StateFlow<ProomNaming?> {
        return liveBizViewModel.proomNamingFlow
    }

    fun setGiftBroadcastListener2(broadcastListener: GiftBroadcastListener?) {
        StringBuilder().append("setGiftBroadcastListener() called with: broadcastListener = ")
            .append(broadcastListener)
    }

    override fun isPlaying(): Boolean {
        return false
    }

    fun isPkMode(): Boolean {
        return false
    }

    fun isAutoPlayEnabled(): Boolean {
        return false
    }

    override fun sendUserList(userList: List<AuchorBean>) {
        getTopManager().setAnchors(userList)
    }

    fun onGiftPagStateCheck() {
        // Idle starts the gift pag; any other state pauses it.
        if (liveBizViewModel.giftPagStateNow == LiveBizViewModel.GiftPagState.IDLE) {
            liveBizViewModel.startGiftIfIdle()
        } else {
            liveBizViewModel.pauseGiftPag()
        }
    }

    fun openRealNameActivity() {
        val intent = Intent(activity, UnApplyRealNameActivity::class.java)
        intent.putExtra("from", 1)
        intent.putExtra("no_skip", true)
        activity?.startActivity(intent)
    }

    fun showShareGroup(activity: Activity?, isGame: Boolean) {
        // Created and attached to the given activity only once; later calls change the game flag
        // and reset the listener and callback.
        if (watchShareGroup == null) {
            watchShareGroup = WatchShareGroup()
            watchShareGroup?.attach(activity)
        }
        watchShareGroup?.setGame(isGame)
        watchShareGroup?.setListener(shareGroupListener)
        watchShareGroup?.setCallback(this@LiveBizFragment)
    }

    fun onEventMainThread(emperorBuffEndEvent: NotifyEmperorBuffEndEvent) {
        giftPanelViewModel.onEmperorBuffEnd(emperorBuffEndEvent)
    }

    fun setGestureFling(fling: Boolean) {
        getLiveGestureManager().setFlingEnabled(fling)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LiveIntroduceCloseEvent?) {
        if (event == null) {
            return
        }
        hideIntroduceFragment()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GiftListEvent?) {
        if (event == null) {
            return
        }
        if (event.getType() == GiftListEventType.getClearType()) {
            bigGiftManager.value.postEvent(LiveBigGiftEvent.LiveBigGiftCLearEvent)
            leftGiftManager.clearAll()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LivePrizeCloseEvent?) {
        if (event == null) {
            return
        }
        hidePrizeFragment()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: MessageUnReadNumBean?) {
        if (bean == null) return

        updateSixinState(bean)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(unReadDotBean: MessageUnReadDotBean?) {
        if (unReadDotBean == null) {
            return
        }
        val allDotNewsRead = unReadDotBean.isAllDotNewsRead
        updateSixinState(MessageUnReadNumBean(allDotNewsRead))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: RedPointTipShowEventBusBean?) {
        bottomManager.post(LiveRedPointTipEvent(bean))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventBus: ShowInputEventBean) {
        val activity = getActivity() ?: return
        val fragment = this@LiveBizFragment
        // The 100 ms here is followed by the 500 ms inside showCommentInput before the fly id is
        // selected.
        ThreadUtils.postDelayed({ fragment.showCommentInput(activity, eventBus) }, 100)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: OpenSharePopupEvent?) {
        bottomManager.post(LiveActionShareEvent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: VerEventBusBean?) {
        if (bean == null) return
        liveBizViewModel.initData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: GameSwitchBean) {
        if (isDestoryed()) return
        val activity = getActivity() ?: return

        // The game manager is set up before switching to the requested room and game.
        val manager = GameManager
        manager.ensureInit()
        StringBuilder().append("收到游戏切换通知:").append(bean)
        manager.instance.switchGame(activity, bean.appRoomId, bean.mgId, getLiveId() ?: "")
    }

    private var currentMode = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventBus: LiveAndWatchShowChatEventBus?) {
        if (isDestoryed()) return
        eventBus ?: return

        val formData = HashMap<String, String>()
        // The user info is fetched for this uid; the chat dialog opens only on a
        // BaseFragmentActivity, then other activities close.
        formData["uid"] = eventBus.uid.toString()
        val request = ModelAdapterRequest<AuchorBean>(
            1,
            HttpConstant.Login.USER_INFO + "?with_living=1",
        ).apply {
            setParser(AuchorBeanParser())
            setPostParameters(formData)
            setListener(object : ModelRequestListener<AuchorBean> {
                override fun onAsyncResponse(bean: AuchorBean?) {}

                override fun onResponse(auchorBean: AuchorBean?) {
                    val bean: AuchorBean = auchorBean ?: return
                    val activity = this@LiveBizFragment.activity ?: return
                    if (activity !is BaseFragmentActivity) return
                    privateChatManager.value.showChatDialog(bean, activity)
                    EventBusManager.getInstance().getDefaultBus().post(CloseActivityEvent(true))
                }

                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    msg: String?,
                    response: AuchorBean?
                ) {
                }
            })
        }
        HttpClient.executeAsync(request)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: FinishFirstCharge?) {
        refreshGiftExtraTitle(false)
    }

    /**
     * 共连结束之后关闭连麦窗口
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: SharelinkColseLinkBean?) {
        if (bean == null) return

        // Only a connected link in a proom is finished.
        if (ProomStateGetter.getInstance().isInProom() && proomManager?.isConnected() == true) {
            proomManager?.sendLinkFinish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ABEventBean?) {
        bottomManager.post(LiveShowPortCommentEmojiLayoutEvent(true))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ShowGiftFromH5Event) {
        showGiftPanelInternal(getLiveStateCode(), null, null)
        // The gift panel opens for the current platform; the profile card is closed.
        profileGroup.dismissProfile()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: CloseLiveEvent?) {
        bean ?: return
        openAuthorProfile(bean.message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bottomNativeBtn: BottomNativeBtn?) {
        bottomNativeBtn ?: return
        bottomManager.post(LiveBottomNativeBtnChangedEvent(bottomNativeBtn))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(liveRoomViewsEvent: LiveRoomViewsEvent) {
        val marginTop = (liveRoomViewsEvent.top * DisplayUtils.getScreenHeight()).toInt()
        " liveRoomViewsEvent:$liveRoomViewsEvent,marginTop:$marginTop"
        // "giftChannel" checks the world gift jump, marks the timeout and copies the fade; "enter"
        // and "fly" set their flags. Every event also reaches the position manager.
        when {
            TextUtils.equals(liveRoomViewsEvent.type, "giftChannel") -> {
                checkWorldGiftJump()
                LiveRoomViewsState.timedOutFlag.set(true)
                if (liveRoomViewsEvent.fade != null) {
                    LiveRoomViewsState.enabled = liveRoomViewsEvent.fade
                }
            }
            TextUtils.equals(liveRoomViewsEvent.type, "enter") -> {
                LiveRoomViewsState.loadedFlag.set(true)
            }
            TextUtils.equals(liveRoomViewsEvent.type, "fly") -> {
                LiveRoomViewsState.readyFlag.set(true)
            }
        }
        liveBizViewModel.positionManager.onRoomViewsEvent(liveRoomViewsEvent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(data: BasePushMessage?) {
        data ?: return
        // Each push type has its own handler: unread, red points (158, 283), audit hot words,
        // external gifts, activities, prizes, named gifts, active dialogs and custom chats.
        when (data.mType) {
            252 -> {
                updateSixinIndicator(true)
            }
            158 -> {
                LogManager.getInstance().log(
                    "redpoint", "WatchesListActivity--收到push--158--消息"
                )
                if (UserUtilsLite.isUserLogin()) {
                    myTaskRedPointManager?.refreshRedPoint(200100)
                }
            }
            283 -> {
                LogManager.getInstance().log("redpoint", "WatchesListActivity--收到push--283--消息")
                if (UserUtilsLite.isUserLogin()) {
                    myTaskRedPointManager?.refreshRedPoint(200103)
                }
            }

            310 -> {
                getOutlayHotWordManager().postEvent(LiveOutlayHotWordReceiveAuditMsgEvent(data))
            }
            286 -> {
                lifecycleScope.launch {
                    onEventMainThread4(data, this@LiveBizFragment)
                }
            }
            363 -> {
                bottomManager.post(LiveGetExternalGiftEvent)
                refreshGiftExtraTitle(false)
            }
            270 -> {
                if (data is LashouPushActivityBean) {
                    watchSubscriptManager().postPushActivity(data)
                }
            }
            269 -> {
                if (data is LashouPushActivityBean) {
                    watchSubscriptManager().postPushActivity(data)
                }
            }
            412 -> {
                if (data is PushChatMessageBean) {
                    val chat = ChatZhongJiangChat()
                    chat.parse(data.chatJSONObject)
                    chat.type = 412
                    // A push prize becomes a type 412 chat for the prize flow.
                    pushPrize(chat)
                }
            }
            414 -> {
                NamedGiftManager.requestNamedGiftList(NamedGiftManager.getAllOnMicUids()) { info ->
                    info?.let { updateNamedGift(it) }
                }
            }
            178 -> {
                handlePushActiveMessage(data)
            }
            369, 268, 317 -> {
                if (data is PushChatMessageBean) {
                    // If no GradualFragment sits in R.id.gradual_container (where it is added),
                    // the chat is dropped.
                    val gradualFragment = childFragmentManager.findFragmentById(R.id.gradual_container) as? GradualFragment
                    if (gradualFragment != null) {
                        val chat = ChatCustomChat()
                        chat.parse(data.chatJSONObject)
                        chat.type = 268
                        chat.roomId = getLiveFeed().relateid
                        if (chat.canShowChat(if (isLandscape()) "horizontal" else "vertical", "live_room")) {
                            gradualFragment.showCustomChat(chat)
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: OpenHalfKnightEvent?) {
        // 打开 halfknight 浮层
        bean ?: return
        getH5NativeManager().postKnightClick(getLiveId(), getAnchorId(), bean.showDialog)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: GiftViewEventBean?) {
        bean ?: return
        profileGroup.dismissProfile()
        dismissPanel()
        handler.postDelayed({ onGiftViewEvent(bean) }, 300L)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(messageBean: MessageBean?) {
        messageBean ?: return
        if (messageBean.status != 3) {
            updateSixinIndicator(!messageBean.isOutgoing)
        } else {
            PushDataManager.getInstance().checkUnread { shouldShow ->
                postPlayStateChange(shouldShow)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ProomFollowGuideBean?) {
        val followDialogRef = Ref.ObjectRef<ProomFollowDialoag?>()
        try {
            if (bean != null && !isDetached()) {
                // A guide counts for this room by room id or, when the feed has no public room, by
                // live id.
                val isCurrentRoom =
                    TextUtils.equals(bean.roomId, getRoomId())
                            || TextUtils.isEmpty(getLiveFeed().publicroom) && TextUtils.equals(
                        bean.roomId,
                        getLiveId(),
                    )
                if (isCurrentRoom) {
                    if (followDialogRef.element == null) {
                        followDialogRef.element = ProomFollowDialoag(requireContext(), R.style.proom_follow_dialog)
                        // For trigger "2" the watch time in seconds since entering is filled in.
                        if (TextUtils.equals(bean.triggerType, "2")) {
                            bean.watchTime =
                                (SystemClock.elapsedRealtime() - enterElapsedTime) / 1000
                        }
                        followDialogRef.element?.bindData(bean)
                        followDialogRef.element?.setOnDismissListener { di: DialogInterface ->
                            if (followDialogRef.element === di) followDialogRef.element = null
                        }
                        followDialogRef.element?.show()
                        lifecycleScope.launch {
                            FollowDialogDismisser(followDialogRef).dismissAfterDelay()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            followDialogRef.element = null
            e.printStackTrace()
        }
    }

    private val redPacketManager = lazy {
        LiveRedPacketManager()
    }

    private val tipManager = lazy {
        LiveTipManager(this, watchRoomPopupManager)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: PersonalPartyQuitInfo?) {
        // Only party rooms: the info is sent, a toast shown, and the activity finished 500 ms
        // later.
        if (!canHandleBack()) return
        if (ProomStateGetter.isInProom() && bean != null) {
            sendPersonalPartyInfo()
            ToastUtils.showToast(AppEnvLite.getContext(), "直播异常，请重新开播")
            handler.postDelayed({
                finishActivity()
            }, 500)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: RedPointEventBus?) {
        if (bean == null) {
            return
        }
        // Type 200101 is ignored; other types update the red point 1 s later for logged-in users.
        if (bean.type == 200101) {
            return
        }
        if (UserUtilsLite.isLogin()) {
            ThreadUtils.postDelayed({
                updateTaskRedPoint(bean)
            }, 1000)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: GuardH5SetFightStatusBusBean?) {
        liveBizViewModel.sendGuardH5SetFight(bean)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: GuardH5ShowFightDialogBusBean?) {
        liveBizViewModel.sendGuardH5ShowFightDialog(bean)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: OpenUserProfileDialogEvent?) {
        if (bean == null) return
        if (TextUtils.isEmpty(bean.uid)) {
            return
        }
        val modelRequestListener: ModelRequestListener<AuchorBean> =
            object : ModelRequestListener<AuchorBean> {
                override fun onAsyncResponse(data: AuchorBean?) {}

                override fun onResponse(data: AuchorBean?) {
                    // The profile opens on the UI thread once the user info arrives.
                    ThreadUtils.runOnUiThread(Runnable {
                        if (data == null) {
                            return@Runnable
                        }
                        profileGroup.showProfile(data)
                    })
                }

                override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: AuchorBean?) {}
            }
        val request = ModelAdapterRequest<AuchorBean>(1, HttpConstant.Login.USER_INFO)
        request.setParser(AuchorBeanParser())
        request.setListener(modelRequestListener)
        request.addPostParameter("uid", bean.uid)
        HttpClient.executeAsync(request)
    }

    fun clear() {
    }

    // ---- Members that the room's parts call on their host and that no file held. Each is written
    // ---- from its interface's name and its caller's use, on the fragment's own state.

    private fun findVideoInfoHolder(): LiveVideoInfoHolder? {
        // Ancestor fragment first, then the activity; null when neither holds the video info.
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is LiveVideoInfoHolder) {
            parent = parent.parentFragment
        }
        return parent as? LiveVideoInfoHolder ?: activity as? LiveVideoInfoHolder
    }

    /** Leaves landscape watching. */
    fun exitScreenLand() {
        // Reports portrait to the landscape listener.
        getScreenLandListener().onScreenLandChanged(false)
    }

    /** Popups (tips) wait while the screen is cleared or watched in landscape. */
    private val popupStateManager = object {
        // Refreshed by canShowPopup before each answer.
        private var canShow = true

        fun refreshState() {
            canShow = !isClearMode() && !isScreenLandActive()
        }

        fun canShowPopup(): Boolean = canShow
    }

    // Any blocking key stops popups.
    private fun isPopupBlocked(): Boolean = blockedKeys.isNotEmpty()

    /** Closes what the room shows over itself: the gift panel, a profile card, the equipment. */
    private fun dismissDialogs() {
        // Closes the gift panel, the profile card and the equipment dialog.
        dismissPanel()
        profileGroup.dismissProfile()
        dismissEquipmentDialog()
    }

    /** The room's listener hears of a dismissed gift panel only while it hosts this room. */
    private fun needNotifyGiftDismiss(): Boolean = listener != null

    // Reads the buff state of UserBuffManager.
    internal fun isShowBuff(): Boolean = UserBuffManager.getInstance().isBuffing()

    // The view model's panel showing flag.
    private fun isGiftViewShow(): Boolean = liveBizViewModel.giftPanelShowingFlow.value

    private fun isSeatMode(): Boolean = getLiveFeed().isPRLayout()

    private fun isLivePlaying(): Boolean = listener?.isAlive() == true

    private fun isMusicRoomWhitelisted(): Boolean = KtvCloudConfig.isRoomWhitelisted(getLiveFeed().publicroom)

    /** A voice room (party room) handles back and sharing through its own checks. */
    internal fun canHandleBack(): Boolean = isProom()

    private fun danmuFadeLength(): Int = liveBizViewModel.positionManager.worldChatFadeLength.value

    private fun isKickMeChat(chat: BaseChat): Boolean =
        isCurrentRoom(chat.roomId) && (chat as? BaseChatText)?.mAuthorBean?.uid == userId

    private fun onFollowMapChanged(followMap: Map<String, Boolean>) {
        giftPanelViewModel.updateFollowMap(followMap)
    }

    private fun createGiftCallbackWrapper(callback: (Boolean) -> Unit, platform: Int) =
        object : GiftManagerCache.GetGiftListBeanCallBack {
            // A list counts as success; failure reports false; repeats are ignored.
            override fun onGiftListBean(giftListBean: GiftListBean?) = callback(giftListBean != null)

            override fun onRepeat(repeat: List<GiftCustomRepeatBean>?) = Unit

            override fun onFailure() = callback(false)
        }

    // Follows the author with the live id, or "" without one.
    private val followHostCallback: () -> Unit = {
        getAuthorId()?.let { getFollowManager()?.follow(it, getLiveId().orEmpty()) }
    }

    private val bigGiftEffects by lazy {
        // Shared eagerly from first access; effects before that are not replayed.
        liveBizViewModel.bigGiftEffect.filterNotNull().shareIn(lifecycleScope, SharingStarted.Eagerly)
    }

    private fun animateBottomOffset(up: Boolean) {
        translateAnimatedView(up)
    }

    internal fun setSupportLinkVisible(show: Boolean) {
        bottomManager.post(LiveSetSupportLinkEvent(show))
    }

    @get:JvmName("userListFlowValue")
    private val userListFlow: StateFlow<H5UiControl> by lazy {
        // Null controls are skipped; H5UiControl() is the start value.
        liveBizViewModel.h5ControlState.filterNotNull().stateIn(lifecycleScope, SharingStarted.Eagerly, H5UiControl())
    }

    @get:JvmName("userCountFlowValue")
    private val userCountFlow: StateFlow<H5UiControl> by lazy {
        liveBizViewModel.h5ControlAltState.filterNotNull().stateIn(lifecycleScope, SharingStarted.Eagerly, H5UiControl())
    }

    private val roomStateFlow: StateFlow<PRoomBean> by lazy {
        // Null rooms are skipped; an empty PRoomBean is the start value.
        liveBizViewModel.proomBeanFlow.filterNotNull().stateIn(lifecycleScope, SharingStarted.Eagerly, PRoomBean())
    }

    /** Whether the player plays (not paused by the room). */
    internal val playingFlow = MutableStateFlow(true)

    private val audienceRequestContextFlow: StateFlow<MusicAudienceRequestContext> by lazy {
        MusicAudienceRequestContextFlow(liveBizViewModel.proomUsersFlow, this)
            .stateIn(lifecycleScope, SharingStarted.WhileSubscribed(), MusicAudienceRequestContext())
    }

    private val fullEffectChats: SharedFlow<BaseChat?> by lazy {
        liveBizViewModel.fullScreenAnimEffect.map { it.chatBean as BaseChat? }.shareIn(lifecycleScope, SharingStarted.Eagerly)
    }

    override fun getLiveId(): String? = getLiveFeed().relateid

    override fun resetPanel() = onDismissed()

    override fun openUserProfile(uid: String, displayUid: String, username: String, livingJumpId: String, mUserBean: AuchorBean) {
        profileGroup.showProfile(uid, displayUid, username, mUserBean, livingJumpId)
    }

    override fun onUserClick(uid: String?, displayuid: String?, username: String?, livingJumpId: String?,
                             userBean: AuchorBean?, openSeat: Boolean) {
        profileGroup.showProfile(uid, displayuid, username, userBean, livingJumpId)
    }

    override fun isRecording(): Boolean = LiveGlobalStateManager.getState().value.record

    override fun onSettingClick() {
        bottomManager.post(LiveShowMoreDialogEvent)
    }

    // BigGiftContainer
    override fun isPublicRoom(): Boolean = !getLiveFeed().publicroom.isNullOrEmpty()

    override fun getPkId(): String? = currentPkId

    override fun isSeatGiftEnabled(): Boolean = isSeatMode()

    // GiftPanelShowHelper, GiftPanelListener
    override fun showGiftPanel() {
        showGiftPanelInternal(GiftListBean.NO_PLATFORM, null, null)
    }

    override fun hideGiftPanel() = dismissPanel()

    private var fastGiftSendHelper: FastGiftSendHelper? = null

    // IPlayBottomAction: the bottom bar's fast gift goes to the room's anchor, priced at its amount
    override fun sendFastGift(fastGift: FastGift) {
        // Made once and reused; onDestroy releases it.
        val helper = fastGiftSendHelper ?: FastGiftSendHelper().also {
            it.listener = object : IFastSendListener {
                override fun getContext(): Context? = this@LiveBizFragment.context
                override fun getAuthor(): AuchorBean? = this@LiveBizFragment.getAuthor()
                override fun getFromId(): String? = getLiveFeed().relateid
                override val extra: String? = null
                override fun onGiftSent(icon: String?, size: Int) {}
            }
            fastGiftSendHelper = it
        }
        // The fast gift's amount is sent as its count.
        helper.sendFastGift(fastGift, fastGift.amount.toLong())
    }

    // IPlayBottomAction: the bottom bar's gift button opens the gift panel
    override fun showGiftPanel(tab: String) = showGiftPanel()

    // IPlayBottomAction: the bar's comment button opens the room's comment input (EditInputFragment)
    override fun showInput(isEmoji: Boolean) = showCommentInput(isEmoji)

    // IPlayBottomAction: the bar's messages button opens the private chats over the room
    override fun showMessage() = MessagePopupManager(activity, 1, getAuthorId(), false).show()

    // IPlayBottomAction: the bar's share button opens the room's share menu
    override fun share() {
        showShareGroup(activity, false)
        watchShareGroup?.setShowing(true)
    }

    // IPlayBottomAction: the bar's more button opens the room's "more" panel (WatchMoreDialog)
    override fun onBottomButtonClick(key: String) {
        // Only the "more" key opens the dialog; its dismiss releases the more dialog key.
        if (key != "more") return
        WatchMoreDialog(requireContext()).apply {
            setOnWatchMoreClickListener(this@LiveBizFragment)
            setOnDismissListener { setMoreDialogShown(false) }
        }.show()
        onWatchMoreShow()
    }

    override fun isPanelShowing(): Boolean = isGiftViewShow()

    override fun showUserCard(uid: String?) {
        profileGroup.showProfile(uid)
    }

    override fun onGiftViewAdded(giftView: LiveGiftView) {
    }

    override fun getLiveRoomEventData(): LiveRoomCommonEventData? = getRoomCommonEvent()

    // H5WatchGroup.H5StatusListener
    override fun isBlocked(): Boolean = blocked

    // LiveBizRedPacketFragment.RedPacketFragmentListener
    override fun onRedPacketDismiss() = setRotateLock(false)

    override fun onRedPacketEnd() = onLandVideoChanged(isLandscapeVideo())

    // LiveBottomContainer
    override fun isLiveActive(): Boolean = isLivePlaying()

    // The listener's room id, else the live id.
    override fun getRoomId(): String? = listener?.getRoomId() ?: getLiveId()

    override fun isPkActive(): Boolean = liveBizViewModel.getGiftStateFlow().value

    override fun isLinkRoomGiftOpen(): Boolean =
        liveBizViewModel.getExternalGiftPlatformConfig().value?.linkRoomGiftOpen == true

    // 0 without a view or bottom container.
    override fun getBottomHeight(): Int = view?.findViewById<View>(R.id.live_bottom_container)?.height ?: 0

    // H5PluginFragment.Listener
    override fun getAuchorBean(): AuchorBean? = getAuthor()

    override fun getH5Url(): String? = null

    override fun getCurrentUid(): String? = userId

    override fun onShowLinkBtn(showLink: Boolean) = setSupportLinkVisible(showLink)

    // LiveChipGiftAnimationContainer, LiveMyUpvoteContainer, LiveMyEquipmentContainer
    override fun getAnchor(): AuchorBean? = getAuthor()

    // Any blocking key marks the room busy.
    override fun isBusy(): Boolean = blockedKeys.isNotEmpty()

    override fun hasPendingAnimation(): Boolean = liveBizViewModel.isGiftPagBusy()

    override fun getNickname(): String? = UserUtilsLite.getUserNickname()

    override fun getAvatar(): String? = UserUtilsLite.getUserAvatar()

    override fun getOwnerId(): String? = getAuthorId()

    // LiveClearFragment.Listener
    override fun getAnchorBean(): AuchorBean? = getAuthor()

    override fun onPauseClicked() = pausePlayback()

    // IPlayBottomListener
    override fun getSourceId(): String? = getLiveId()

    // LiveGestureManager.LiveGestureListener
    override fun showPreviousRoom() {
        listener?.onCloseRoom(false)
    }

    // Gestures wait while any key blocks.
    override fun isGestureBlocked(): Boolean = blockedKeys.isNotEmpty()

    override fun isSwipeBlocked(): Boolean = isScreenLandActive() || isClearMode()

    // The touch is tested against the bottom bar frame.
    override fun isInBottomArea(x: Float, y: Float): Boolean = bottomContainerRect.contains(x.toInt(), y.toInt())

    override fun hasNextRoom(): Boolean = listener != null

    // EditInputFragment.Listener
    override fun getHostUid(): String? = getAuthorId()

    override val bottomBar: View?
        get() = view?.findViewById(R.id.live_bottom_container)

    // 1 while the proom link is connected, else 0.
    override fun getLinkMode(): Int = if (proomManager?.isConnected() == true) 1 else 0

    override fun isFullScreenMode(): Boolean = isScreenLandActive()

    override fun isChatForbidden(): Boolean = blockedKeys.contains("chat_blocked")

    override fun isEmojiAllowed(): Boolean = !isScreenLandActive()

    override fun isPageInactive(): Boolean = !isResumed

    override fun onInputStateChanged(finalShow: Boolean) = setBlockedKey("edit_input", finalShow)

    override fun onInputPanelOpened() = setBlockedKey("edit_input", true)

    override fun onInputHeightChanged(height: Int) = leftGiftManager.onSoftKeyboardMeasured(height)

    override fun onInputFocused() {
        keyboardEventSupplementManager?.markMessageInputCovered()
    }

    override fun onNotAllowed() = resetInputState()

    override fun reconnectPush() = liveBizViewModel.retryJoinChatRoom()

    // LiveFlyFragment.Listener
    override fun dismissDialog() = profileGroup.dismissProfile()

    // OutlayHotWordFragment.Listener
    override fun isGuessAllowed(): Boolean = getOutlayHotWordManager().isEnabled()

    override fun shouldInterceptPresets(): Boolean = isProom()

    override fun onPresetsLoaded(hotWords: List<Hotword>?) = onHotWordsRefreshed(hotWords)

    // LiveSnapManager.Listener
    override fun onSnapFinished() = liveBizViewModel.setClearState(isClearMode(), false)

    // LiveWorldChatFragment.WorldChatFragmentListener
    override fun getRelatedId(): String? = relateId

    // H5PagListener
    override fun onPagNeedPlayInsert() = liveBizViewModel.pauseGiftPag()

    override fun onPagPlayInsertPlayOver() = liveBizViewModel.startGiftIfIdle()

    // LiveBizTopFragment.Listener
    override fun getUid(): String? = getAuthorId()

    override fun isTaiDisabled(): Boolean = !isSeatMode()

    override fun isHostFocusDisabled(): Boolean = isDisableFeatureEnabled()

    override fun getProomStationFlow(): StateFlow<Boolean> = liveBizViewModel.h5StatusFlow

    override fun getUserListFlow(): StateFlow<H5UiControl> = userListFlow

    override fun getUserCountFlow(): StateFlow<H5UiControl> = userCountFlow

    override fun getAuchorUid(): String? = getAuthorId()

    override fun onNotLoggedIn() {
        ActivityJumpUtils.jumpLoginActivity(activity)
    }

    override fun onFansGroupShown() = profileGroup.dismissProfile()

    override fun onAuchorTapped(auchorUid: String?) {
        profileGroup.showProfile(auchorUid)
    }

    // GradualFragment.Listener
    override val followTargetId: String?
        get() = getAuthorId()

    override val maiXuList: List<AuchorBean>?
        get() = getProomUsers()?.mapNotNull { it.user }

    override val roomName: String?
        get() = getProomName()

    override val msgFlow: Flow<BaseChat>
        get() = watchChatManager().baseChatFlow

    override fun isLinkEnabled(): Boolean = proomManager?.linkEnabled == true

    override val roomType: Int
        get() = if (isProom()) 1 else 0

    override fun onFinish() = finishActivity()

    override fun onManagementClick() {
        proomManager?.sendShowLinkManageDialog()
    }

    override fun onPlayBottomHide() = hideBottomContainer()

    override fun onMicClick() {
        proomManager?.sendChangeAudio()
    }

    override fun onSwitchClick() {
        proomManager?.sendClickLinkBtn("switch")
    }

    override fun refreshMaiXu() {
        proomManager?.sendProomUsersUpdate()
    }

    override fun callJs(method: String?, callback: String?, result: JSONObject?) = invokeJsCallback(method, callback, result)

    // LiveProomSettingManager.Listener
    override fun isAnchorLive(): Boolean = ProomStateGetter.isAnchor()

    // null without a permission; otherwise whether it grants access.
    override fun getAccessFlag(): Boolean? = getRoomPermission()?.let { PRoomPermission.hasPermission(it) }

    // LiveProomManager.Listener
    override fun isLiveRunning(): Boolean = isLivePlaying()

    // LiveProomLinkFragment.Listener
    override fun getDyLayoutEvents(): SharedFlow<DyProomLayoutEvent>? = listener?.getProomLayoutEvents()

    override fun onSessionChanged() {
        proomManager?.sendRefreshStatus()
    }

    override fun getDyViewEvents(): SharedFlow<DyViewEvent>? = getDyViewFlow()

    override fun onLinkRequestSent() {
        proomManager?.setLinking(true)
    }

    // A video value of 0 counts as muted.
    override fun isSeatMuted(seat: String): Boolean? = proomManager?.getSeatVideo(seat)?.let { it == 0 }

    override fun onLinkStopped() {
        proomManager?.sendLinkFinish()
    }

    override fun isSeatLocked(seat: String): Boolean? = proomManager?.isSeatLocked(seat)

    override fun isPartyActive(): Boolean = isPartyRoom2

    override fun getHandler(): WeakHandler = weakHandler

    override fun isLinkModeOn(): Boolean = isLinking()

    override fun isPlayingBackground(): Boolean = !isResumed

    override fun getRenderSurface(): TargetScreenSurface? = targetScreenSurface

    // Linking when the holder's state is a LinkRoom.
    override fun isHostLinking(): Boolean = getLinkRoomHolder()?.linkState?.value is LinkRoom

    override fun getRoomState(): StateFlow<PRoomBean> = roomStateFlow

    override fun isVideoEnabled(): Boolean = !isSeatMode()

    override fun isLinkPaused(): Boolean = isPlayPaused

    override fun onLinkCleared() {
        proomManager?.setLinking(false)
    }

    override fun onLinkReleased() {
        proomManager?.setLinking(false)
        listener?.setLinking(false)
    }

    override fun isLinkVisible(): Boolean = liveBizViewModel.isTipSent()

    override fun isLinkShowing(): Boolean = proomManager?.isConnected() == true

    // 1 when the user is on the link.
    override fun getLinkRole(): Int = if (proomManager?.isSelfOnLink() == true) 1 else 0

    // LiveWatchEnterFragment.Listener
    override fun canShowEnter(): Boolean = !isClearMode() && !isScreenLandActive()

    // BigGiftPlayListener
    override fun shouldWait(): Boolean = liveBizViewModel.isGiftPagBusy()

    override fun onWaiting() = liveBizViewModel.startGiftIfIdle()


    // Found in clearScreenListener by walking the parents.
    interface ClearScreenListener {
        fun onClearScreen(isClear: Boolean)
    }

    // What the host of this fragment must provide; only the direct parent is used by the listener
    // property.
    interface Listener {
        fun getLiveId(): String?
        fun getAuthorId(): String?

        fun selectAuthor(authorUid: String, select: Boolean)
        fun onProomSettingChanged()
        fun onProomPermission(pRoomPermission: PRoomPermission)

        fun getChannel(): String?
        fun getStreamId(): String?
        fun getPartyId(): String?
        fun getRoomId(): String?
        fun onEnterRoomFailed()

        fun onCloseRoom(fromRelease: Boolean)

        fun onRoomExit()
        fun bindLinkingState(proomLinkingPlayerState: MutableStateFlow<Boolean>?)
        fun setLinking(isLinking: Boolean)
        fun setGiftDisabled(disable: Boolean)
        fun isPartyRoom(): Boolean
        fun isMultiLink(): Boolean
        fun isLandscape(): Boolean
        fun isAlive(): Boolean
        fun isMuted(): Boolean
        fun getWatchTime(): Long
        fun getDyViewEvents(): SharedFlow<DyViewEvent>
        fun getProomLayoutEvents(): SharedFlow<DyProomLayoutEvent>
        fun getWatchContainerEvents(): SharedFlow<WatchContainerEvent>
        fun getStartTime(): Long

        fun onAudioVolumeIndication(
            speakers: Array<IMineRtcListener.AudioVolumeInfo?>?,
            totalVolume: Int
        )

        fun setWatchBlocked(blocked: Boolean)

        fun setLowLatency(lowLatency: Boolean)

        fun updateProomUsers(proomUsers: ProomUsers?)


        fun handleJsonData(jsonData: JSONObject, handleByClick: Boolean)
        fun switchVideoUrl(videoUrl: String?, fromSetting: Boolean)
        fun setChatBlocked(blocked: Boolean)

        fun showImageUrl(imgUrl: String?, fromSetting: Boolean)
        fun showChatStream(chatStream: ChatStream)
        fun removeRelatedItem(id: String?, removeRelate: Boolean)
        fun onEnterRoom()
        fun updateHeat(currentHeat: Long, highHeat: Long)
        fun refreshState()
        fun handleFromAction(fromAction: String)

        /** The room's gift panel went away. */
        fun onGiftPanelDismiss() {}

        /** The room leaves for its mini window: the player starts over there. */
        fun resetPlayer() {}
    }

    // Blocks sharing while the menu shows and moves the overlays.
    inner class SharePopupMenuListener : SharePopupMenu.ShareDismissListener {
        override fun onShareShow() {
            setBlockedKey("share_menu", true)
            hideOverlays()
        }

        override fun onShareDismiss() {
            setBlockedKey("share_menu", false)
        }
    }

    override fun getMusicControlHost(): MusicControlHost {
        return this
    }

    override fun getMusicControlOwner(): Int {
        // The owner code the music commands above pass as 2.
        return 2
    }

    // The "more" dialog's listener, the bottom bar's action and its listener name these; the fragment takes
    // them as the dialog's listener does.
    override fun onShareClick() = share()

    // The "more" panel's private messages entry: the bar's messages button's chats (as the game room's listener does).
    override fun onMessageClick() = showMessage()

    override fun onWatchMoreClick() = super<WatchMoreDialog.OnWatchMoreClickListener>.onWatchMoreClick()

    override fun onMoreClick() = super<IPlayBottomAction>.onMoreClick()
}
