/*
 * Runs the audience side of a game live room: it binds room data into the play screen's parts,
 * wires their callbacks, routes chat and push messages into the gift, fly-screen, notice, danmaku
 * and profile parts, and tears it all down per room. The expected lifecycle is setRootLayout
 * (caches the parts owned by the PlayView), reset (attaches the listeners), initData or updateData
 * (binds a GameStateBean's feed and author), then releaseRoom when the room ends, and destroy when
 * the screen is gone. State is shared through fields: roomId, mAuthorBean, liveFeed and gameState
 * are set together on bind and cleared together on release. The clearScreen flag and
 * gameState.recordState decide what overlay UI may show. A main-thread WeakHandler drives the
 * guess-like and guess-dialog timers and the fans-group tip.
 */
package com.bralefen.detail.refactor.gamefeature;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.StreamBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatAccessDay;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatFansGroupSignRemind;
import com.bralefen.bean.chat.ChatFollowMsg;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatGiftDelay;
import com.bralefen.bean.chat.ChatGiftWorld;
import com.bralefen.bean.chat.ChatGongmu;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatProgramNotice;
import com.bralefen.bean.chat.ChatShareJoin;
import com.bralefen.bean.chat.ChatUpdataRank;
import com.bralefen.bean.chat.ChatUpdateHeat;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.equipments.activity.ActivityBean;
import com.bralefen.bean.equipments.activity.ActivityItemBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.bossclub.BossClubInfo;
import com.bralefen.chip.ChatChipGift;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.chip.ChipGiftBean;
import com.bralefen.cloudcontrolblock.info.CloudControlBlockInfo;
import com.bralefen.detail.Comment.block.CommentAreaBlockManager;
import com.bralefen.detail.Comment.block.H5ActivityAreaBlock;
import com.bralefen.detail.DispatchChannelInfo;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.fly.FlyItem;
import com.bralefen.detail.fly.FlyItemView;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.gift.OnGiftCallBack;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.poptips.WatchExternalGiftPopupTips;
import com.bralefen.detail.refactor.AudienceFileter;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.detail.refactor.ModeListener;
import com.bralefen.detail.refactor.dialog.WatchMoreDialog;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceCallback;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftButton;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayGameAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroupListener;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroupListener;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroupListener;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroupListener;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaperListener;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.finder.event.LiveRoomCommonEventData;
import com.bralefen.finder.event.MiniCardEvent;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.notice.Notice;
import com.bralefen.gift.notice.NoticeProvider;
import com.bralefen.gift.schedule.Provider;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.giftnew.manager.HostSpecifiedGiftListFilter;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;
import com.bralefen.giftnew.manager.center.backpack.BackpackView;
import com.bralefen.guard.GuardManager;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.hot.tangram.custom.CountDownManager;
import com.bralefen.interfaces.LivingRoomListener;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.lashou.view.buff.ChatBuffBean;
import com.bralefen.live.guesslike.LiveChannelDataLoader;
import com.bralefen.live.guesslike.LiveGuessLikeShowManager;
import com.bralefen.live.guesslike.LiveGuessManagerKt;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.main.activedialog.manager.DialogShowListener;
import com.bralefen.main.message.chatlist.MessagePopupManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.imchat.ui.ImChatDialog;
import com.bralefen.newuser.info.NewUserCountDownBean;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.share.VideoPreviewActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.task.H5TaskManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.emojiedit.hotword.RiddleInfo;
import com.bralefen.views.emojiedit.liveflyscreenview.FlyCommentManager;
import com.bralefen.views.gradual.DanmakuManager;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.lazyholder.LazySimuViewHolder;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.bralefen.vip.VipMemberManager;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.LiveMode;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayBottomView;
import com.prinono.zego.PlayView;
import com.prinono.zego.SyncValue;
import com.prinono.zego.WatchSubscriptControl;
import com.prinono.zego.bean.H5WanBean;
import com.prinono.zego.bean.HostSyncPullBean;
import com.prinono.zego.widgets.PopularityAnimView;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the bottom-bar action target and as the game-room implementation of the watch
 * screen's mode, so the bottom action manager calls straight back into methods such as share,
 * showInput, toggleDanmaku and startRecord below.
 */
public class GameBase implements View.OnClickListener, IPlayBottomAction, IPlayGameAction,
		ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler,
		com.bralefen.detail.refactor.ModeDispatch.Mode {
	protected GuardManager guardManager;
	private ModeListener modeListener;
	protected GiftGroup giftGroup;
	protected WatchProfileGroup watchProfileGroup;
	protected BuffGiftManager buffGiftManager;
	private ImChatDialog imChatDialog;
	private String roomId;
	private AuchorBean mAuthorBean;
	private LiveFeed liveFeed;
	protected GameStateBean gameState;
	private String pendingProfileUid;
	public ImageView nobleIcon;
	protected RecorderGroup recorderGroup;
	protected WatchSnaper watchSnaper;
	private ChipGiftAnimationContainer chipGiftContainer;
	protected LazySimuViewHolder simuViewHolder;
	protected VoteSurface voteSurface;
	protected RedPacketGroup redPacketGroup;
	protected LiveGusseDialog guessDialog;
	protected PlayView playView;
	protected HostFocusView hostFocusView;
	protected ChatManager chatManager;
	protected GradualLayout gradualLayout;
	public OutlayHotWordView hotWordView;
	protected HotWordGuessManager hotWordGuessManager;
	protected GiftView giftView;
	protected EditInputView inputView;
	protected PlayBottomActionManager bottomActionManager;
	protected PlayStickerManager stickerManager;
	protected FastGiftManager fastGiftManager;
	protected ExternalGiftSequenceManager externalGiftManager;
	protected ImageView actionButton;
	protected TextView statusView;
	protected HorizontalUserListRecyclerView userListView;
	protected UserListAdapter userListAdapter;
	protected PlayUIHideControl uiHideControl;
	protected PopularityAnimView popularityView;
	protected TuhaoEnterView tuhaoEnterView;
	protected WatchSubscriptControl subscriptControl;
	protected DanmakuManager danmakuManager;
	protected H5WatchGroup h5WatchGroup;
	protected WatchShareGroup shareGroup;
	protected FlyManager flyManager;
	protected WatchNoticeGroup noticeGroup;
	/**
	 * Runs on the main looper, so every delayed message below reaches handleMessage on the UI
	 * thread and may touch views directly.
	 */
	private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
	/**
	 * Read by several listeners (buff interception, gift panel, chip-gift permission, recorder and
	 * live state), so it must be set before those parts are told about a change; setClearScreen
	 * does this first.
	 */
	protected boolean clearScreen = false;
	private volatile boolean pendingUpdate = false;
	/**
	 * Set only by markReleased; showGuessDialog checks it so that a timer firing after release
	 * cannot open a dialog.
	 */
	protected boolean released = false;

	/**
	 * Lets the fast-gift button ask for fresh data, which goes through the same loadFastGifts path
	 * as initData and the type-363 push.
	 */
	private final FastGiftButton.FastGiftListener fastGiftListener = new FastGiftButton.FastGiftListener() {
		@Override
		public void onRefresh() {
			LivingLog.warn("GameBase", " refreshFastGiftData getExternalGift_");
			loadFastGifts();
		}
	};

	/**
	 * Bridges the buff-gift manager to the bottom bar, the player's full-screen gift effect and
	 * the gift panel, and keeps gameState's show-buff flag in step so later gift-panel callbacks
	 * can restore the buff state.
	 */
	private BuffGiftManager.OnBuffGiftListener buffGiftListener = new BuffGiftManager.OnBuffGiftListener() {
		@Override
		public void hideBuff() {
			gameState.setShowBuff(false);
			bottomActionManager.updateBuffState(false, false);
			playView.showGiftEffect(false, null, null);
			if (giftView != null) {
				giftView.hideBuffEffect();
			}
		}

		@Override
		public void showBuff(ChatBuffBean buffBean, String buffId, GiftEffectModel giftEffectModel, EffectAnimCallback buffCallback) {
			bottomActionManager.setBuffIcon(buffId);
			gameState.setShowBuff(true);
			bottomActionManager.updateBuffState(false, true);
			playView.showGiftEffect(true, giftEffectModel, buffCallback);
			if (buffBean != null && buffBean.auchor != null) {
				GiftPropertyBean property = buffBean.property;
				// The room-wide buff effect is shown in the gift panel only when the buff carries
				// an author and its property has buff_biz_type "1"; any other case gets only the
				// bottom-bar and player effect.
				if (property != null && TextUtils.equals(property.buff_biz_type, "1")) {
					if (giftView != null) {
						giftView.showBuffEffect(buffBean.auchor, buffBean.property.buff_room_effect);
					}
				}
			}
		}

		@Override
		public boolean isInterceptBuff() {
			// While the screen is cleared the buff manager is told to intercept, so no buff effect
			// appears over a cleared screen.
			return clearScreen;
		}

		@Override
		public void onBuffStart() {
		}

		@Override
		public void updateBuffIcon(String buffId) {
			bottomActionManager.setBuffIcon(buffId);
		}

		@Override
		public FlyManager getFlyManager() {
			return flyManager;
		}

		@Override
		public void onWagerChanged(String wager) {
			bottomActionManager.setWager(wager);
		}

		@Override
		public void updateCountDown(String countDownText) {
			bottomActionManager.updateBuffCountdown(countDownText);
		}
	};

	/**
	 * Reports the click first, even when the item turns out to be empty, and then opens either a
	 * replay video preview or the sender's profile card.
	 */
	private FlyItemView.OnFlyItemClickListener flyItemClickListener = new FlyItemView.OnFlyItemClickListener() {
		@Override
		public void onFlyItemClick(FlyItemView view) {
			if (mAuthorBean != null) {
				EventAgentWrapper.onFlyViewClick(AppEnvLite.getContext(), 2, roomId,
						mAuthorBean.uid, UserUtilsLite.getUserId());
			}
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_fly_screen");
			if (view == null) {
				return;
			}
			FlyItem item = view.flyItem;
			if (item == null) {
				return;
			}
			AuchorBean author = item.user;
			if (author == null) {
				return;
			}
			// 84: replay video fly item
			if (item.type == 84) {
				// Opening a video preview needs a logged-in user; the login screen is opened only
				// when the view's context is an Activity, and the click is dropped either way.
				if (!UserUtilsLite.isLogin()) {
					if (view.getContext() instanceof Activity) {
						ActivityJumpUtils.jumpLoginActivity((Activity) view.getContext());
					}
					return;
				}
				VideoPreviewActivity.FlyVideoData data = new VideoPreviewActivity.FlyVideoData();
				data.roomId = roomId;
				FlyItem flyItem = view.flyItem;
				data.url = flyItem.videoUrl;
				data.coverUrl = flyItem.coverUrl;
				data.videoId = flyItem.videoId;
				data.author = flyItem.user.getUid();
				data.nickname = view.flyItem.user.getVerifiedName();
				if (mAuthorBean != null) {
					data.originAuthor = mAuthorBean.uid;
					data.origin_nickname = mAuthorBean.getVerifiedName();
				}
				EventAgentWrapper.onPlayRecordFlyClick(AppEnvLite.getContext(), roomId,
						data.originAuthor, data.author, data.videoId);
				// The click is reported before the network check, so a click made offline is still
				// counted, though only a toast follows.
				if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
					ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.S3));
					return;
				}
				VideoPreviewActivity.start(playView.getHostActivity(), data);
			} else if (watchProfileGroup != null) {
				// Tags the source of the mini card so the profile group's event data records where
				// it was opened from.
				MiniCardEvent.INSTANCE.setSource("飘屏");
				watchProfileGroup.showProfile(author.uid, author.display_uid, author.getVerifiedName(), author, "");
			}
		}

		@Override
		public void onFlyItemDismiss() {
		}
	};

	private WatchSnaperListener snaperListener = new WatchSnaperListener() {
		@Override
		public boolean isRecording() {
			return recorderGroup.isRecording();
		}

		@Override
		public Activity getActivity() {
			return playView.getHostActivity();
		}
	};

	private TuhaoEnterView.TuhaoEnterClickListener tuhaoClickListener = new TuhaoEnterView.TuhaoEnterClickListener() {
		@Override
		public void onTuhaoClick(AuchorBean bean) {
			if (bean != null) {
				if (watchProfileGroup != null) {
					watchProfileGroup.showProfile(bean.uid, bean.display_uid, bean.getVerifiedName(), bean, "");
				}
			}
		}
	};

	private View.OnClickListener popularityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (watchProfileGroup != null) {
				// Heat values fall back to 0 when there is no popularity view, so the popularity
				// panel still opens with empty numbers.
				long currentHeat;
				long highestHeat;
				if (popularityView != null) {
					currentHeat = popularityView.getCurrentHeat();
					highestHeat = popularityView.getHighestHeat();
				} else {
					currentHeat = 0L;
					highestHeat = 0L;
				}
				watchProfileGroup.showPopularity(gameState.watchLand, gameState.maiXuListCap, false,
						currentHeat, highestHeat);
			}
		}
	};

	private ChatManager.OnItemCommentClickListener commentClickListener = new ChatManager.OnItemCommentClickListener() {
		@Override
		public void onItemClick(BaseChatText baseChatText) {
			if (baseChatText == null) {
				return;
			}
			int type = baseChatText.type;
			// Types 29 and 199 open sharing; type 200 is a share-join line whose ShareComeClick
			// picks between the author's card, the clicked user's card or sharing; any other type
			// opens the speaker's mini card. A type-200 item that is not a ChatShareJoin does
			// nothing.
			if (type != 29 && type != 199) {
				if (type != 200) {
					if (baseChatText.mAuthorBean == null) {
						return;
					}
					MiniCardEvent.INSTANCE.setSource("弹幕区");
					showMiniCard(baseChatText.mAuthorBean.getUid(), baseChatText.mAuthorBean.getDisplayUid(),
							baseChatText.mAuthorBean.getVerifiedName(), "", baseChatText.mAuthorBean);
				} else {
					if (baseChatText.mAuthorBean == null) {
						return;
					}
					// ShareComeClick 1 shows the author, 2 shows mClickUser, and any other value
					// falls through to the login-guarded share.
					if (baseChatText instanceof ChatShareJoin) {
						ChatShareJoin chat = (ChatShareJoin) baseChatText;
						if (chat.ShareComeClick == 1) {
							MiniCardEvent.INSTANCE.setSource("弹幕区");
							showMiniCard(chat.mAuthorBean.getUid(), chat.mAuthorBean.getDisplayUid(),
									chat.mAuthorBean.getVerifiedName(), "", chat.mAuthorBean);
						} else if (chat.ShareComeClick == 2) {
							MiniCardEvent.INSTANCE.setSource("弹幕区");
							showMiniCard(chat.mClickUser.uid, chat.mClickUser.getDisplayUid(),
									chat.mClickUser.getVerifiedName(), "", chat.mClickUser);
						} else {
							// Sharing needs login; without it the login screen is opened when
							// playView's context is an Activity and nothing is shared.
							if (!UserUtilsLite.isLogin()) {
								if (null != playView && playView.getContext() instanceof Activity) {
									ActivityJumpUtils.jumpLoginActivity((Activity) playView.getContext());
								}
								return;
							}
							String shareUid = "";
							if (liveFeed != null && liveFeed.author != null && liveFeed.author.uid != null) {
								shareUid = liveFeed.author.uid;
							}
							playView.shareWithProtection(true, roomId, shareUid);
						}
					}
				}
			} else {
				if (!UserUtilsLite.isLogin()) {
					if (null != playView && playView.getContext() instanceof Activity) {
						ActivityJumpUtils.jumpLoginActivity((Activity) playView.getContext());
					}
					return;
				}
				String shareUid = "";
				if (liveFeed != null && liveFeed.author != null && liveFeed.author.uid != null) {
					shareUid = liveFeed.author.uid;
				}
				playView.shareWithProtection(true, roomId, shareUid);
			}
		}

		@Override
		public void onItemTextClick(BaseChatText baseChatText) {
			if (inputView != null && playView != null) {
				if (!UserUtilsLite.isLogin()) {
					ActivityJumpUtils.jumpLoginActivity(playView.getHostActivity());
					return;
				}
				// Real-name verification is demanded only when the preference requires it, the
				// room's realNameVerType is 0 and the user is not yet verified; all three must
				// hold.
				if (PreferenceManager.isRealNameRequired() && gameState.realNameVerType == 0
						&& !UserUtilsLite.isRealNameVerified()) {
					playView.openRealNameVerify();
					return;
				}
				// Input is shown in portrait, so landscape is left first; the landscape flag given
				// to the input view is read again afterwards.
				if (playView.isLandscape()) {
					DisplayUtils.setLandscape(playView.getHostActivity(), false);
				}
				inputView.setInputText(baseChatText.text);
				inputView.requestInputFocus();
				inputView.setInputVisible(true);
				inputView.setLandscape(playView.isLandscape()); inputView.showKeyboardInput();
			}
		}

		@Override
		public void onHotWordClick() {
			if (hotWordsListener != null) {
				hotWordsListener.showHotWordSettings();
			}
		}

		@Override
		public void onMoreClick() {
		}

		@Override
		public void onFansGroupClick() {
			FansGroupDialogFragment.show(playView.getHostActivity(), liveFeed.author);
		}

		@Override
		public void onLongClick() {
		}

		@Override
		public void onRequestFinish() {
			if (playView != null && playView.getHostActivity() != null) {
				playView.getHostActivity().finish();
			}
		}
	};

	private HostFocusView.OnHostFocusClickListener hostFocusListener = new HostFocusView.OnHostFocusClickListener() {
		@Override
		public void onFocusClick() {
			if (gameState.watchLand) {
				EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_follow");
			}
		}

		@Override
		public void onAvatarClick() {
			showUserCard(mAuthorBean);
		}
	};

	/**
	 * Supplies room context to the hot-word guess feature; each getter returns an empty string or
	 * null instead of failing when no room or view is bound.
	 */
	private final HotWordGuessManager.GuessCallback guessCallback = new HotWordGuessManager.GuessCallback() {
		@Override
		public String getLiveId() {
			if (liveFeed == null) {
				return "";
			}
			return liveFeed.relateid;
		}

		@Override
		public void setRiddle(RiddleInfo info) {
			if (hotWordView != null) {
				hotWordView.setRiddle(info);
			}
			if (inputView != null) {
				inputView.showRiddle(info);
			}
		}

		@Override
		public LiveRoomCommonEventData getEventData() {
			if (playView == null) {
				return null;
			}
			return playView.getLiveRoomEventData();
		}

		@Override
		public String getAuthorId() {
			if (mAuthorBean == null) {
				return "";
			}
			return mAuthorBean.uid;
		}

		@Override
		public Activity getActivity() {
			if (playView == null) {
				return null;
			}
			return playView.getHostActivity();
		}

		@Override
		public String getRequestId() {
			return playView == null ? "" : playView.getRequestId();
		}
	};

	private final EditInputView.HotWordsListener hotWordsListener = new EditInputView.HotWordsListener() {
		@Override
		public void showHotWordSettings() {
			if (hotWordGuessManager != null) {
				hotWordGuessManager.showGuess();
			}
		}

		public boolean interceptHotWordClick() {
			return false;
		}

		public void onHotWordShown() {
		}
	};

	/**
	 * Connects the external-gift sequence manager to the bottom bar and to the popup tip queue;
	 * the manager is bound to it in setRootLayout.
	 */
	private ExternalGiftSequenceCallback externalGiftCallback = new ExternalGiftSequenceCallback() {
		@Override
		public WatchExternalGiftPopupTips createTipPopup(@Nullable String text) {
			// A tip can only be built when both the popup manager and the bottom view exist,
			// because it is anchored to the gift button; otherwise null is returned.
			if (playView != null && playView.popupManager != null) {
				PlayBottomView bottomView = playView.bottomView;
				if (bottomView != null) {
					WatchExternalGiftPopupTips tips = new WatchExternalGiftPopupTips(bottomView.getGiftButton(), text);
					playView.popupManager.addTip(tips);
					return tips;
				}
			}
			return null;
		}

		@Override
		public void onSequenceLoaded(@Nullable ExternalGiftSequenceBean bean) {
			if (bottomActionManager == null) {
				return;
			}
			bottomActionManager.setExternalGiftSequence(bean);
		}

		@Override
		public boolean isLoading() {
			// Loading is reported only when the host is a WatchesListActivity; any other host
			// counts as not loading.
			if (playView != null && playView.getHostActivity() != null) {
				if (!(playView.getHostActivity() instanceof WatchesListActivity)) {
					return false;
				}
				return ((WatchesListActivity) playView.getHostActivity()).isLoading();
			}
			return false;
		}

		@Override
		public void onInvisibleCallBack() {
			GameBase.this.cancelInvisible();
		}
	};

	private H5WatchGroupListener h5Listener = new H5WatchGroupListener() {
		@Override
		public boolean isPlayerLoaded() {
			// With no player view or loading view the player is treated as loaded, so the H5 side
			// is not held back waiting.
			return (playView == null || playView.loadingView == null) ? true : !playView.loadingView.isLoading();
		}

		@Override
		public void onOutlayGiftData(JSONObject data) {
			if (data == null) {
				return;
			}
			// Nothing is applied without a bound author, because the sequence manager is given the
			// room and author ids first.
			if (mAuthorBean != null) {
				if (externalGiftManager != null) {
					externalGiftManager.setRelateId(roomId);
					externalGiftManager.setAuthorId(mAuthorBean.uid);
					// The gift sequence is parsed from a JSON string field before the try block,
					// so a failure in the activity data that follows does not undo it.
					ExternalGiftSequenceBean bean = JSONUtils.fromJson(
							ExternalGiftSequenceBean.class, data.optString("outlayGiftSequence"));
					externalGiftManager.onSequenceResponse(bean);
					// Any exception while reading outlayActivityData is caught and logged, so a
					// malformed countdown payload only skips the new-user countdown.
					try {
						JSONUtils.fromJson(NewUserCountDownBean.class, data.optString("outlayActivityData"));
						if (data.has("outlayActivityData")) {
							JSONObject activityData = data.optJSONObject("outlayActivityData");
							if (activityData != null) {
								NewUserCountDownBean countDownBean = new NewUserCountDownBean();
								if (countDownBean.parse(activityData.optJSONObject("extends"))) {
									if (playView != null) {
										playView.showNewUserCountDown(countDownBean);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void enableVerticalScroll() {
			ScrollController scroll = playView.scrollController;
			if (scroll != null) {
				scroll.setScrollEnabled(true);
			}
		}

		@Override
		public void onCloudControlBlock(CloudControlBlockInfo info) {
			if (playView != null) {
				playView.onCloudControlBlock(info);
			}
		}

		@Override
		public void onAvailableFeatures(AvailableFeaturesBean availableFeatures) {
			if (buffGiftManager != null) {
				buffGiftManager.applyFeatures(availableFeatures);
			}
		}

		@Override
		public void closeLive() {
			if (playView != null && playView.closeLiveListener != null) {
				playView.closeLiveListener.onCloseClick(true);
			}
		}

		@Override
		public void onLinkStart(JSONObject object) {
		}

		@Override
		public void onGameStart(String id, String content, JSONObject data) {
		}

		@Override
		public void onToastMessage(JSONObject data) {
		}

		@Override
		public JSONObject transformData(JSONObject object) {
			// transformObject always returns null, so the H5 group gets null for every transform
			// request.
			return transformObject(object);
		}

		@Override
		public void showFullScreenH5() {
			playView.showFullScreenH5(gameState.videoLand, gameState.watchLand);
		}

		@Override
		public JSONObject getLinkInfo(JSONObject object) {
			return null;
		}

		@Override
		public void onAnchorCard(String msg, String anchor) {
		}

		@Override
		public void onFollowChanged(boolean isFollow) {
		}

		@Override
		public void onRecommend(String action, String recommend) {
		}

		@Override
		public void showHalfScreenH5() {
			playView.showHalfScreenH5(gameState.videoLand, false);
		}

		@Override
		public void onH5Message(String message, String msg) {
		}

		@Override
		public void cancelInvisible() {
			GameBase.this.cancelInvisible();
		}

		@Override
		public QHLiveCloudHostInEngine getHostInEngine() {
			return null;
		}

		@Override
		public JSONObject getRoomInfo(JSONObject jsonObject) {
			return null;
		}

		@Override
		public void onGameData(JSONObject object) {
		}

		@Override
		public void onLotteryClick() {
		}

		@Override
		public void onUserList(JSONArray jsonArray) {
		}

		@Override
		public void onLoginError(int errno, boolean reLogin) {
		}

		@Override
		public void onGiftData(JSONObject data) {
		}

		@Override
		public void onMixStream(String relayId, boolean fakeMix) {
		}

		@Override
		public void onError(int errno, String errmsg, boolean showError) {
		}

		@Override
		public void onGiftBarConfig(JSONObject object) {
		}

		@Override
		public void onNavigate(String tabName, String url, JSONObject data) {
		}

		@Override
		public void onActivityData(JSONObject data) {
		}

		@Override
		public boolean isLinking() {
			return false;
		}

		@Override
		public void onRankList(JSONArray jsonArray) {
		}

		@Override
		public void onStreamData(String call, String relay, JSONObject stream) {
		}

		@Override
		public void onH5Ready() {
		}

		@Override
		public void onRankData(JSONObject object) {
		}

		@Override
		public JSONObject callMethod(String name, JSONObject data) {
			return null;
		}

		@Override
		public void onPullStreamInfo(String pullUrl, int qualityLevel, int linkType, int pullWidth, int pullHeight) {
			playView.onPullStreamInfo(pullUrl, qualityLevel, linkType, pullWidth, pullHeight, mAuthorBean);
		}

		@Override
		public void onPlatformCall(String msg, String authorId, JSONObject data) {
		}

		@Override
		public void onPkData(JSONObject data) {
		}

		@Override
		public void onLinkData(JSONObject data) {
		}
	};

	private WatchNoticeGroupListener noticeListener = new WatchNoticeGroupListener() {
		@Override
		public String getInputText() {
			return (inputView == null) ? "" : inputView.getInputText();
		}

		@Override
		public void showUserCard(String uid, String displayUid, String name, String lastId, AuchorBean auchorBean) {
			if (watchProfileGroup != null) {
				watchProfileGroup.showProfile(uid, displayUid, name, auchorBean, lastId);
			}
		}

		@Override
		public void sendGift(ChatGift chat) {
			handleGift(chat);
		}

		@Override
		public void onClickPlayNotice() {
		}
	};

	/**
	 * Forwards gameState's change events to the host header and user list; it is attached in
	 * initData and updateData each time a state bean is bound.
	 */
	private BaseStateBean.OnDataChangeListener dataChangeListener =
			new BaseStateBean.OnDataChangeListener() {
		@Override
		public void onWatchesChange(int count) {
			if (hostFocusView != null) {
				hostFocusView.updateWatch(count + "");
			}
		}

		@Override
		public void onIncomeChange(long income) {
			if (hostFocusView != null) {
				hostFocusView.setIncome("" + income);
			}
		}

		@Override
		public void onRefreshNeed() {
			refreshUserList();
		}
	};

	private WatchShareGroupListener shareListener = new WatchShareGroupListener() {
		@Override
		public void onScreenshotShare() {
			EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "live_play_screenshot");
			shareScreenshot(false);
		}

		@Override
		public boolean isWatchLand() {
			return gameState.watchLand;
		}

		@Override
		public LiveFeed getLiveFeed() {
			return liveFeed;
		}

		@Override
		public boolean isAnchor() {
			return false;
		}

		@Override
		public void onShareFinished() {
		}
	};

	/**
	 * Gift panel callbacks; show and dismiss toggle the player's fling so the room cannot be
	 * swiped away while the half panel is open.
	 */
	private OnGiftCallBack giftCallback = new OnGiftCallBack() {
		@Override
		public void dismiss() {
			playView.setFlingEnabled(true);
			playView.onHalfPanelDismiss(gameState.videoLand);
		}

		@Override
		public void sendGiftAnimation(GiftModel gift, View view) {
			playView.ensureVoteSurface();
			if (voteSurface != null) {
				voteSurface.playGiftAnim(gift.icon, view);
			}
		}

		@Override
		public void sendGiftSuccess(ChatGift chat, GiftModel gift) {
			// Nothing is done unless the chat, gift, sender and receiver are all present; the
			// report to the play view also needs all four.
			if (chat != null && gift != null && chat.mAuthorBean != null && chat.mReceiver != null) {
				playView.ensureGiftGroup();
				if (giftGroup != null) {
					boolean isFaceU = liveFeed != null ? liveFeed.isFaceU() : false;
					// Delay tips apply only to effect gifts, and are skipped when both the room
					// and the gift are FaceU.
					if (gift.isEffectGift() && (!isFaceU || !gift.isFaceU())) {
						// The toast appears only when big gifts are queued and the gift group says
						// this receiver and sender are delayed.
						int queueCount = giftGroup.getBigGiftStatus();
						if (queueCount > 0
								&& giftGroup.isDelayed(chat.mReceiver.getUid(), UserUtilsLite.getUserId(), false)) {
							// each queued effect gift adds 15 seconds of delay
							int delayTime = queueCount * 15 + 10;
							String tips;
							// Below 60 the value is shown with R.string.U3; from 60 up it is
							// divided by 60 with integer division and shown with R.string.T3. For
							// example, a queue of 3 gives 3*15+10 = 55 and stays as 55, while a
							// queue of 4 gives 70, which shows as 1.
							if (delayTime < 60) {
								tips = delayTime + StringUtils.getString(R.string.U3);
							} else {
								tips = (delayTime / 60) + StringUtils.getString(R.string.T3);
							}
							tips = StringUtils.getString(R.string.Q3, tips);
							ToastUtils.showToast(playView.getHostActivity(), tips);
						}
					}
				}
				playView.reportGiftSend(chat, gift, liveFeed);
			}
		}

		@Override
		public void show() {
			if (null != playView.liveStateListener) {
				playView.liveStateListener.onPanelChanged(false);
			}
			// Fling is disabled while the gift panel is up and enabled again in dismiss.
			playView.setFlingEnabled(false);
			playView.onHalfPanelShow(gameState.videoLand);
		}

		@Override
		public void showNewTips(boolean hasNew) {
			if (bottomActionManager != null) {
				bottomActionManager.setGiftNewTip(hasNew);
				bottomActionManager.updateBuffState(false, gameState.isShowBuff());
			}
		}

		@Override
		public void follow(String type, String uid) {
			UserNetHelper.follow(type, uid);
		}

		@Override
		public boolean isClearScreen() {
			return clearScreen;
		}

		@Override
		public void noEnoughSunBalance() {
		}

		@Override
		public void onClickBattleGift(GiftModel gift, int flag) {
		}

		@Override
		public void onGiftSelected(GiftModel gift) {
		}

		@Override
		public void showProfile(ShowProfileBean profile) {
		}

		@Override
		public String getRequestId() {
			return playView == null ? "" : playView.getRequestId();
		}

		@Override
		public long getWatchTime() {
			return playView == null ? 0L : playView.getWatchTime();
		}
	};

	private RecorderGroupListener recorderListener = new RecorderGroupListener() {
		@Override
		public void setRecordButtonVisible(boolean visible) {
			if (playView != null) {
				playView.setRecorderEnabled(visible);
			}
		}

		@Override
		public void onRecordStateChanged(boolean recording) {
			// The state is stored before the play view and UI are updated, so
			// liveStateListener.isRecording already returns the new value during those calls.
			gameState.setRecordState(recording);
			playView.onRecordStateChanged(recording, clearScreen);
			updateRecordUi(recording);
		}

		@Override
		public void onRecordPrepare() {
		}

		@Override
		public View getRecordAnchor() {
			return null;
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onClose() {
		}

		@Override
		public void onReset() {
		}

		@Override
		public View getContainerView() {
			return playView;
		}

		@Override
		public void onShowChanged(boolean show) {
		}

		@Override
		public void snapshot() {
			shareScreenshot(true);
		}
	};

	private BackpackView.BackpackUseListener backpackListener = new BackpackView.BackpackUseListener() {
		@Override
		public void onItemUsed(BackpackItem item, View view) {
			if (view != null && item != null) {
				playView.ensureVoteSurface();
				if (playView.voteSurface != null) {
					playView.voteSurface.playBackpackAnim(item.icon, view);
				}
			}
		}

		@Override
		public void dismiss() {
			if (giftView != null) {
				giftView.dismiss(false);
			}
		}
	};

	/**
	 * Shared by the gift panel, input view, snapper, recorder, share group, hot-word manager and
	 * play view; any of them can end noble invisibility through cancelInvisible.
	 */
	private NobleInvisibleHelper.InvisibleCallBack invisibleCallback = new NobleInvisibleHelper.InvisibleCallBack() {
		@Override
		public void onInvisibleCallBack() {
			cancelInvisible();
		}
	};

	/**
	 * Hides the noble icon only if it is still on screen; showNobleIcon and initNobleIcon post it
	 * 5 seconds after showing the icon.
	 */
	private Runnable hideIconRunnable = new Runnable() {
		@Override
		public void run() {
			if (nobleIcon != null && nobleIcon.isShown()) {
				nobleIcon.setVisibility(View.GONE);
			}
		}
	};

	private View.OnClickListener userClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views in the user list carry their AuchorBean as the tag; a view without a tag is
			// ignored, and the cast assumes any tag present is an AuchorBean.
			if (v.getTag() == null) {
				return;
			}
			AuchorBean auchorBean = (AuchorBean) v.getTag();
			if (auchorBean != null) {
				MiniCardEvent.INSTANCE.setSource("麦序");
				showMiniCard(auchorBean.uid, auchorBean.display_uid,
						auchorBean.getVerifiedName(), "", auchorBean);
			}
		}
	};

	RedPacketGroup.OnRedPacketListener redPacketListener = new RedPacketGroup.OnRedPacketListener() {
		@Override
		public void showNotice(WorldRedPacketItemBean item) {
			handleWorldRedPacket(item);
		}

		@Override
		public void onRedPacketItem(WorldRedPacketItemBean item) {
		}

		@Override
		public void showRedPacketDialog(boolean broadcast, String authorUid, WorldRedPacketItemBean world,
									 RenqiRedPacketInfo renqi, boolean show) {
		}

		@Override
		public void onShow() {
		}

		@Override
		public void onUserInfo(AuchorBean user) {
		}

		@Override
		public void onHide() {
		}

		@Override
		public void onRedPacketDismiss() {
		}

		@Override
		public void setRotateLock(boolean rotateLock) {
		}

		@Override
		public void onRedPacketEnd() {
		}

		@Override
		public boolean isProom() {
			return false;
		}
	};

	/**
	 * Receives extra chat events: gift magic is dropped in landscape video, and chat text feeds
	 * the guard manager.
	 */
	private ChatManager.ChatBeanListener chatBeanListener = new ChatManager.ChatBeanListener() {
		@Override
		public void onGiftMagic(String giftData) {
			// A null gameState does not stop magic, and giftGroup is assumed to be set by then.
			if (gameState != null && gameState.videoLand) {
				return;
			}
			giftGroup.addMagic(GiftUtil.parseMagic(giftData));
		}

		@Override
		public void onChatMsg(ChatMsg data) {
			if (null != guardManager && data != null) {
				AuchorBean author = data.mAuthorBean;
				// Guard content is updated only for senders with a uid who are not in
				// mystery-online mode.
				if (author != null && !TextUtils.isEmpty(author.getUid())
						&& !data.mAuthorBean.isMysteryOnline()) {
					guardManager.updateContent(data.mAuthorBean.getUid(), data.text);
				}
			}
		}
	};

	/**
	 * Hides the hot-word bubble whenever the input view opens, so the two do not overlap.
	 */
	private final EditInputView.ShowHideListener showHideListener = new EditInputView.ShowHideListener() {
		@Override
		public void onShow() {
			if (hotWordView == null) {
				return;
			}
			hotWordView.hide();
		}

		@Override
		public void onHide() {
		}
	};

	private WatchMoreDialog.OnWatchMoreClickListener watchMoreListener = new WatchMoreDialog.OnWatchMoreClickListener() {
		@Override
		public void onTaskClick() {
			if (bottomActionManager != null) {
				bottomActionManager.onTaskClick();
			}
			// Task parameters include authorId and liveId only when they are non-empty; a
			// logged-out user is sent to login instead.
			if (UserUtilsLite.isLogin()) {
				if (playView != null && playView.getHostActivity() != null) {
					HashMap<String, String> params = new HashMap<>();
					H5TaskManager.Companion taskManager = H5TaskManager.Companion;
					params.put("taskfrom", taskManager.getTaskFrom());
					params.put("task_enterance", "live_anchor_bottom_task_button");
					if (liveFeed != null) {
						String uid;
						if (liveFeed.author != null && liveFeed.author.uid != null) {
							uid = liveFeed.author.uid;
						} else {
							uid = "";
						}
						if (!TextUtils.isEmpty(uid)) {
							params.put("authorId", uid);
						}
					}
					if (!TextUtils.isEmpty(roomId)) {
						params.put("liveId", roomId);
					}
					taskManager.getInstance().startTask(playView.getHostActivity(), params);
				}
			} else {
				playView.jumpLogin();
			}
		}

		@Override
		public void openHalfScreenH5(@NonNull String link) {
			// Opens the link as a transparent dialog three quarters of the screen high, carrying
			// the author, the room and the current proom state.
			String authorId = mAuthorBean != null ? mAuthorBean.getUid() : "";
			JumpUtils.SubscriptH5Inner
					.with(link)
					.authorId(authorId)
					.dialogMode(true)
					.heightRatio(0.75F)
					.liveId(roomId)
					.proomState(ProomStateGetter.getInstance().getState())
					.transparent(true)
					.open();
		}

		@Override
		public void openH5(@Nullable String link) {
			String authorId = mAuthorBean != null ? mAuthorBean.getUid() : "";
			Activity activity = playView.getHostActivity();
			if (activity != null && !activity.isFinishing()) {
				JumpUtils.SubscriptH5Inner.with(link)
						.authorId(authorId)
						.liveId(roomId)
						.proomState(ProomStateGetter.getInstance().getState())
						.openIn(activity);
			}
		}

		@Override
		public void onMessageClick() {
			FinderEventsManager.onMessageEntranceClick("游戏");
			showMessage();
		}

		@Override
		public void onSettingClick() {
			if (playView != null) {
				playView.openWatchSettings();
			}
		}

		@Override
		public void onScreenRecordClick(boolean isRecord) {
			// Private rooms cannot be recorded or captured at all; otherwise a ready player is
			// needed, and isRecord picks recording over a screenshot.
			if (liveFeed != null && liveFeed.isPrivacy()) {
				ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.Sf);
				return;
			}
			if (isRecord) {
				if (playView.isPlayerReady()) {
					startRecord();
				} else {
					ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.q9));
				}
			} else if (playView.isPlayerReady()) {
				shareScreenshot(true);
			} else {
				ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.s9));
			}
		}

		@Override
		public void onReportClick() {
			playView.showReportDialog();
		}

		@Override
		public void onGiftEffectClick() {
		}

		@Override
		public void onCancelInvisibleClick() {
			cancelInvisible();
		}

		@Override
		public void onDanmakuSettingClick() {
		}

		@Override
		public void onFeedbackClick() {
			playView.showFeedback();
		}

		@Override
		public void onShareClick() {
			share();
		}

		@Override
		public void onGuardClick() {
		}

		@Override
		public void onRoomInfoClick() {
			playView.showRoomInfo(roomId);
		}

		@Override
		public void onStickerClick() {
		}

		@Override
		public void onBackgroundPlayClick() {
		}

		@Override
		public void onPkClick() {
		}
	};

	/**
	 * Fixed answers mark this as an audience game room with no PK, link, replay or anchor role;
	 * only the clear-screen, recording and landscape answers change, and the latter two fall back
	 * to false without a gameState.
	 */
	protected LiveStateListener liveStateListener = new LiveStateListener() {
		@Override
		public GiftHalfBean getGiftHalfBean() {
			if (giftView != null) {
				return giftView.getHalfBean();
			}
			return null;
		}

		@Override
		public boolean isClearScreen() {
			return clearScreen;
		}

		@Override
		public boolean isPking() {
			return false;
		}

		@Override
		public boolean isGameRoom() {
			return true;
		}

		@Override
		public boolean isAudioLive() {
			return false;
		}

		@Override
		public boolean isProom() {
			return false;
		}

		@Override
		public boolean isRecording() {
			return gameState != null ? gameState.recordState : false;
		}

		@Override
		public boolean isLinking() {
			return false;
		}

		@Override
		public boolean isWatchLand() {
			return gameState != null ? gameState.watchLand : false;
		}

		@Override
		public boolean isAnchor() {
			return false;
		}

		@Override
		public boolean isReplay() {
			return false;
		}

		@Override
		public boolean isAudience() {
			return true;
		}
	};

	public GameBase() {
		// liveFeed has not been set when the constructor runs, so the special-room flag is false
		// here; the mode reflects the current orientation and the initial clear-screen value.
		LiveMode liveMode = new LiveMode(DisplayUtils.isLandscape(), true, clearScreen, false, false,
				liveFeed != null && liveFeed.isSpecial(), false);
		AudienceFileter.setLiveMode(liveMode);
		// The countdown manager started here is stopped in destroy, so each GameBase should be
		// destroyed once.
		CountDownManager.getInstance().start();
	}

	/**
	 * Decides whether to offer the guess-like entry for the current channel and, if so, schedules
	 * message 102366 one second later; landscape watching skips it.
	 */
	private void showGuessLikeIfNeeded() {
		BaseStateBean stateBean = gameState;
		// A null gameState does not block the check; only a landscape watch does.
		if (stateBean != null && stateBean.watchLand) {
			return;
		}
		DispatchChannelInfo info = null;
		if (playView != null) {
			info = playView.getChannelInfo();
		}
		if (null != info) {
			playView.guessEntryView.setBackgroundResource(R.drawable.game_guess_entry_background);
		}
		// A null channel name is still passed to shouldShow, but the entry is shown and marked
		// shown only when channel info exists.
		String name = info != null ? info.getName() : null;
		boolean shouldShow = LiveGuessLikeShowManager.INSTANCE.shouldShow(name, UserUtilsLite.getUserId());
		LivingLog.debug("GameBase", "checkAndShowLiveGuest,shouldShow:" + shouldShow);
		if (!shouldShow) {
			return;
		}
		if (info != null) {
			playView.showGuessLikeEntry();
			LiveGuessLikeShowManager.INSTANCE.markShown(info.getName(), UserUtilsLite.getUserId());
		}
		// The old message is removed first so repeated binds leave only one pending timer.
		handler.removeMessages(102366);
		handler.sendEmptyMessageDelayed(102366, 1000);
	}

	/**
	 * Builds a new guess dialog for the current room and channel; the channel loader is passed
	 * only when the host Activity implements it.
	 */
	private void createGuessDialog() {
		LiveChannelDataLoader.ChannelLoadHelper activity = null;
		if (playView != null
				&& playView.getHostActivity() instanceof LiveChannelDataLoader.ChannelLoadHelper) {
			activity = (LiveChannelDataLoader.ChannelLoadHelper) playView.getHostActivity();
		}
		guessDialog = new LiveGusseDialog(playView.getHostActivity(), roomId, playView.getChannelInfo(),
				activity);
		guessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Closing the dialog cancels the pending auto-close, so a later dialog is not
				// closed by an old timer.
				handler.removeMessages(100);
			}
		});
	}

	/**
	 * Requests the quick gift for the bound author and room; with no author or no fast-gift
	 * manager nothing is requested.
	 */
	private void loadFastGifts() {
		if (mAuthorBean != null) {
			if (fastGiftManager != null) {
				fastGiftManager.loadFastGift(mAuthorBean.uid, roomId, "", new FastGiftManager.FastGiftRequestCallback() {
					@Override
					public void onSuccess(@Nullable FastGift fastGift) {
						if (bottomActionManager != null && null != fastGift) {
							bottomActionManager.setFastGift(fastGift);
						}
					}

					// Lets the manager check that a response still belongs to the current room;
					// after a room switch or releaseRoom the ids no longer match.
					@Override
					public boolean isValid(String rid) {
						return TextUtils.equals(roomId, rid);
					}
				});
			}
		}
	}

	private void reportInputEntrance(String entrance) {
		if (playView != null && playView.getHostActivity() instanceof WatchesListActivity) {
			((WatchesListActivity) playView.getHostActivity()).reportInputEntrance(entrance);
		}
	}

	/**
	 * Shows the visible-noble icon for about 5 seconds after invisibility is turned off; nobleIcon
	 * must already be set by setRootLayout.
	 */
	private void showNobleIcon() {
		nobleIcon.setVisibility(View.VISIBLE);
		nobleIcon.setImageResource(R.drawable.noble_visible_icon);
		nobleIcon.postDelayed(hideIconRunnable, 5000);
	}

	/**
	 * Gongmu and simu overlays are both skipped while the screen is cleared or recording, and the
	 * holder is attached to the play view before each show.
	 */
	private void showGongmu(ChatGongmu chat) {
		if (clearScreen
				|| (gameState != null && gameState.recordState)) {
			return;
		}
		if (simuViewHolder != null) {
			simuViewHolder.attach(playView);
			simuViewHolder.showGongmu(chat);
		}
	}

	private void showSimu(PushSimuBean bean) {
		if (clearScreen
				|| (gameState != null && gameState.recordState)) {
			return;
		}
		if (simuViewHolder != null) {
			simuViewHolder.attach(playView);
			simuViewHolder.showSimu(bean);
		}
	}

	/**
	 * Opens the guess dialog unless the room was released or a dialog is already showing;
	 * needForceCreate replaces the existing dialog, and showGuide marks the guide as shown so the
	 * auto timer does not open it again.
	 */
	private void showGuessDialog(boolean needForceCreate, final boolean showGuide) {
		if (released) {
			return;
		}
		// guessGuideShown is set even if the dialog turns out to be already showing, which blocks
		// later 102367 timers.
		if (showGuide) {
			if (null != playView) {
				playView.guessGuideShown = true;
			}
		}
		if (null != guessDialog && guessDialog.isShowing()) {
			return;
		}
		// A click always builds a fresh dialog; the timer path reuses one that is not showing.
		if (needForceCreate) {
			createGuessDialog();
		} else if (null == guessDialog) {
			createGuessDialog();
		}
		guessDialog.setAutoClose(false);
		guessDialog.setCanceledOnTouchOutside(false);
		guessDialog.setStateListener(new LiveGusseDialog.StateGetListener() {
			@Override
			public void onDismiss() {
				// The watches guide hidden below is resumed on dismiss only for the guide-driven
				// dialog; errors there are logged and ignored.
				if (showGuide) {
					try {
						if (playView != null && playView.watchesGuideView != null) {
							playView.watchesGuideView.resume();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public boolean isConnecting() {
				return false;
			}
		});
		guessDialog.show();
		if (playView != null && playView.watchesGuideView != null) {
			playView.watchesGuideView.hide();
		}
		onGuessDialogShown();
	}

	/**
	 * Pushes one room's feed and author into every cached part; each part is updated only if it
	 * exists, but roomFeed and auchor must be non-null, because several calls read them directly.
	 */
	private void bindRoomData(String roomId, LiveFeed roomFeed, AuchorBean auchor) {
		// Watch count is updated first, which fires dataChangeListener into the host header.
		gameState.updateWatches(roomFeed.watches);

		if (null != hostFocusView) {
			hostFocusView.bindFeed(roomFeed);
			hostFocusView.setFollowed(auchor.followed);
			hostFocusView.setVisibility(View.VISIBLE);
		}

		if (danmakuManager != null) {
			danmakuManager.setAuthor(auchor);
			setDanmakuVisible(gameState.showDamu);
		}

		if (bottomActionManager != null) {
			bottomActionManager.setDanmakuState(gameState.showDamu);
		}

		if (noticeGroup != null) {
			noticeGroup.setRelateId(roomId);
			noticeGroup.setAuthorUid(auchor != null ? auchor.getUid() : "");
		}

		if (h5WatchGroup != null) {
			h5WatchGroup.setRoomInfo(UserUtils.getMyAuchorBean(), auchor, roomId, roomFeed.publicroom);
		}

		// The gift panel gets fixed scene and platform codes together with the room id, author and
		// 3D or virtual gift support from the feed.
		if (null != giftView) {
			giftView.setScene(697);
			giftView.setRoomInfo(15, "live", roomFeed.relateid);
			giftView.setAuthor(auchor);
			giftView.setSupport3DGift(roomFeed.isSupport3DGift());
			giftView.setSupportVirtualGift(roomFeed.isSupportVirtualGift());
		}
		if (giftGroup != null) {
			giftGroup.setFaceU(roomFeed.isFaceU());
			giftGroup.setWatchingRender(roomFeed.isWatchingRender());
		}

		if (buffGiftManager != null) {
			buffGiftManager.setAuthorId(auchor.getUid());
			buffGiftManager.setRoomId(roomId);
		}

		if (watchProfileGroup != null) {
			watchProfileGroup.setLiveFeed(roomFeed);
		}

		if (inputView != null) {
			inputView.setRoomInfo(roomId, auchor.uid, UserUtilsLite.getUserId(),
					roomFeed.publicroom);
		}

		if (watchSnaper != null) {
			watchSnaper.setCoverImage(roomFeed.image);
			watchSnaper.setRelateId(roomId);
			watchSnaper.setAuthorId(auchor != null ? auchor.getUid() : "");
		}

		if (recorderGroup != null) {
			recorderGroup.setRelateId(roomId);
			recorderGroup.setAuthor(auchor);
		}

		if (redPacketGroup != null) {
			redPacketGroup.setRelateId(roomId);
			redPacketGroup.setAuthor(auchor);
		}

		if (chipGiftContainer != null) {
			chipGiftContainer.setRoomId(roomId);
			chipGiftContainer.setAuthorId(auchor != null ? auchor.getUid() : "");
		}
	}

	/**
	 * Takes a snapshot through the play view's permission flow; when it comes from a user action
	 * rather than the recorder, the hot-word bubble is dismissed first so it is not in the image.
	 */
	private void shareScreenshot(boolean fromScreenShot) {
		if (hotWordView != null && !fromScreenShot) {
			hotWordView.dismiss();
		}
		if (playView != null) {
			String authorId = mAuthorBean != null ? mAuthorBean.getUid() : "";
			String relateid = liveFeed != null ? liveFeed.relateid : "";
			String authorName = mAuthorBean != null ? mAuthorBean.getVerifiedName() : "";
			playView.snapshotWithPermission(relateid, authorId, authorName, fromScreenShot, false, "");
		}
	}

	/**
	 * Opens the guess dialog one second later through message 102367; any earlier pending request
	 * is dropped first.
	 */
	public void scheduleAutoGuessDialog() {
		handler.removeMessages(102367);
		handler.sendEmptyMessageDelayed(102367, 1000);
	}

	/**
	 * Rebinds a new room's state without the one-time setup done by initData: it stores the state,
	 * refreshes the user list, binds the room and checks the guess-like entry.
	 */
	public void updateData(GameStateBean gameStateBean) {
		LivingLog.info("GameBase", "updateData");

		// A bean missing its feed or author is ignored entirely, leaving the previous room's
		// fields in place.
		if (gameStateBean == null || gameStateBean.mLiveFeed == null ||
				gameStateBean.mAuthorBean == null) {
			return;
		}

		gameState = gameStateBean;
		gameState.setOnDataChangeListener(dataChangeListener);
		roomId = gameState.mLiveFeed.relateid;
		mAuthorBean = gameState.mAuthorBean;
		LogManagerLite.getInstance().i("GameBase", "updateData mAuthorBean = " + mAuthorBean);
		LivingLog.error("GameBase", "mAuthorBean = " + mAuthorBean, new Exception("applyJoinLog"));
		liveFeed = gameState.mLiveFeed;
		// The user list is refreshed before bindRoomData, which also updates the watch count
		// through the state bean.
		refreshUserList();
		bindRoomData(roomId, liveFeed, mAuthorBean);

		showGuessLikeIfNeeded();
	}

	/**
	 * Does nothing unless the user is currently noble-invisible; otherwise it clears invisibility,
	 * flashes the visible icon and sends the join request again.
	 */
	public void cancelInvisible() {
		if (!NobleInvisibleHelper.isNobleInvisible()) {
			return;
		}
		NobleInvisibleHelper.setNobleInvisible(false);

		showNobleIcon();
		sendJoinRequest();
	}

	/**
	 * Deducts a fly-screen comment's cost locally; only err 250 changes anything.
	 */
	public void deductFlyCost(int err, String text) {
		if (err == 250) {
			// Text "2" charges free fly cards: free count minus the required count, clamped at 0.
			// For example, 1 free card with 3 required gives -2, stored as 0. With no free cards
			// nothing is stored.
			if (TextUtils.equals("2", text)) {
				int freeCount = UserUtils.getFreeFlyCount();
				if (freeCount > 0) {
					int remain = freeCount - FlyCommentManager.getInstance().getRequiredCardCount();
					if (remain < 0) {
						remain = 0;
					}
					UserUtils.setFlyFreeNum(remain);
				}
			} else {
				// Any other text charges the wallet by the fly-comment price, with no lower bound
				// on the resulting balance.
				WalletManager.setBalance(UserUtilsLite.getUserId(),
						WalletManager.getBalance(UserUtilsLite.getUserId()) - FlyCommentManager.getInstance().getPrice());
			}
		}
	}

	@Override
	public void share() {
		EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "live_play_user");
		if (gameState.watchLand) {
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_share");
		}
		String uid = "";
		if (liveFeed != null && liveFeed.author != null
				&& liveFeed.author.uid != null) {
			uid = liveFeed.author.uid;
		}
		playView.shareWithProtection(true, roomId, uid);
	}

	/**
	 * Hides room overlays, scrolling and the bottom bar while recording; on stop it restores them,
	 * but overlays that clear-screen also hides come back only when the screen is not cleared.
	 */
	protected void updateRecordUi(boolean recording) {
		if (recording) {
			if (subscriptControl != null) {
				subscriptControl.setVisibility(false);
			}
			ScrollController scroll = playView.scrollController;
			if (scroll != null) {
				scroll.setScrollEnabled(false);
			}
			if (bottomActionManager != null) {
				bottomActionManager.setEnabled(false);
			}
			if (hostFocusView != null) {
				hostFocusView.setVisibility(View.INVISIBLE);
			}
			if (statusView != null) {
				statusView.setVisibility(View.GONE);
			}
			if (userListView != null) {
				userListView.setVisibility(View.GONE);
			}
			if (popularityView != null) {
				popularityView.setVisibility(View.GONE);
			}
			if (tuhaoEnterView != null) {
				tuhaoEnterView.setVisible(false);
			}
			if (giftGroup != null) {
				giftGroup.setAnimViewsEnabled(false);
				giftGroup.pauseBigGift();
			}
			if (h5WatchGroup != null) {
				h5WatchGroup.setVisible(false);
			}
			if (flyManager != null) {
				flyManager.setVisible(false);
			}
			View floatLayer = playView.floatLayer;
			if (floatLayer != null) {
				floatLayer.setVisibility(View.GONE);
			}
		} else {
			// Status view returns only in portrait watching, matching setClearScreen's rule.
			if (!clearScreen) {
				if (statusView != null && !gameState.watchLand) {
					statusView.setVisibility(View.VISIBLE);
				}
				if (userListView != null) {
					userListView.setVisibility(View.VISIBLE);
				}
				if (popularityView != null) {
					popularityView.setVisibility(View.VISIBLE);
				}
				if (tuhaoEnterView != null) {
					tuhaoEnterView.setVisible(true);
				}
				if (giftGroup != null) {
					giftGroup.setAnimViewsEnabled(true);
				}
				if (subscriptControl != null) {
					subscriptControl.setVisibility(true);
				}
			}
			// The host header, scrolling and bottom bar come back regardless of clear-screen,
			// because clear-screen does not hide them.
			if (hostFocusView != null) {
				hostFocusView.setVisibility(View.VISIBLE);
			}
			ScrollController scroll = playView.scrollController;
			if (scroll != null) {
				scroll.setScrollEnabled(true);
			}
			if (bottomActionManager != null) {
				bottomActionManager.setEnabled(true);
			}
			if (h5WatchGroup != null) {
				h5WatchGroup.setVisible(!clearScreen);
			}
			if (flyManager != null) {
				flyManager.setVisible(!clearScreen);
			}
			View floatLayer = playView.floatLayer;
			if (floatLayer != null) {
				floatLayer.setVisibility(View.VISIBLE);
			}
		}
		if (bottomActionManager != null) {
			bottomActionManager.setRecording(recording);
		}
		if (stickerManager != null) {
			stickerManager.setRecording(recording);
		}
	}

	@Override
	public void onBottomButtonClick(String str) {
		String authorId = mAuthorBean != null ? mAuthorBean.getUid() : "";
		String relateid = liveFeed != null ? liveFeed.relateid : "";
		String authorName = mAuthorBean != null ? mAuthorBean.getVerifiedName() : "";
		playView.onBottomButtonClick(str, relateid, authorId, authorName);
	}

	@Override
	public void exitMode() {
		if (modeListener != null) {
			modeListener.onModeChanged(false);
		}
	}

	/**
	 * Pushes gameState's user and naming lists into the adapter; when the adapter had no visible
	 * items before, or cannot be updated, the list is scrolled to the top 500 ms later, once
	 * layout has caught up.
	 */
	public void refreshUserList() {
		boolean hasItems;
		if (userListAdapter != null && gameState != null && gameState.mUserList != null) {
			// Visibility is read before setData, so it describes the list as it was before this
			// update.
			hasItems = userListAdapter.hasVisibleItems();
			userListAdapter.setData(gameState.mUserList, gameState.mNamingList);
		} else {
			hasItems = false;
		}
		if (!hasItems) {
			if (userListView != null) {
				userListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						userListView.scrollToPosition(0);
					}
				}, 500L);
			}
		}
	}

	/**
	 * Opens the gift panel for the bound author; the click event is reported even when no room or
	 * author is bound.
	 */
	@Override
	public void showGiftPanel(String str) {
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "audience_gift_btn_click");

		// Without a room id or an author uid the panel is not shown, since gifts need both.
		if (TextUtils.isEmpty(roomId)) {
			return;
		}
		if (mAuthorBean == null || TextUtils.isEmpty(mAuthorBean.uid)) {
			return;
		}
		if (giftView != null) {
			giftView.setAuthor(mAuthorBean);
			giftView.setPlatform(15);
			if (playView != null) {
				LiveRoomCommonEventData liveRoomCommonEventData = playView.getLiveRoomEventData();
				if (liveRoomCommonEventData != null) {
					giftView.setCommonEventData(liveRoomCommonEventData);
				}
			}
			giftView.show();
			reportLiveEvent(15);
		}
	}

	/**
	 * Shows or hides every room overlay for clear-screen mode and passes the flag to parts that
	 * keep their own copy; hiding also drops queued gift animations.
	 */
	protected void setClearScreen(boolean isClear) {
		LivingLog.info("GameBase", "clearScreen:" + isClear);
		// Stored first, because flyManager and bottomActionManager below read the field and
		// listener callbacks may read it during these calls.
		clearScreen = isClear;
		if (isClear) {
			if (null != hostFocusView) {
				hostFocusView.setContentVisible(false);
			}
			if (null != statusView) {
				statusView.setVisibility(View.GONE);
			}
			if (null != userListView) {
				userListView.setVisibility(View.GONE);
			}
			if (null != popularityView) {
				popularityView.setVisibility(View.GONE);
			}
			if (null != subscriptControl) {
				subscriptControl.setVisibility(false);
			}
			if (null != tuhaoEnterView) {
				tuhaoEnterView.setVisible(false);
			}
			if (giftGroup != null) {
				giftGroup.setVisible(false);
				giftGroup.clearCaches();
			}
			if (simuViewHolder != null) {
				simuViewHolder.hide();
			}
			if (playView != null) {
				playView.setOverlayVisible(false);
			}
			// playView is null-checked above but read directly here and below, so this method
			// needs a bound play view.
			if (null != playView.floatLayer) {
				playView.floatLayer.setVisibility(View.GONE);
			}
		} else {
			if (null != hostFocusView) {
				hostFocusView.setContentVisible(true);
			}
			if (null != statusView) {
				if (gameState != null && gameState.watchLand) {
					statusView.setVisibility(View.GONE);
				} else {
					statusView.setVisibility(View.VISIBLE);
				}
			}
			if (null != userListView) {
				userListView.setVisibility(View.VISIBLE);
			}
			if (null != popularityView) {
				popularityView.setVisibility(View.VISIBLE);
			}
			if (null != subscriptControl) {
				subscriptControl.setVisibility(true);
			}
			if (null != tuhaoEnterView) {
				tuhaoEnterView.setVisible(true);
			}
			if (giftGroup != null) {
				giftGroup.setVisible(true);
			}
			if (null != playView.floatLayer) {
				playView.floatLayer.setVisibility(View.VISIBLE);
			}
		}
		// Send-together, recorder, snapper, sticker and back fragment each keep their own
		// clear-screen copy and are told in both directions.
		if (null != playView.sendTogetherButton) {
			playView.sendTogetherButton.setClearScreen(isClear);
		}
		if (null != recorderGroup) {
			recorderGroup.setClearScreen(isClear);
		}
		if (null != watchSnaper) {
			watchSnaper.setClearScreen(isClear);
		}
		if (null != flyManager) {
			flyManager.setVisible(!clearScreen);
		}
		setNoticeEnabled(!isClear);
		if (null != playView) {
			playView.setChatVisible(!isClear);
		}
		if (null != bottomActionManager) {
			bottomActionManager.setClearScreen(clearScreen);
		}
		if (playView != null && playView.livingBackFragment != null) {
			playView.livingBackFragment.setClearScreen(isClear);
		}
		if (null != stickerManager) {
			stickerManager.setClearScreen(isClear);
		}
	}

	/**
	 * Recording needs a ready player; popups are cleared first so they are not in the recording.
	 */
	@Override
	public void startRecord() {
		if (playView.isPlayerReady()) {
			if (null != playView.popupManager) {
				playView.popupManager.clearAll();
			}
			playView.recorderGroup.startRecord();
		} else {
			ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.q9));
		}
	}

	/**
	 * Danmaku visibility also drives the chat list, fly screen, player danmaku flag and gift
	 * animations; hiding drops queued gift animations so they do not burst out when shown again.
	 */
	protected void setDanmakuVisible(boolean visible) {
		if (visible) {
			if (null != danmakuManager) {
				danmakuManager.show();
			}
		} else {
			if (null != danmakuManager) {
				danmakuManager.hide();
			}
		}
		playView.setChatVisible(visible);

		if (null != flyManager) {
			flyManager.setVisible(visible);
		}

		playView.setDanmakuEnabled(visible);

		if (giftGroup != null) {
			giftGroup.setVisible(visible);
			if (!visible) {
				giftGroup.clearCaches();
			}
		}
	}

	/**
	 * Final teardown: unregisters from the event bus, stops screenshot listening and the countdown
	 * started in the constructor, and cancels the guess timers 102367 and 100.
	 */
	public void destroy() {
		LivingLog.info("GameBase", "destroy");
		if (handler != null) {
			handler.removeMessages(102367);
		}
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}

		if (danmakuManager != null) {
			danmakuManager.destroy();
		}

		ScreenShotListenManager.getInstance().stopListen();
		ScreenShotListenManager.getInstance().setListener(null);

		// simuViewHolder is dropped here, so later gongmu or simu messages are silently skipped.
		CountDownManager.getInstance().stop();
		simuViewHolder = null;

		handler.removeMessages(100);
	}

	/**
	 * Appends more live feeds to the channel and, if a guess dialog exists, passes it the full
	 * dispatch list and paging flags.
	 */
	public void appendLiveList(List<LiveFeed> list, boolean append, boolean hasMore) {
		DispatchChannelInfo info = playView.getChannelInfo();
		if (info != null) {
			info.appendLiveList(list, append);
		}
		if (guessDialog != null && info != null) {
			List<LiveFeed> dispatchFeeds = info.getDispatchFeeds();
			guessDialog.appendFeeds(dispatchFeeds, info.getMore(), hasMore);
		}
	}

	/**
	 * Routes a gift message: income or wallet bookkeeping comes first, then the animation queue,
	 * then the buff check; messages missing sender, receiver or gift are dropped.
	 */
	public void handleGift(ChatGift chat) {
		if (chat == null || chat.mAuthorBean == null || chat.mReceiver == null) {
			return;
		}
		GiftBean giftBean = chat.mGiftBean;
		if (giftBean == null) {
			return;
		}
		if (giftBean.isGift()) {
			// Gifts to the room author add income for the day of the gift; gifts to the current
			// user set the wallet balance and post a ChargeResult so other listeners refresh it.
			if (mAuthorBean != null && TextUtils.equals(mAuthorBean.uid, chat.mReceiver.getUid())) {
				// The day is the gift time formatted as yyyyMMdd and parsed as a number; if
				// parsing fails, INCOME_DEFAULT_DAY is used.
				long day = NumberUtils.parseLongOr(TimeUtils.format(chat.creatime, "yyyyMMdd"), GiftConstant.INCOME_DEFAULT_DAY);
				if (gameState != null) {
					gameState.updateIncome(day, chat.getIncome());
				}
			} else if (TextUtils.equals(UserUtilsLite.getUserId(), chat.mReceiver.getUid())) {
				// refresh account data
				WalletManager.setBalance(UserUtilsLite.getUserId(), chat.receiverBalance);
				ChargeResult obj = new ChargeResult();
				obj.success = true;
				obj.amount = chat.receiverBalance;
				EventBusManager.getInstance().getEventBus().post(obj);
			}
			playView.ensureGiftGroup();
			if (giftGroup != null) {
				giftGroup.addGift(chat);
			}
		} else if (chat.mGiftBean.isSunGift()) {
			playView.ensureGiftGroup();
			if (giftGroup != null) {
				giftGroup.addGift(chat);
			}
		}

		// When the buff manager takes the gift as a buff, the gift panel is closed.
		if (buffGiftManager != null && buffGiftManager.acceptBuffGift(chat) && giftView != null) {
			giftView.dismiss(false);
		}
	}

	/**
	 * Handles enter-room messages of type 10 only: it fixes the vehicle flag for the current user
	 * and then picks which enter banner, if any, to show.
	 */
	public void handleJoin(IJoinQuit joinQuit) {
		if (joinQuit.getType() != 10) {
			return;
		}
		AuchorBean auchorBean = joinQuit.getAuchorBean();
		if (auchorBean == null) {
			return;
		}
		// For the current user, vehicle_enable is true when equipment has a mounts id, or failing
		// that a mounts_voice id; missing equipment or activity makes it false.
		if (TextUtils.equals(auchorBean.uid, UserUtilsLite.getUserId())) {
			EquipmentsBean equipments = auchorBean.equipments;
			boolean hasVehicle;
			if (equipments != null) {
				ActivityBean activity = equipments.activity;
				if (activity != null) {
					ActivityItemBean mounts = activity.mounts;
					if (mounts == null || TextUtils.isEmpty(mounts.id)) {
						ActivityItemBean mountsVoice = auchorBean.equipments.activity.mounts_voice;
						hasVehicle = mountsVoice != null && !TextUtils.isEmpty(mountsVoice.id);
					} else {
						hasVehicle = true;
					}
				} else {
					hasVehicle = false;
				}
			} else {
				hasVehicle = false;
			}
			auchorBean.vehicle_enable = hasVehicle;
		}
		// An active H5 activity area or a blocked comment area suppresses all enter banners.
		if (H5ActivityAreaBlock.active) {
			return;
		}
		if (CommentAreaBlockManager.isBlocked) {
			return;
		}
		if (tuhaoEnterView != null) {
			// Users without a mount enter, with a medal of at most 1 or an official account, and
			// who are not bosses get the invite, new-noble or newbie banner, in that order;
			// everyone else gets the tuhao banner.
			if (!auchorBean.isMountEnterEquipmentEnable()
					&& (auchorBean.getTuHaoMedal() <= 1 || auchorBean.isOfficial()) && !auchorBean.isBoss) {
				if (auchorBean.isInvite) {
					auchorBean.newbiew = false;
					tuhaoEnterView.showInviteEnter(auchorBean, TextUtils.equals(auchorBean.getUid(), UserUtilsLite.getUserId()));
				} else if (auchorBean.isNewNoble) {
					auchorBean.newbiew = false;
					tuhaoEnterView.showNewNobleEnter(auchorBean, TextUtils.equals(auchorBean.getUid(), UserUtilsLite.getUserId()));
				} else if (auchorBean.newbiew && TextUtils.equals(auchorBean.getUid(), UserUtilsLite.getUserId())) {
					auchorBean.newbiew = true;
					tuhaoEnterView.showNewbieEnter(auchorBean, true);
				}
			} else {
				// On the tuhao path the newbie and new-noble flags are cleared so the banner does
				// not show them as well.
				auchorBean.newbiew = false;
				auchorBean.isNewNoble = false;
				// Boss status needs a boss club level of at least 4; level 3 or missing info drops
				// isBoss, but the user still gets the tuhao banner because this branch was already
				// chosen.
				if (auchorBean.isBoss) {
					BossClubInfo bossClubInfo = auchorBean.bossClubInfo;
					if (bossClubInfo == null || bossClubInfo.level < 4) {
						auchorBean.isBoss = false;
					}
				}
				tuhaoEnterView.showTuhaoEnter(auchorBean);
				LogManager.getInstance()
						.d("play-土豪进场, roomId:" + joinQuit.getRelateid() + ", medal:"
						+ auchorBean.getGradeCode() + ",official:" + auchorBean.isOfficial() + " uid:"
						+ auchorBean.getUid() + ", level:" + auchorBean.level + ", name:"
						+ auchorBean.getVerifiedName() + ", newbie:" + auchorBean.newbiew);
			}
		}
	}

	/**
	 * Sends qualifying chat text to the fly-screen manager and then always appends it to the chat
	 * list.
	 */
	public void handleChatText(BaseChatText chat) {
		int type = chat.type;
		// Type 9 chat messages fly when they carry a gift level or gift comment; type 36 text
		// flies when the sender's level reaches the preference threshold; type 159 fans-group
		// level changes fly as fans level items.
		if (type != 9) {
			if (type != 36) {
				if (type == 159 && chat instanceof ChatFansGroupMemberLevel) {
					ChatFansGroupMemberLevel fansGroupLevel = (ChatFansGroupMemberLevel) chat;
					if (flyManager != null) {
						flyManager.addFansLevel(fansGroupLevel);
					}
				}
			} else if (type == 36) {
				AuchorBean author = chat.mAuthorBean;
				if (author != null) {
					if (author.level >= PreferenceManager.getFlyLevelThreshold()) {
						if (flyManager != null) {
							flyManager.addChatText(chat);
						}
					}
					// For the current user's own text, the stored level is only ever raised:
					// stored 5 with chat level 7 becomes 7, while chat level 3 leaves it at 5.
					if (UserUtilsLite.getUserId().equals(chat.mAuthorBean.getUid())) {
						int myLevel = UserUtilsLite.getLevel();
						int level = chat.mAuthorBean.level;
						if (myLevel < level) {
							UserUtils.setUserLevel(level);
						}
					}
				}
			} else {
				if (flyManager != null && chat.mAuthorBean != null) {
					flyManager.addChatText(chat);
				}
			}
		} else if (chat instanceof ChatMsg) {
			ChatMsg msg = (ChatMsg) chat;
			if (msg.giftLevel > 0 || msg.giftComment > 0) {
				flyManager.addGiftMsg(msg);
			}
		}
		// Every chat text reaches the chat list, whether or not it also flew.
		addChat(chat);
	}

	/**
	 * Dispatches room control and notice messages by type; unknown types are ignored. Most
	 * branches use playView directly, so a bound play view is required.
	 */
	public void handleChatMessage(BaseChat chat) {
		int type = chat.type;
		switch (type) {
			// Type 3 restarts playback for the bound room and ends the loading state.
			case 3: {
				if (shareGroup != null) {
					shareGroup.onStartPlay();
				}
				playView.onStartPlay(roomId, liveFeed, mAuthorBean, true);
				if (playView.liveStateListener != null) {
					playView.liveStateListener.onLoadingChanged(false);
				}
				break;
			}
			case 31:
				if (chat instanceof ChatGongmu) {
					showGongmu((ChatGongmu) chat);
				}
				break;
			// Types 33 and 34 set and clear the feed's paused flag and tell the live state
			// listener to match.
			case 33: {
				if (liveFeed != null) {
					liveFeed.setPause(true);
				}
				if (playView.liveStateListener != null) {
					playView.liveStateListener.setWatchPaused(true);
				}
				break;
			}
			case 34: {
				if (liveFeed != null) {
					liveFeed.setPause(false);
				}
				if (playView.liveStateListener != null) {
					playView.liveStateListener.setWatchPaused(false);
				}
				break;
			}
			case 37: {
				// kicked out of the room
				destroy();
				playView.getHostActivity().finish();
				if (chat instanceof ChatKickOut) {
					ToastUtils.showToast(AppEnvLite.getContext(), ((ChatKickOut) chat).text);
				} else {
					ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.R3));
				}
				MinisizeWatchInfo obj = new MinisizeWatchInfo();
				obj.setState(0);
				EventBusManager.getInstance().getEventBus().post(obj);
				break;
			}
			case 51: {
				if (playView.liveStateListener != null) {
					playView.liveStateListener.onLoadingChanged(true);
				}
				break;
			}
			case 68:
				if (chat instanceof ChatGiftWorld) {
					ChatGiftWorld giftWorld = (ChatGiftWorld) chat;
					if (giftWorld.mAuthorBean != null && giftWorld.mReceiver != null
							&& giftWorld.mGiftBean != null) {
						Provider<Object, Notice> provider = playView.noticeProvider;
						if (provider != null) {
							provider.add(giftWorld);
							LogManager.getInstance().d("world-gift,play receive msg, sender:" +
									giftWorld.mAuthorBean.getUid() + ", relateId:" +
									giftWorld.getRelateid() + ", giftName:" + giftWorld.mGiftBean.giftname);
						}
					}
				}
				break;
			case 73:
			// Types 73 and 80 go straight into the notice queue.
			case 80: {
				Provider<Object, Notice> provider = playView.noticeProvider;
				if (provider != null) {
					provider.add(chat);
					LogManager.getInstance().d(
							"notice,play receive msg, type:" + chat.type + ", roomId:" + chat.roomId);
				}
				break;
			}
			// A delay notice is toasted only when the gift group says gifts to this receiver from
			// the current user are delayed.
			case 81:
				if (chat instanceof ChatGiftDelay) {
					ChatGiftDelay msg = (ChatGiftDelay) chat;
					if (null != giftGroup && giftGroup.isDelayed(msg.receiverid, UserUtilsLite.getUserId(), true)) {
						ToastUtils.showToast(AppEnvLite.getContext(), chat.text);
					}
				}
				break;
			case 104:
			case 105: {
				if (h5WatchGroup != null) {
					h5WatchGroup.onChatMessage(chat);
				}
				break;
			}
			case 110:
				if (chat instanceof ChatGift) {
					ChatGift giftchat = (ChatGift) chat;
					if (giftchat.mReceiver != null) {
						GiftBean giftBean = giftchat.mGiftBean;
						if (giftBean != null && giftBean.isGift()) {
							if (mAuthorBean != null && TextUtils.equals(mAuthorBean.uid, giftchat.mReceiver.uid)) {
								long day = NumberUtils.parseLongOr(TimeUtils.format(giftchat.creatime, "yyyyMMdd"), GiftConstant.INCOME_DEFAULT_DAY);
								if (gameState != null) {
									gameState.updateIncome(day, giftchat.getIncome());
								}
							}
						}
					}
				}
				break;
			case 123:
			case 131:
			case 399: {
				// Types 131 and 399 carrying a repeat room effect are played by the gift group and
				// skip the notice queue; otherwise they, like 123, are queued as notices.
				if ((type == 131 || type == 399) && chat instanceof ChatActiveNotice) {
					GiftEffectModel giftEffectModel = ((ChatActiveNotice) chat).funny_repeat_room_effect;
					if (giftEffectModel != null) {
						GiftGroup group = playView.giftGroup;
						if (group != null) {
							group.loadRepeatEffect(giftEffectModel);
							return;
						}
					}
				}
				Provider<Object, Notice> provider = playView.noticeProvider;
				if (provider != null) {
					provider.add(chat);
					LogManager.getInstance().d(
							"notice,play receive msg, type:" + chat.type + ", roomId:" + chat.roomId);
				}
				break;
			}
			case 134: {
				Provider<Object, Notice> provider = playView.noticeProvider;
				if (provider != null) {
					provider.add(chat);
					LogManager.getInstance().d(
							"notice,play receive msg, type:" + chat.type + ", roomId:" + chat.roomId);
				}
				break;
			}
			// Chip gift beans are stamped with the current author and room before animating, so
			// the container can relate them to this room.
			case 144:
				if (chat instanceof ChatChipGift) {
					ChipGiftBean bean = ((ChatChipGift) chat).chipGiftBean;
					if (mAuthorBean != null) {
						bean.uid = mAuthorBean.uid;
					}
					bean.roomid = roomId;
					playView.chipGiftContainer.prepareAnimation(bean);
				}
				break;
			// The access-day message sets income from its seven-day figure, keyed by the message's
			// day in the same yyyyMMdd form as gift income.
			case 195:
				if (chat instanceof ChatAccessDay) {
					ChatAccessDay accessDay = (ChatAccessDay) chat;
					if (gameState != null) {
						long day = NumberUtils.parseLongOr(TimeUtils.format(accessDay.datetime, "yyyyMMdd"), GiftConstant.INCOME_DEFAULT_DAY);
						gameState.updateIncome(day, accessDay.income_p_seven_days);
					}
				}
				break;
			// Types 265, 269 and 270 go to the subscript control, which must exist for these
			// messages.
			case 265:
			case 269:
			case 270:
				subscriptControl.handleChateBean(chat);
				break;
			// A follow message sets the header to followed when it says so and always plays the
			// follow animation.
			case 279:
				if (chat instanceof ChatFollowMsg) {
					if (((ChatFollowMsg) chat).isFollowed()) {
						hostFocusView.setFollowed(true);
					}
					hostFocusView.playFollowAnim();
				}
				break;
			case 280:
				if (chat instanceof ChatFansGroupSignRemind) {
					ChatFansGroupSignRemind remind = (ChatFansGroupSignRemind) chat;
					String anchor = remind.anchor;
					// Only reminders for the room's own author are handled, and only when the host
					// is a FragmentActivity.
					if (anchor != null && mAuthorBean != null && anchor.equals(mAuthorBean.getUid())) {
						FragmentActivity activity = playView.getHostActivity();
						if (activity instanceof FragmentActivity) {
							Fragment fragment = activity.getSupportFragmentManager()
									.findFragmentByTag("FansGroupDialogFragment");
							// With no fans-group dialog open, the fans-group tip is scheduled and
							// the dialog either shown now or deferred.
							if (fragment == null) {
								handler.sendEmptyMessage(103);
								// While another dialog is disturbing, the dialog is saved for
								// later with an end time in seconds: now plus the message's
								// expire, or now plus 300 when the message has no disturb data.
								if (DialogDisturbWatcher.getInstance().isDisturbing()) {
									PushActiveDialogBean dialogBean = new PushActiveDialogBean();
									dialogBean.mAuthorId = anchor;
									dialogBean.mType = 888888;
									BaseChat.Disturb disturb = remind.disturb;
									if (disturb != null) {
										dialogBean.mode = disturb.mode;
										dialogBean.endtime = System.currentTimeMillis() / 1000L + remind.disturb.expire;
									} else {
										dialogBean.endtime = System.currentTimeMillis() / 1000L + 300L;
									}
									DialogDisturbWatcher.getInstance().saveDialogBean(dialogBean);
									break;
								}
								FansGroupDialogFragment.show(activity, anchor, 0);
								break;
							}
							// An already open fans-group dialog is refreshed instead of opening a
							// second one.
							if (fragment instanceof FansGroupDialogFragment) {
								((FansGroupDialogFragment) fragment).refresh();
							}
						}
					}
				}
				break;
			// A rank update re-sets the play view's adapter from gameState, which must be bound.
			case 282:
				if (playView != null) {
					UserListAdapter adapter = playView.userListAdapter;
					if (adapter != null && chat instanceof ChatUpdataRank) {
						adapter.setData(gameState.mUserList, gameState.mNamingList);
					}
				}
				break;
			// Heat updates go to both the popularity view and the profile group, so the popularity
			// panel shows the same numbers.
			case 290:
				if (chat instanceof ChatUpdateHeat) {
					ChatUpdateHeat heat = (ChatUpdateHeat) chat;
					if (popularityView != null) {
						popularityView.updateHeat(heat.current_heat, heat.highest_heat);
					}
					if (null != watchProfileGroup) {
						watchProfileGroup.updateHeat(heat.current_heat, heat.highest_heat);
					}
				}
				break;
			case 308:
				if (chat instanceof ChatProgramNotice && ((ChatProgramNotice) chat).msgType == 3) {
					ToastUtils.showToast(AppEnvLite.getContext(), chat.text);
				}
				break;
			// Scrolling between rooms is disabled when the preference locks it for this author and
			// room, and enabled again otherwise; with no author bound nothing changes.
			case 1402: {
				if (mAuthorBean != null) {
					if (PreferenceManager.isScrollLocked(mAuthorBean.uid, chat.roomId)) {
						ScrollController scroll = playView.scrollController;
						if (scroll != null) {
							scroll.setScrollEnabled(false);
						}
						break;
					}
					ScrollController scroll = playView.scrollController;
					if (scroll != null) {
						scroll.setScrollEnabled(true);
					}
				}
				break;
			}
			case 10001:
				// 1614: the room was banned
				if (chat.errno == 1614) {
					destroy();
					playView.getHostActivity().finish();
					if (!TextUtils.isEmpty(chat.errmsg)) {
						ToastUtils.showToast(AppEnvLite.getContext(), chat.errmsg);
					}
					MinisizeWatchInfo obj = new MinisizeWatchInfo();
					obj.setState(0);
					EventBusManager.getInstance().getEventBus().post(obj);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Opens a fresh guess-like dialog on request unless one is already showing, cancels the
	 * auto-show and auto-close timers, and records that the guess-like was shown.
	 */
	public void showGuessLikeDialog() {
		if (guessDialog != null && guessDialog.isShowing()) {
			return;
		}
		LiveChannelDataLoader.ChannelLoadHelper activity = null;
		if (playView != null
				&& playView.getHostActivity() instanceof LiveChannelDataLoader.ChannelLoadHelper) {
			activity = (LiveChannelDataLoader.ChannelLoadHelper) playView.getHostActivity();
		}
		guessDialog = new LiveGusseDialog(playView.getHostActivity(), roomId, playView.getChannelInfo(),
				activity);
		guessDialog.setCanceledOnTouchOutside(false);
		guessDialog.setStateListener(new LiveGusseDialog.StateGetListener() {
			@Override
			public boolean isConnecting() {
				return false;
			}

			@Override
			public void onDismiss() {
			}
		});
		guessDialog.show();

		if (playView != null && playView.watchesGuideView != null) {
			playView.watchesGuideView.hide();
		}
		onGuessDialogShown();
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), LiveGusseDialog.EVENT_ID_SHOW);

		// Both timers are removed so a dialog the user opened is not closed by the 5 or 7 second
		// auto-close.
		handler.removeMessages(102366);
		handler.removeMessages(100);
		if (!PreferenceManager.isGuessLikeShown()) {
			PreferenceManager.setGuessLikeShown(true);
		}
	}

	/**
	 * Only the relay id is passed on; the data object is not read.
	 */
	public void onRedPacketStatus(String relayId, JSONObject data) {
		if (redPacketGroup != null) {
			redPacketGroup.onStatus(relayId);
		}
	}

	protected void handleWorldRedPacket(WorldRedPacketItemBean item) {
		playView.noticeProvider.add(NoticeProvider.createWorldRedPacketNotice(item));
		LogManager.getInstance().d("notice,play handle worldpacket");
	}

	public void dismissPanels() {
		if (playView != null) {
			playView.dismissBottomPanels();
		}
	}

	/**
	 * First bind of a room: stores the state, fills the header, user list, chat and bottom bar,
	 * requests the host gift filter and fast gifts, and hooks the hot-word guess callback.
	 */
	public void initData(GameStateBean gameStateBean) {
		LivingLog.info("GameBase", "initData");

		// A bean missing its feed or author skips all binding, but screenshot listening still
		// starts and gifts are still disabled below.
		if (gameStateBean != null && gameStateBean.mLiveFeed != null &&
				gameStateBean.mAuthorBean != null) {

			gameState = gameStateBean;
			gameState.setOnDataChangeListener(dataChangeListener);
			roomId = gameState.mLiveFeed.relateid;
			mAuthorBean = gameState.mAuthorBean;
			LogManagerLite.getInstance().i("GameBase", "initData mAuthorBean = " + mAuthorBean);
			LivingLog.error("GameBase", "mAuthorBean = " + mAuthorBean, new Exception("applyJoinLog"));
			liveFeed = gameState.mLiveFeed;

			if (null != hostFocusView) {
				hostFocusView.setIncome("" + gameState.mIncome);
			}
			if (userListAdapter != null) {
				userListAdapter.setData(gameState.mUserList, gameState.mNamingList);
				userListAdapter.setRoomInfo(mAuthorBean.getUid(), roomId);
			}
			bindRoomData(roomId, liveFeed, mAuthorBean);

			if (chatManager != null) {
				chatManager.setRoomInfo(mAuthorBean, liveFeed.relateid);
				addLiveTitleTip(liveFeed.title);
			}
			if (bottomActionManager != null) {
				bottomActionManager.setRoomId(roomId);
				bottomActionManager.updateBuffState(false, gameState.isShowBuff());
				if (mAuthorBean != null) {
					bottomActionManager.setAuthorAndRoom(mAuthorBean.uid, roomId);
				}
				bottomActionManager.setActive(true);
			}
			// The gift filter request carries platform 15, and room_id only when a room is bound.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("platform", 15);
			if (!TextUtils.isEmpty(getRoomId())) {
				params.put("room_id", getRoomId());
			}
			String authorId = "";
			if (mAuthorBean != null) {
				authorId = mAuthorBean.getUid();
			}
			HostSpecifiedGiftListFilter.INSTANCE.requestGiftFilterList(authorId, params);
			LivingLog.warn("GameBase", " initData getExternalGift_");
			loadFastGifts();

			if (hotWordGuessManager != null) {
				hotWordGuessManager.setGuessCallback(guessCallback);
			}
		}
		// This GameBase becomes the screenshot listener; destroy clears it and releaseRoom stops
		// listening.
		ScreenShotListenManager.getInstance().startListen();
		ScreenShotListenManager.getInstance().setListener(this);
		// Gift animations start disabled; setGiftEnabled must be called later to let them play.
		setGiftEnabled(false);
	}

	/**
	 * Sets the noble icon from the user's saved invisible or mystery state; an icon that is shown
	 * is hidden again after 5 seconds.
	 */
	public void initNobleIcon() {
		// Invisibility is cleared first, so a user whose noble level no longer allows it ends up
		// visible.
		NobleInvisibleHelper.setNobleInvisible(false);
		if (VipMemberManager.getInstance().canInvisible(UserUtils.getNobleLevel())) {
			boolean isInvisible = UserUtils.isInvisible();
			NobleInvisibleHelper.setNobleInvisible(isInvisible);
			if (isInvisible) {
				nobleIcon.setImageResource(R.drawable.noble_invisible_icon);
				nobleIcon.setVisibility(View.VISIBLE);
				nobleIcon.postDelayed(hideIconRunnable, 5000);
			} else {
				nobleIcon.setImageResource(R.drawable.noble_visible_icon);
				nobleIcon.setVisibility(View.GONE);
			}
		} else {
			nobleIcon.setVisibility(View.GONE);
		}
		// The mystery icon is considered only when not invisible, so invisible takes precedence.
		if (!NobleInvisibleHelper.isNobleInvisible()) {
			if (VipMemberManager.getInstance().canMystery(UserUtils.getNobleLevel()) && UserUtils.isMysteryOnline()) {
				nobleIcon.setVisibility(View.VISIBLE);
				nobleIcon.setImageResource(R.drawable.noble_mystery_icon);
				nobleIcon.postDelayed(hideIconRunnable, 5000);
			}
		}
	}

	/** The room's state, for the watch screen's mode dispatch. */
	@Override
	public com.bralefen.detail.refactor.BaseStateBean getState() {
		return gameState;
	}

	/**
	 * Applies a multi-sync batch in a fixed order, stream and H5 data first and then buff price;
	 * null batches are ignored.
	 */
	@Override
	public void onMultiSync(MultiSyncData data) {
		if (data == null) {
			return;
		}
		applyStreamSync(data);
		applyBuffPrice(data);
	}

	/**
	 * Posts a join-room request for the bound room and current user, without waiting for the
	 * result; cancelInvisible calls it again after invisibility ends.
	 */
	public void sendJoinRequest() {
		HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.LASHOU.JOIN_ROOM, null);
		request.addPostParameter("rid", roomId);
		request.addPostParameter("uid", UserUtilsLite.getUserId());
		if (gameState != null) {
			TreeMap<String, String> treeMap = gameState.treeMap;
			if (treeMap != null) {
				// new_join_from wins over join_from: if new_join_from is empty or missing,
				// join_from is sent, along with distance.
				String newJoinFrom = treeMap.get("new_join_from");
				String joinFrom = TextUtils.isEmpty(newJoinFrom) ? gameState.treeMap.get("join_from") : newJoinFrom;
				String distance = gameState.treeMap.get("distance");
				request.addPostParameter("join_from", joinFrom);
				request.addPostParameter("distance", distance);
			}
		}
		if (liveFeed != null) {
			String arType = liveFeed.getArType();
			if (!TextUtils.isEmpty(arType)) {
				request.addPostParameter("ar_type", arType);
			}
		}
		HttpClient.executeAsync(request);
	}

	/**
	 * Flips danmaku in gameState first, so the bottom bar, visibility and the reported event all
	 * use the new value.
	 */
	@Override
	public void toggleDanmaku() {
		gameState.updateShowDamu(!gameState.showDamu);
		bottomActionManager.setDanmakuState(gameState.showDamu);
		setDanmakuVisible(gameState.showDamu);

		if (gameState.showDamu) {
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "message_on");
		} else {
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "message_off");
		}
	}

	/**
	 * Marks the room released and dismisses any guess dialog; after this showGuessDialog does
	 * nothing.
	 */
	public void markReleased() {
		released = true;
		if (guessDialog != null) {
			Utils.dismissDialog(guessDialog);
			guessDialog = null;
		}
	}

	@Override
	public void closeLive() {
		// Passes false here, while the H5 group's closeLive passes true.
		if (playView.closeLiveListener != null) {
			playView.closeLiveListener.onCloseClick(false);
		}
	}

	/**
	 * Position and source id are taken from WatchesListActivity hosts only; otherwise 0 and an
	 * empty string are sent.
	 */
	protected void reportLiveEvent(int type) {
		long pos = 0;
		String sourceId = "";
		if (null != playView && playView.getHostActivity() instanceof WatchesListActivity) {
			pos = ((WatchesListActivity) playView.getHostActivity()).getPosition();
			sourceId = ((WatchesListActivity) playView.getHostActivity()).getSourceId();
		}
		LiveRoomCommonEventData commonEventData = playView.getLiveRoomEventData();

		if (commonEventData != null) {
			FinderEventsManager.onGiftPanelShow(commonEventData, type, pos, sourceId);
		}
	}

	/**
	 * Sends a quick gift only with a bound author and feed.
	 */
	@Override
	public void sendFastGift(FastGift fastGift) {
		if (mAuthorBean != null && liveFeed != null) {
			if (fastGiftManager != null) {
				fastGiftManager.sendFastGift(playView.getHostActivity(), fastGift, mAuthorBean.getUid(), liveFeed.relateid);
			}
		}
	}

	@Override
	public void cutScreen() {
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_cutscreen");
		shareScreenshot(false);
	}

	/**
	 * Clears all per-room state so the same GameBase can bind another room: parts are released or
	 * reset, notices cleared, and author, feed and room id set to null.
	 */
	public void releaseRoom() {
		LivingLog.info("GameBase", "releaseRoom");
		if (handler != null) {
			handler.removeMessages(102367);
		}
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		if (null != danmakuManager) {
			danmakuManager.destroy();
		}

		if (null != buffGiftManager) {
			buffGiftManager.destroy();
		}

		if (watchSnaper != null) {
			watchSnaper.release();
		}

		if (recorderGroup != null) {
			recorderGroup.release();
		}

		if (gameState != null) {
			gameState.releaseRoom();
		}

		if (chipGiftContainer != null) {
			chipGiftContainer.release();
		}

		if (popularityView != null) {
			popularityView.setVisibility(View.INVISIBLE);
			popularityView.clear();
		}

		if (h5WatchGroup != null) {
			h5WatchGroup.release();
		}

		if (null != hostFocusView) {
			hostFocusView.release();
			hostFocusView.setVisibility(View.INVISIBLE);
		}
		if (userListAdapter != null && gameState != null) {
			userListAdapter.reset();
		}

		if (flyManager != null) {
			flyManager.clear();
		}

		if (giftGroup != null) {
			giftGroup.clearCaches();
			giftGroup.releaseGiftViews();
		}

		if (tuhaoEnterView != null) {
			tuhaoEnterView.release();
		}

		Provider<Object, Notice> provider = playView.noticeProvider;
		if (provider != null) {
			provider.clear();
		}

		if (subscriptControl != null) {
			subscriptControl.reset(roomId, roomId);
		}

		if (statusView != null) {
			statusView.setVisibility(View.GONE);
		}

		if (watchProfileGroup != null) {
			watchProfileGroup.release();
		}

		if (bottomActionManager != null) {
			bottomActionManager.reset();
			bottomActionManager.setGiftNewTip(false);
			bottomActionManager.setActive(false);
		}

		if (externalGiftManager != null) {
			externalGiftManager.reset();
		}

		// After this, handlers that check roomId or mAuthorBean treat the view as unbound;
		// loadFastGifts responses for the old room stop matching.
		mAuthorBean = null;
		LogManagerLite.getInstance().i("GameBase", "releaseRoom mAuthorBean = " + mAuthorBean);
		LivingLog.error("GameBase", "mAuthorBean = null", new Exception("applyJoinLog"));
		liveFeed = null;
		roomId = null;

		ScreenShotListenManager.getInstance().stopListen();
		// The dialog is only dropped, not dismissed; the guess-like auto-show timer is cancelled.
		guessDialog = null;
		handler.removeMessages(102366);
		if (hotWordView != null) {
			hotWordView.hide();
		}
		if (hotWordGuessManager != null) {
			hotWordGuessManager.reset();
		}
	}

	/**
	 * Attaches this class's listeners to every cached part and resets per-view state; a part that
	 * is still null gets no listener, so setRootLayout has to run first.
	 */
	public void reset() {
		LivingLog.info("GameBase", "reset = ");

		if (null != hostFocusView) {
			hostFocusView.setOnHostFocusClickListener(hostFocusListener);
			hostFocusView.reset();
		}

		if (guessDialog != null && guessDialog.isShowing()) {
			guessDialog.dismiss();
		}

		if (statusView != null) {
			if (gameState != null && gameState.watchLand) {
				statusView.setVisibility(View.GONE);
			} else {
				statusView.setVisibility(View.VISIBLE);
			}
		}

		if (chatManager != null) {
			chatManager.setOnItemCommentClickListener(commentClickListener);
			chatManager.setChatBeanListener(chatBeanListener);
		}

		if (popularityView != null) {
			popularityView.setOnClickListener(popularityClickListener);
		}

		if (bottomActionManager != null) {
			bottomActionManager.setBottomAction(this);
			bottomActionManager.setGameAction(this);
			bottomActionManager.setWatchMoreListener(watchMoreListener);
			bottomActionManager.setLiveStateListener(liveStateListener);
		}

		if (subscriptControl != null) {
			subscriptControl.setLiveStateListener(liveStateListener);
		}

		if (actionButton != null) {
			actionButton.setOnClickListener(this);
		}

		if (statusView != null) {
			statusView.setOnClickListener(this);
		}

		if (flyManager != null) {
			flyManager.setOnFlyItemClickListener(flyItemClickListener);
		}
		if (noticeGroup != null) {
			noticeGroup.setWatchNoticeGroupListener(noticeListener);
		}
		if (giftView != null) {
			giftView.setOnGiftCallBack(giftCallback);
			giftView.setBackpackUseListener(backpackListener);
			giftView.setInvisibleCallBack(invisibleCallback);
		}

		if (userListAdapter != null) {
			userListAdapter.setClickListener(userClickListener);
		}

		if (inputView != null) {
			inputView.setInvisibleCallBack(invisibleCallback);
		}

		if (tuhaoEnterView != null) {
			tuhaoEnterView.setTuhaoEnterClickListener(tuhaoClickListener);
		}

		if (buffGiftManager != null) {
			buffGiftManager.setOnBuffGiftListener(buffGiftListener);
		}

		if (watchSnaper != null) {
			watchSnaper.setInvisibleCallBack(invisibleCallback);
			watchSnaper.setSnaperListener(snaperListener);
		}

		if (recorderGroup != null) {
			recorderGroup.setInvisibleCallback(invisibleCallback);
			recorderGroup.setListener(recorderListener);
		}
		if (h5WatchGroup != null) {
			h5WatchGroup.setWatchGroupListener(h5Listener);
		}

		if (shareGroup != null) {
			shareGroup.setListener(shareListener);
			shareGroup.setCallback(invisibleCallback);
		}

		// The play view's own click listener is removed and its noble callback pointed here.
		if (playView != null) {
			playView.setOnClickListener(null);
			playView.setNobleInvisibleCallBack(invisibleCallback);
		}
		if (null != chipGiftContainer) {
			chipGiftContainer.setPermissionListener(new ChipGiftAnimationContainer.ChipGiftPermissionListener() {
				@Override
				public boolean isPermitted() {
					// Chip gift animation is blocked while clear-screen or recording is on;
					// without a gameState it is always allowed.
					return gameState != null && (clearScreen || gameState.recordState) ? false : true;
				}
			});
		}

		if (danmakuManager != null) {
			danmakuManager.clear();
		}

		if (guardManager != null) {
			guardManager.reset();
		}

		if (giftGroup != null) {
			giftGroup.setGiftEnabled(false);
		}

		if (redPacketGroup != null) {
			redPacketGroup.setOnRedPacketListener(redPacketListener);
		}

		if (noticeGroup != null && gameState != null) {
			noticeGroup.onLandscapeChanged(gameState.watchLand);
		}

		// In landscape video the guess entry is hidden and any guess dialog closed; statusView
		// must exist in that case.
		if (gameState != null && gameState.videoLand) {
			statusView.setVisibility(View.INVISIBLE);
			if (guessDialog != null) {
				guessDialog.dismiss();
			}
		}
	}

	/**
	 * Undoes the game mode's hold on shared parts: the bottom bar loses its game action, recorder
	 * and snapper are released, and simu and fans dialogs are closed.
	 */
	public void revert() {
		LivingLog.info("GameBase", "revert");

		if (bottomActionManager != null) {
			bottomActionManager.setGameAction(null);
		}

		if (watchSnaper != null) {
			watchSnaper.release();
		}

		if (recorderGroup != null) {
			recorderGroup.release();
		}

		if (simuViewHolder != null) {
			simuViewHolder.hide();
		}

		if (playView.getHostActivity() instanceof FragmentActivity) {
			FansGroupDialogFragment.dismiss(playView.getHostActivity());
		}

		if (statusView != null) {
			if (gameState != null && gameState.watchLand) {
				statusView.setVisibility(View.GONE);
			} else {
				statusView.setVisibility(View.VISIBLE);
			}
		}

		boolean needClear = gameState != null && gameState.watchLand;

		if (guessDialog != null && guessDialog.isShowing()) {
			// A showing guess dialog is closed unless an auto-close is still pending, in which
			// case it is left to that timer; landscape watching closes it in every case.
			if (!handler.hasMessages(100) || needClear) {
				guessDialog.dismiss();
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (null == msg) {
			return;
		}

		// 100: auto close the guess dialog, 102366: auto show guess like,
		// 102367: auto show guess dialog, 103: fans group tip
		if (msg.what == 102366) {
			// The auto-show runs at most once per play view through guessLikeAutoShown.
			if (playView.guessLikeAutoShown) {
				return;
			}
			playView.guessLikeAutoShown = true;
			LiveGuessManagerKt.reportGuessLikeShow(AppEnvLite.getContext(), "auto");
			handler.removeMessages(100);
			// After the auto-show, the dialog is scheduled to close 5 seconds later.
			handler.sendEmptyMessageDelayed(100, 5000);
			PreferenceManager.setGuessLikeShown(true);
		} else if (msg.what == 100) {
			// The auto-close is skipped while the user is touching the dialog.
			if (guessDialog != null && !guessDialog.isTouchActive()) {
				Utils.dismissDialog(guessDialog);
			}
		} else if (msg.what == 102367) {
			// The auto dialog is skipped once any guide-driven dialog has been shown.
			if (playView != null) {
				if (playView.guessGuideShown) {
					return;
				}
			}
			LiveGuessManagerKt.reportGuessLikeShow(AppEnvLite.getContext(), "auto");
			showGuessDialog(false, true);
			handler.removeMessages(100);
			// The timed dialog closes itself after 7 seconds.
			handler.sendEmptyMessageDelayed(100, 7000);
			PreferenceManager.setGuessLikeShown(true);
		} else if (msg.what == 103) {
			hostFocusView.showFansGroupTip();
			handler.removeMessages(103);
		}
	}

	/**
	 * Stored so setRootLayout can pass it on when the profile group does not exist yet.
	 */
	public void setPendingProfileUid(String uid) {
		this.pendingProfileUid = uid;
		if (watchProfileGroup != null) {
			watchProfileGroup.setPendingUid(uid);
		}
	}

	@Override
	public void enlarge() {
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "view_enlarge");
		playView.switchLandscape(true);
	}

	@Override
	public void showImChat(long uid) {
		// The chat dialog uses the full screen height in landscape and half of it in portrait,
		// e.g. 2400 becomes 1200; an open dialog is closed and replaced.
		int height = DisplayUtils.getScreenHeight();
		if (!DisplayUtils.isLandscape()) {
			height /= 2;
		}
		if (imChatDialog != null && imChatDialog.isShowing()) {
			imChatDialog.dismiss();
			imChatDialog = null;
		}
		imChatDialog = ImChatDialog.showDialog(uid, playView.getHostActivity(), height);
	}

	/**
	 * Turns gift animation in the gift group and gift items in the chat list on or off together.
	 */
	public void setGiftEnabled(boolean enabled) {
		if (giftGroup != null) {
			giftGroup.setGiftEnabled(enabled);
		}
		if (chatManager != null) {
			chatManager.setGiftEnabled(enabled);
		}
	}

	/**
	 * Runs once: the first call caches every part that the PlayView owns, wires a few early
	 * listeners, sets up the noble icon and registers for the event bus; later calls are ignored.
	 */
	public void setRootLayout(View view) {
		LivingLog.info("GameBase", "setRootLayout playview:" + playView);
		// The view is cast to PlayView, so only a PlayView may be passed.
		if (playView == null) {
			playView = (PlayView) view;
			hostFocusView = playView.hostFocusView;
			watchProfileGroup = playView.profileGroup;
			if (!TextUtils.isEmpty(pendingProfileUid)) {
				watchProfileGroup.setPendingUid(pendingProfileUid);
			}
			gradualLayout = playView.gradualLayout;
			hotWordView = playView.hotWordView;
			hotWordGuessManager = playView.hotWordGuessManager;
			if (hotWordGuessManager != null) {
				hotWordGuessManager.setInvisibleCallBack(invisibleCallback);
			}
			chatManager = playView.chatManager;
			userListView = playView.userListView;
			userListAdapter = playView.userListAdapter;
			popularityView = playView.popularityView;
			bottomActionManager = playView.bottomActionManager;
			fastGiftManager = playView.fastGiftManager;
			externalGiftManager = playView.giftSequenceManager;
			if (externalGiftManager != null) {
				externalGiftManager.bind(playView.bottomView, externalGiftCallback);
			}
			actionButton = playView.enlargeButton;
			statusView = playView.guessEntryView;
			// The ensure calls create the play view's lazy parts before their fields are read.
			playView.ensureFlyManager();
			flyManager = playView.flyManager;
			noticeGroup = playView.noticeGroup;
			giftGroup = playView.giftGroup;
			giftView = playView.giftView;
			simuViewHolder = playView.lazySimuViewHolder;
			playView.ensureGiftGroup();
			guardManager = playView.guardManager;
			inputView = playView.editInputView;
			if (inputView != null) {
				inputView.setShowHideListener(showHideListener);
				inputView.setHotWordsListener(hotWordsListener);
			}
			tuhaoEnterView = playView.tuhaoEnterView;
			// tuhaoEnterView is used without a null check, so the play view must provide it.
			tuhaoEnterView.bindParent(playView.getTuhaoParent());
			buffGiftManager = playView.buffGiftManager;
			subscriptControl = playView.subscriptControl;
			recorderGroup = playView.recorderGroup;
			danmakuManager = playView.danmakuManager;
			h5WatchGroup = playView.h5WatchGroup;
			stickerManager = playView.stickerManager;
			playView.ensureShareGroup(playView.getHostActivity(), true);
			shareGroup = playView.shareGroup;
			if (H5PluginManager.isPluginOpen()) {
				playView.initH5Plugin();
				if (giftView != null) {
					giftView.setH5WatchGroup(h5WatchGroup);
				}
			}
			playView.ensureSnaper();
			watchSnaper = playView.snaper;
			redPacketGroup = playView.redPacketGroup;
			nobleIcon = playView.nobleIcon;
			initNobleIcon();
			chipGiftContainer = playView.chipGiftContainer;
			playView.ensureVoteSurface();
			voteSurface = playView.voteSurface;
			uiHideControl = playView.uiHideControl;
			// Registration is guarded so repeated setup cannot register twice; destroy and
			// releaseRoom undo it.
			if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
				EventBusManager.getInstance().getEventBus().register(this);
			}
			if (playView != null) {
				PlayBottomView bottomView = playView.bottomView;
				if (bottomView != null) {
					View fastGiftView = bottomView.getFastGiftView();
					if (fastGiftView instanceof FastGiftButton) {
						((FastGiftButton) fastGiftView).setFastGiftListener(fastGiftListener);
					}
				}
			}
		}
	}

	/**
	 * The guess entry opens a fresh guess dialog and cancels the auto timers; the enlarge button
	 * switches to landscape.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.ou) {
			LiveGuessManagerKt.reportGuessLikeShow(AppEnvLite.getContext(), "click");
			showGuessDialogByClick();
			handler.removeMessages(102366);
			handler.removeMessages(100);
			if (!PreferenceManager.isGuessLikeShown()) {
				PreferenceManager.setGuessLikeShown(true);
			}

			EventAgentWrapper.onEvent(AppEnvLite.getContext(), LiveGusseDialog.EVENT_ID_SHOW);
		} else if (id == R.id.It) {
			enlarge();
		}
	}

	/**
	 * Push type 363 triggers a fast-gift reload on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(BasePushMessage msg) {
		if (msg != null && msg.mType == 363) {
			LivingLog.warn("GameBase", " onEventMainThread(BasePushMessage getExternalGift_");
			loadFastGifts();
		}
	}

	@Override
	public void reduce() {
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_reduce");
		playView.switchLandscape(false);
	}

	/**
	 * Enables or disables both the notice queue and the notice group, so queued notices are held
	 * as well.
	 */
	protected void setNoticeEnabled(boolean enable) {
		if (playView != null && playView.noticeProvider != null) {
			playView.noticeProvider.setEnabled(enable);
		}
		if (noticeGroup != null) {
			noticeGroup.setEnabled(enable);
		}
	}

	public void showGuide() {
		if (playView != null && playView.watchesGuideView != null) {
			playView.watchesGuideView.show();
		}
	}

	/**
	 * Opens chat input for logged-in users who pass the real-name check, in portrait, with either
	 * the emoji panel or the keyboard; gameState must be bound, since it is read without a check.
	 */
	@Override
	public void showInput(boolean isEmoji) {
		if (UserUtilsLite.isLogin()) {
			// Same real-name rule as tapping a chat line: required by preference, room type 0,
			// user not verified.
			if (PreferenceManager.isRealNameRequired() && gameState.realNameVerType == 0
					&& !UserUtilsLite.isRealNameVerified()) {
				playView.openRealNameVerify();
				return;
			}
			if (gameState.watchLand) {
				DisplayUtils.setLandscape(playView.getHostActivity(), false);
			}
			if (inputView != null) {
				inputView.setInputVisible(true);
				String entrance;
				if (isEmoji) {
					inputView.setLandscape(playView.isLandscape()); inputView.showEmojiPanel();
					entrance = "快捷表情";
				} else {
					inputView.setLandscape(playView.isLandscape()); inputView.showKeyboardInput();
					entrance = "聊天框";
				}
				reportInputEntrance(entrance);
				if (playView.popupManager != null) {
					playView.popupManager.clearAll();
				}
			}
			if (bottomActionManager != null) {
				bottomActionManager.setChatTipVisible(false);
			}
			// Having free fly cards when opening input marks the fly comment as used.
			if (UserUtils.getFreeFlyCount() > 0) {
				PreferenceManager.setFlyCommentUsed(true);
			}
			if (bottomActionManager != null) {
				bottomActionManager.onChatClick();
			}
		} else {
			ActivityJumpUtils.jumpLoginActivity(playView.getHostActivity());
		}
		// The landscape chat event is reported even when the user was sent to login.
		if (gameState.watchLand) {
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_chat");
		}
	}

	/**
	 * The follow dialog is checked only in portrait watching.
	 */
	public void showActiveDialog(final DialogShowListener callback) {
		if (gameState != null && !gameState.watchLand) {
			playView.checkLiveFollowDialog(roomId, mAuthorBean, callback);
		}
	}

	/**
	 * Opens the external gift only with manager, view, state and author all present.
	 */
	@Override
	public void showExternalGift() {
		if (externalGiftManager != null
				&& playView != null
				&& gameState != null
				&& mAuthorBean != null) {
			externalGiftManager.onGiftClick(playView.getHostActivity(), mAuthorBean.uid, 15,
					roomId, "");
		}
	}

	public void showTips() {
		if (playView != null) {
			playView.scheduleWatchGuide();
		}
	}

	/**
	 * Shows the message popup for logged-in users, otherwise sends them to login; gameState must
	 * be bound.
	 */
	@Override
	public void showMessage() {
		if (UserUtilsLite.isLogin()) {
			if (playView.messagePopupManager != null && playView.messagePopupManager.isShowing()) {
				playView.messagePopupManager.dismiss();
			} else {
				// A popup that is not showing is released and rebuilt with the current
				// orientation, so only one popup instance is live.
				if (playView.messagePopupManager != null) {
					playView.messagePopupManager.release();
				}
				playView.messagePopupManager = new MessagePopupManager(playView.getHostActivity(), 1,
						gameState.videoLand, gameState.watchLand);
				playView.messagePopupManager
						.setOnShowListener(new MessagePopupManager.OnShowListener() {
							@Override
							public void onShow(boolean isShow) {
								if (isShow) {
									playView.onHalfPanelShow(gameState.videoLand);
								} else {
									playView.onHalfPanelDismiss(gameState.videoLand);
								}
							}
						});
				playView.messagePopupManager.setLivingRoomListener(new LivingRoomListener() {
					@Override
					public boolean isInLivingRoom() {
						return true;
					}
				});
			}
			if (mAuthorBean != null) {
				playView.messagePopupManager.setAuthor(mAuthorBean);
			}
			playView.messagePopupManager.show(gameState.watchLand, null);
			playView.messagePopupManager.setFromRoom(false);

			if (playView.popupManager != null) {
				playView.popupManager.clearAll();
			}
		} else {
			playView.jumpLogin();
		}
		if (gameState.watchLand) {
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_message");
		}
	}

	public void showUserCard(AuchorBean bean) {
		if (watchProfileGroup != null && bean != null) {
			watchProfileGroup.showProfile(bean, null);
		}
	}

	/**
	 * Mini cards open only while an author with a uid is bound, so clicks after releaseRoom are
	 * ignored.
	 */
	public void showMiniCard(final String uid, final String displayUid, final String name,
							 final String relateid, AuchorBean bean) {
		if (watchProfileGroup != null) {
			if (mAuthorBean != null && !TextUtils.isEmpty(mAuthorBean.uid)) {
				watchProfileGroup.showProfile(uid, displayUid, name, bean, relateid);
			}
		}
	}

	public void addChat(BaseChatText data) {
		if (chatManager != null) {
			chatManager.addChat(data);
		}
	}

	/**
	 * A buff price is applied only when its sync value matches the bound author's uid.
	 */
	protected void applyBuffPrice(MultiSyncData data) {
		String uid = (mAuthorBean != null) ? mAuthorBean.getUid() : "";
		SyncValue value = data.getSyncValue("buff_price");
		if (value != null && value.sameSync(uid)) {
			HostSyncPullBean.BuffPrice buffPrice = value.getBean(HostSyncPullBean.BuffPrice.class);
			if (buffPrice != null && null != buffGiftManager) {
				buffGiftManager.onNewBuff(buffPrice, data.getTime(), true);
			}
		}
	}

	protected void addLiveTitleTip(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		addChat(ChatLocalTips.createLiveTitleTip(msg));
	}

	/**
	 * An h5_wan value goes to the H5 group; a stream value relays the stream only when its stream
	 * field is non-empty.
	 */
	protected void applyStreamSync(MultiSyncData data) {
		if (null != h5WatchGroup) {
			SyncValue h5Wan = data.getSyncValue("h5_wan");
			if (h5Wan != null) {
				H5WanBean wanBean = h5Wan.getBean(H5WanBean.class);
				if (wanBean != null) {
					h5WatchGroup.onLinkSyncPull(wanBean);
				}
			}
		}

		SyncValue value = data.getSyncValue("stream");
		if (value != null) {
			StreamBean streamBean = value.getBean(StreamBean.class);
			if (streamBean != null && playView.liveStateListener != null && !TextUtils.isEmpty(streamBean.stream)) {
				playView.liveStateListener.onRelay(streamBean.type, streamBean.stream, streamBean.relay);
			}
		}
	}

	private JSONObject transformObject(JSONObject object) {
		return null;
	}

	private void onGuessDialogShown() {
	}

	/**
	 * A click always builds a new dialog and does not mark the guide as shown.
	 */
	private void showGuessDialogByClick() {
		showGuessDialog(true, false);
	}

	public void setDispatchChannelInfo(DispatchChannelInfo dispatchChannelInfo) {
	}

	public String getRoomId() {
		return this.roomId;
	}

	@Override
	public void onGameMenuClick() {
	}

	public void setModeListener(final ModeListener listener) {
		this.modeListener = listener;
	}

	@Override
	public void onLinkClick() {
	}
}
