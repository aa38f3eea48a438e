package com.bralefen.detail.refactor.livefeature;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.LiveContributeRankManager;
import com.bralefen.bean.StreamBean;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.DispatchChannelInfo;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.emperor.EmperorWorshipSyncData;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.refactor.ModeListener;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaperListener;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.guard.GuardManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.live.audience.rank.ContributeRankSyncData;
import com.bralefen.live.audio.AudioLiveStateGetter;
import com.bralefen.live.guesslike.LiveChannelDataLoader;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.pannel.program.ProgramSyncData;
import com.bralefen.live.view.CustomChat369Manager;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.live.view.sticker.v2.StickerSyncData;
import com.bralefen.manager.EventBusManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.bean.MemberBean;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayView;
import com.prinono.zego.SyncValue;
import com.prinono.zego.WatchSubscriptControl;
import com.prinono.zego.bean.LinkMemberSetting;
import com.prinono.zego.bean.MemberSettingInfo;
import com.prinono.zego.widgets.PopularityAnimView;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract base for a watch-room layout. It owns the per-room feature groups, routes their
 * callbacks back to itself through the listener fields below, and tears the room down in
 * releaseRoom().
 */
public abstract class LiveBase implements View.OnClickListener, IPlayBottomAction,
		WatchMoreDialogListener, ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler {

	protected WatchShareGroup shareGroup;
	protected WatchSnaper snaper;
	protected FlyManager flyManager;
	protected WatchNoticeGroup noticeGroup;
	protected BuffGiftManager buffGiftManager;
	protected VoteSurface voteSurface;
	protected GiftGroup giftGroup;
	protected LiveStateBean liveState;
	protected String roomId;
	private ModeListener modeListener;
	protected LiveFeed liveFeed;
	protected AuchorBean anchorBean;
	private String cachedTag;
	protected boolean buffEnabled;
	protected boolean stateFlag;
	protected GuardManager guardManager;
	public ImageView coverImage;
	protected RecorderGroup recorderGroup;
	protected RedPacketGroup redPacketGroup;
	protected ChipGiftAnimationContainer chipGiftContainer;
	private AddTagDialog addTagDialog;
	protected MultiPkGroup multiPkGroup;
	LiveGusseDialog guessDialog;
	protected PlayView playView;
	protected HostFocusView hostFocusView;
	protected ChatManager chatManager;
	protected CustomChat369Manager chat369Manager;
	protected GradualLayout gradualLayout;
	public OutlayHotWordView hotWordView;
	protected HotWordGuessManager hotWordGuessManager;
	protected GiftView giftView;
	protected EditInputView editInputView;
	protected PlayBottomActionManager bottomActionManager;
	protected FastGiftManager fastGiftManager;
	protected ExternalGiftSequenceManager externalGiftManager;
	protected ImageView statusImage;
	protected TextView titleText;
	protected HorizontalUserListRecyclerView userListView;
	protected UserListAdapter userListAdapter;
	protected PopularityAnimView popularityAnimView;
	public View clickableView;
	protected TuhaoEnterView tuhaoEnterView;
	protected WatchSubscriptControl subscriptControl;
	protected WatchProfileGroup profileGroup;
	protected H5WatchGroup h5WatchGroup;
	protected PlayStickerManager stickerManager;

	/**
	 * Bound to the main looper, so handled messages always run on the UI thread no matter which
	 * thread posts them.
	 */
	private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

	private long timeMark = 0L;
	private String cachedName = "";
	private String cachedText = "";
	private String cachedExtra = "";

	/**
	 * Both calls go straight through, so recorderGroup and playView must be set before the snaper
	 * asks for them.
	 */
	private WatchSnaperListener snaperListener = new WatchSnaperListener() {
		@Override
		public boolean isRecording() {
			return recorderGroup.isRecording();
		}

		@Override
		public Activity getActivity() {
			return playView.getFragmentActivity();
		}
	};

	/**
	 * Posted on coverImage and removed from it in releaseRoom(). The null check covers a run after
	 * the view reference was dropped.
	 */
	private Runnable hideCoverRunnable = new Runnable() {

		@Override
		public void run() {
			if (coverImage != null) {
				coverImage.setVisibility(View.GONE);
			}
		}
	};

	private H5WatchGroup.H5StatusListener h5StatusListener = new H5WatchGroup.H5StatusListener() {
		@Override
		public void onH5PlayChanged(boolean playing) {
			if (liveState != null) {
				liveState.setH5Play(playing);
			}
		}

		@Override
		public boolean isBlocked() {
			return checkMultiPkBlocked();
		}
	};

	private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack = new NobleInvisibleHelper.InvisibleCallBack() {
		@Override
		public void onInvisibleChanged() {
			checkNobleInvisible();
		}
	};

	/**
	 * Applies one sync pull to the current room. Most keys are honoured only when
	 * SyncValue.isRoom(roomId) matches, so data for another room is ignored.
	 */
	private void applyPkSync(MultiSyncData syncData) {
		handleSyncData(syncData);
		subscriptControl.onSyncData(syncData, roomId);
		SyncValue value = syncData.getValue("room_notice");
		if (value != null && value.isRoom(roomId)) {
			LiveAnnouncement announcement = value.getBean(LiveAnnouncement.class);
			showAnnouncement(announcement);
		}
		// The guard pendant arrives either as a parsed Plugin or as raw JSON. Both forms end up as
		// the same Plugin.
		SyncValue guardValue = syncData.getValue("imageOccupy");
		if (guardValue != null && guardValue.isRoom(roomId)) {
			VirtualPKInfo.Plugin plugin = null;
			if (guardValue.getData() instanceof VirtualPKInfo.Plugin) {
				plugin = (VirtualPKInfo.Plugin) guardValue.getData();
			} else {
				plugin = JSONUtils.fromJson(VirtualPKInfo.Plugin.class, guardValue.getJson().toString());
			}
			if (plugin != null) {
				// Worked example: endTime 1000 and sync time 940 give (1000 - 940) * 1000 = 60000
				// ms added to elapsedRealtime. Because the base is the device's elapsed realtime,
				// a wall-clock change does not move the deadline.
				plugin.time = syncData.getTime();
				// server times are in seconds, converted to local elapsed time
				plugin.guardEndTime = (plugin.endTime - plugin.time) * 1000L + SystemClock.elapsedRealtime();
				if (plugin.expedition != null && plugin.expedition.numList != null) {
					Iterator<VirtualPKInfo.ExpeditionTime> it = plugin.expedition.numList.iterator();
					while (it.hasNext()) {
						VirtualPKInfo.ExpeditionTime item = it.next();
						// Each expedition time uses the same sync time as its base, so all these
						// deadlines stay consistent with guardEndTime.
						item.localInvadeTime = (item.time - plugin.time) * 1000L + SystemClock.elapsedRealtime();
					}
				}
				if (guardManager != null) {
					// Only the LiveLandVideoLand layout shows the pendant in landscape. Every
					// other subclass uses portrait.
					if (this instanceof LiveLandVideoLand) {
						guardManager.setPortrait(false);
					} else {
						guardManager.setPortrait(true);
					}
					// Needs anchorBean to be set. releaseRoom() sets it to null, so this path is
					// only valid while a room is joined.
					guardManager.showPendant(false, plugin, anchorBean.getUid(), false, guardClickListener);
				}
			}
		}

		SyncValue tuhaoValue = syncData.getValue("link_member_setting");
		if (tuhaoValue != null && tuhaoValue.isRoom(roomId)) {
			LinkMemberSetting value2 = tuhaoValue.getBean(LinkMemberSetting.class);
			if (value2 != null && value2.setting != null) {
				// The hosting activity must be a WatchesListActivity here, because the cast has no
				// instanceof check. Null entries in the list are skipped when applying the
				// audio-forbid flags.
				List<MemberSettingInfo> list = value2.setting;
				((WatchesListActivity) playView.getFragmentActivity()).updateMemberSettings(list);
				int LENGTH = list.size();
				for (int i = 0; i < LENGTH; i++) {
					if (list.get(i) != null) {
						((WatchesListActivity) playView.getFragmentActivity()).setAudioForbid(list.get(i).uid, list.get(i).audio_forbid);
					}
				}
			}
		}
		SyncValue tuhaoValue2 = syncData.getValue("live_sticker");
		if (tuhaoValue2 != null && tuhaoValue2.isRoom(roomId)) {
			StickerSyncData value2 = tuhaoValue2.getBean(StickerSyncData.class);
			if (value2 != null) {
				LogManager.getInstance().info("sticker_new", "SyncPull data:"+value2);
				if (stickerManager != null) {
					stickerManager.onStickerSync(value2);
				}
			}
		}

		SyncValue programValue = syncData.getValue("anchor_program_list");
		// The program list and the contribute rank below are both ignored while an audio live is
		// running.
		if (!AudioLiveStateGetter.getInstance().isAudioLive() && programValue != null && programValue.isRoom(roomId)) {
			ProgramSyncData value2 = programValue.getBean(ProgramSyncData.class);
			if (value2 != null) {
				if (stickerManager != null) {
					stickerManager.onProgramSync(value2, roomId);
				}
			}
		}

		SyncValue contributeValue = syncData.getValue("liveContributeRank");
		if (!AudioLiveStateGetter.getInstance().isAudioLive() && contributeValue != null && contributeValue.isRoom(roomId)) {
			ContributeRankSyncData value2 = contributeValue.getBean(ContributeRankSyncData.class);
			if (value2 != null) {
				LiveContributeRankManager.getInstance().setRankList(value2.list);
			}
		}

		// Unlike the other keys, the stream switch is not filtered by room. It fires whenever the
		// value carries a non-empty stream.
		SyncValue streamValue = syncData.getValue("stream");
		if (streamValue != null) {
			StreamBean value2 = streamValue.getBean(StreamBean.class);
			if (value2 != null) {
				if (playView.liveStateListener != null && !TextUtils.isEmpty(value2.stream)) {
					playView.liveStateListener.switchStream(value2.type, value2.stream, value2.relay);
				}
			}
		}
		
		SyncValue emperorWorshipValue = syncData.getValue("emperor_worship");
		if (emperorWorshipValue != null && emperorWorshipValue.isRoom(roomId)) {
			EmperorWorshipSyncData value2 = emperorWorshipValue.getBean(EmperorWorshipSyncData.class);
			LogManager.getInstance().info("emperorWorship", "SyncPull data:" + value2);
			// The map is keyed by the current user's id. Only an entry for this viewer triggers
			// the worship display.
			if (value2 != null && value2.containsKey(UserUtilsLite.getUserId())) {
				String emperorUserId = (String) value2.get(UserUtilsLite.getUserId());
				if (playView != null) {
					playView.onEmperorWorship(emperorUserId);
					LogManager.getInstance().info("emperorWorship", "syncEmperorWorshipTxt:" + emperorUserId);
				}
			}
		}
	}

	/**
	 * Uses the activity as the channel loader only when it implements ChannelLoadHelper; otherwise
	 * null is passed.
	 */
	private void showGuessDialog() {
		LiveChannelDataLoader.ChannelLoadHelper helper = null;
		if (playView != null && playView.getFragmentActivity() instanceof LiveChannelDataLoader.ChannelLoadHelper) {
			helper = (LiveChannelDataLoader.ChannelLoadHelper) playView.getFragmentActivity();
		}
		DispatchChannelInfo dispatchChannelInfo = playView.getDispatchChannelInfo();
		guessDialog = new LiveGusseDialog(playView.getFragmentActivity(), roomId, dispatchChannelInfo, helper);

		// When the dialog is dismissed, any pending handler message with what 100 is dropped, so
		// it cannot fire after the dialog is gone.
		guessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.removeMessages(100);
			}
		});
	}

	/**
	 * Forwarding is silently skipped unless the hosting activity is a WatchesListActivity.
	 */
	private void forwardToActivity(String message) {
		if (playView != null && playView.getFragmentActivity() instanceof WatchesListActivity) {
			((WatchesListActivity) playView.getFragmentActivity()).onLiveMessage(message);
		}
	}

	/**
	 * Returns a CopyOnWriteArrayList so callers can iterate while others modify it. Elements that
	 * parse to null are dropped.
	 */
	public CopyOnWriteArrayList<MemberBean> parseMemberList(JSONArray array) {
		try {
			int length = array.length();
			CopyOnWriteArrayList<MemberBean> list = new CopyOnWriteArrayList<>();
			for (int i = 0; i < length; i++) {
				// optJSONObject returns null for an element that is not an object. The toString
				// call then throws, and the whole result becomes null.
				MemberBean bean = JSONUtils.fromJson(MemberBean.class, array.optJSONObject(i).toString());
				if (bean != null) {
					list.add(bean);
				}
			}
			return list;
		} catch (Exception e) {
			LogManager.getInstance().error("LiveBase", e);
			return null;
		}
	}

	public void setBottomActionEnabled(boolean enabled) {
		if(bottomActionManager != null){
			bottomActionManager.setActionEnabled(enabled);
		}
	}

	/**
	 * The action is always forwarded first. A world red packet present in json decides
	 * has_redpacket; otherwise the check runs with 0.
	 */
	public void handleRedPacketData(String action, JSONObject json) {
		if (redPacketGroup != null) {
			redPacketGroup.updateAction(action);
		}
		if (json != null && json.has("world_redpacket")) {
			try {
				String jsonStr = json.optString("world_redpacket");
				GetPocketWorldRedPKGBean bean = JSONUtils.fromJson(GetPocketWorldRedPKGBean.class, jsonStr);
				redPacketGroup.setWorldRedPacket(bean);
				if (bean != null) {
					if (liveFeed != null && redPacketGroup != null) {
						redPacketGroup.checkRedPacket(bean.has_redpacket, action, liveFeed.relateid);
					}
				}
			} catch (Exception e) {
				LogUtils.error(e);
			}
		} else {
			// The fallback check runs only when the feed has a non-empty relateid.
			if (liveFeed != null && !TextUtils.isEmpty(liveFeed.relateid)) {
				if (redPacketGroup != null) {
					redPacketGroup.checkRedPacket(0, action, liveFeed.relateid);
				}
			}
		}
	}

	/**
	 * Teardown for the current room. The order matters: subscriptControl.release(roomId) must run
	 * before roomId is set to null below.
	 */
	public void releaseRoom() {
		LivingLog.debug("LiveBase", "releaseRoom - " + getClass().getSimpleName());
		if (handler != null) {
			handler.removeMessages(102367);
		}
		// Unregisters only when registered, so releaseRoom() can be called more than once.
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
		// Switches back to layout mode 0 and restores hidden views before the components that own
		// those views are released.
		switchLayoutMode(0);
		restoreHiddenViews();
		if (buffGiftManager != null) {
			buffGiftManager.release();
		}
		if (coverImage != null) {
			coverImage.removeCallbacks(hideCoverRunnable);
		}
		if(liveState != null) {
			liveState.releaseRoom();
		}
		if (this.snaper != null) {
			this.snaper.release();
		}
		if (recorderGroup != null) {
			recorderGroup.release();
		}
		if (this.chipGiftContainer != null) {
			this.chipGiftContainer.release();
		}
		if (this.hostFocusView != null) {
			this.hostFocusView.release();
			this.hostFocusView.setVisibility(View.INVISIBLE);
		}
		// The user list is cleared only when liveState exists.
		if (this.userListAdapter != null && liveState != null) {
			this.userListAdapter.clear();
		}
		if (popularityAnimView != null) {
			popularityAnimView.setVisibility(View.INVISIBLE);
			popularityAnimView.clear();
		}
		if (this.flyManager != null) {
			this.flyManager.clear();
		}
		if (this.giftGroup != null) {
			this.giftGroup.release();
			this.giftGroup.reset();
		}
		if (this.tuhaoEnterView != null) {
			this.tuhaoEnterView.clear();
		}
		if (playView.noticeProvider != null) {
			playView.noticeProvider.clear();
		}
		if (voteSurface != null) {
			voteSurface.release();
			voteSurface.setVisibility(View.GONE);
		}
		if (playView.upvoteOtherSurface != null) {
			playView.upvoteOtherSurface.clear();
		}
		if (h5WatchGroup != null) {
			h5WatchGroup.release();
		}
		if (redPacketGroup != null) {
			redPacketGroup.release();
		}
		if (subscriptControl != null) {
			subscriptControl.release(roomId);
		}
		if (titleText != null) {
			titleText.setVisibility(View.GONE);
		}
		if (guessDialog != null) {
			guessDialog.dismiss();
		}
		if (giftView != null) {
			giftView.release();
		}
		if (profileGroup != null) {
			profileGroup.release();
		}
		if (guardManager != null) {
			guardManager.release();
		}
		if (bottomActionManager != null) {
			bottomActionManager.release();
			bottomActionManager.setShowing(false);
		}
		if (externalGiftManager != null) {
			externalGiftManager.release();
		}
		if (addTagDialog != null && addTagDialog.isShowing()) {
			addTagDialog.dismiss();
		}
		// The log after this line records the null value. The trace attaches a throwable so the
		// call site that cleared the anchor can be found.
		anchorBean = null;
		LogManagerLite.getInstance().info("LiveBase", "releaseRoom mAuthorBean = " + anchorBean);
		LivingLog.trace("LiveBase", "mAuthorBean = null", new Exception("applyJoinLog"));

		liveFeed = null;
		roomId = null;
		ScreenShotListenManager.getInstance().stopListen();
		guessDialog = null;
		handler.removeMessages(102366);
		if (hotWordView != null) {
			hotWordView.release();
		}
		if (hotWordGuessManager != null) {
			hotWordGuessManager.release();
		}
	}

	/**
	 * Counts the share click; landscape watching also logs its own event.
	 */
	@Override
	public void onShareClick() {
		EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "live_play_user");
		if (liveState.watchLand) {
			EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_share");
		}

		// consumeShare() returning true means the red-packet flow took over the share. When
		// redPacketGroup is null, no share is started at all.
		if (redPacketGroup != null && !redPacketGroup.consumeShare()) {
			String uid = "";
			// Falls back to an empty uid when the feed or its author is missing.
			if (liveFeed != null && liveFeed.author != null && liveFeed.author.uid != null) {
				uid = liveFeed.author.uid;
			}
			playView.shareAfterProtection(false, roomId, uid);
		}
	}

	/**
	 * Null when no multi-PK group exists yet.
	 */
	protected QHLiveCloudHostInEngine getCloudHostEngine() {
		if (multiPkGroup == null) {
			return null;
		}
		return multiPkGroup.getHostInEngine();
	}

	/**
	 * Rebinds this instance's listeners onto the shared views and managers so their callbacks
	 * reach this layout. Every target is null-checked except where noted.
	 */
	public void resetListeners() {
		LivingLog.info("LiveBase", "reset");
		if (hostFocusView != null) {
			hostFocusView.setOnHostFocusClickListener(hostFocusClickListener);
			hostFocusView.refresh();
		}
		if (bottomActionManager != null) {
			bottomActionManager.setBottomAction(this);
			bottomActionManager.setWatchMoreClickListener(watchMoreClickListener);
		}

		if (chatManager != null) {
			chatManager.setOnItemCommentClickListener(commentClickListener);
			chatManager.setChatBeanListener(chatBeanListener);
		}
		if (popularityAnimView != null) {
			popularityAnimView.setOnClickListener(profileClickListener);
		}
		if(clickableView != null) {
			clickableView.setOnClickListener(focusClickListener);
		}
		if (statusImage != null) {
			statusImage.setOnClickListener(this);
		}
		if (titleText != null) {
			titleText.setOnClickListener(this);
		}

		// Buff, landscape, party, PK and multi-PK rooms hide the title and close the guess dialog.
		// titleText must be non-null whenever one of these holds.
		if (liveState != null && (buffEnabled || liveState.watchLand || isPartyRoom() || liveState.isPK() || liveState.isMultiPk)) {
			titleText.setVisibility(View.INVISIBLE);
			if (guessDialog != null) {
				guessDialog.dismiss();
			}
		}
		if (flyManager != null) {
			flyManager.setActive(false);
			flyManager.setOnFlyItemClickListener(flyItemClickListener);
		}

		if (noticeGroup != null) {
			noticeGroup.setNoticeGroupListener(noticeGroupListener);
		}

		if (editInputView != null) {
			editInputView.setInvisibleCallBack(invisibleCallBack);
		}

		if (tuhaoEnterView != null) {
			tuhaoEnterView.setTuhaoEnterClickListener(tuhaoEnterClickListener);
			tuhaoEnterView.setTargetSurface(playView.getCaptureSurface());
		}

		if (buffGiftManager != null) {
			buffGiftManager.setBuffGiftListener(buffGiftListener);
		}
		if (snaper != null) {
			snaper.setInvisibleCallBack(invisibleCallBack);
			snaper.setSnaperListener(snaperListener);
		}
		if (recorderGroup != null) {
			recorderGroup.setInvisibleCallBack(invisibleCallBack);
			recorderGroup.setRecorderGroupListener(recorderGroupListener);
		}
		if (h5WatchGroup != null) {
			h5WatchGroup.setH5StatusListener(h5StatusListener);
			h5WatchGroup.setH5WatchGroupListener(h5WatchGroupListener);
		}
		if (shareGroup != null) {
			shareGroup.setShareGroupListener(shareGroupListener);
			shareGroup.setInvisibleCallBack(invisibleCallBack);
		}
		if (redPacketGroup != null) {
			redPacketGroup.setRedPacketListener(redPacketListener);
		}
		if (playView != null) {
			playView.setOnClickListener(clickListener);
			playView.setNobleCallback(invisibleCallBack);
		}
		if (giftView != null) {
			giftView.setGiftCallBack(giftCallBack);
			giftView.setBackpackUseListener(backpackListener);
			giftView.setInvisibleCallBack(invisibleCallBack);
		}
		if (userListAdapter != null) {
			userListAdapter.setItemClickListener(tagClickListener);
		}
		// subscriptControl gets the state listener only when a guardManager exists.
		if (guardManager != null) {
			guardManager.prepare();
			subscriptControl.setLiveStateListener(stateListener);
		}
		if (bottomActionManager != null) {
			bottomActionManager.setLiveStateListener(stateListener);
		}
		if (noticeGroup != null && liveState != null) {
			noticeGroup.setWatchLand(liveState.watchLand);
		}
		if (chipGiftContainer != null) {
			// Chip gift animation is allowed when there is no liveState, or when neither buff nor
			// recording is active.
			chipGiftContainer.setPermissionListener(new ChipGiftAnimationContainer.ChipGiftPermissionListener() {
				@Override
				public boolean hasPermission() {
					return liveState == null || (!buffEnabled && !liveState.recordState);
				}
			});
		}
		if (playView != null) {
			playView.releaseAudio();
		}
		if (guardManager != null) {
			guardManager.refreshPendant();
		}
		if (giftGroup != null) {
			giftGroup.setBroadAnimAware(broadAnimAware);
		}
	}
}
