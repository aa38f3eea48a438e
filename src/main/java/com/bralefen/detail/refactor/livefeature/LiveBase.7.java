package com.bralefen.detail.refactor.livefeature;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatLiveAnnouncement;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.refactor.ModeListener;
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
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.gift.notice.NoticeProvider;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.guard.GuardManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.live.audio.AudioLiveStateGetter;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.view.CustomChat369Manager;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.lazyholder.LazySimuViewHolder;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.PlayView;
import com.prinono.zego.SyncValue;
import com.prinono.zego.WatchSubscriptControl;
import com.prinono.zego.bean.H5WanBean;
import com.prinono.zego.bean.RoomH5Bean;
import com.prinono.zego.widgets.PopularityAnimView;

/**
 * Abstract base for watch-room screens. It owns the shared overlay views and managers, and it
 * routes chat, sync and gift events to them.
 */
public abstract class LiveBase implements View.OnClickListener, IPlayBottomAction, WatchMoreDialogListener, ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler {
	protected AuchorBean anchorBean;
	protected String roomId;
    protected PlayUIHideControl playUiHideControl;//直播间UI控制管理类，一些UI渲染、展示逻辑都在这里
    public OutlayHotWordView hotWordView;//切屏发言提醒
    protected GuardManager guardManager;
    protected VoteSurface voteSurface;
	protected LiveStateBean liveState;
	protected HostFocusView hostFocusView;//关注主播按钮
	protected GradualLayout gradualLayout;
    protected WatchNoticeGroup noticeGroup;//公告
    protected TextView titleText;//直播间标题
    protected HorizontalUserListRecyclerView userListView;//观众列表
    protected UserListAdapter userListAdapter;//观众列表adapter
    protected PopularityAnimView popularityAnimView;//人气值
    protected GiftGroup giftGroup;
    protected WatchSubscriptControl subscriptControl;
    private String cachedTag;
    protected ChatManager chatManager;
    protected RecorderGroup recorderGroup;
	protected CustomChat369Manager chat369Manager;
    protected PlayStickerManager stickerManager;
    protected RedPacketGroup redPacketGroup;
    protected void showAnnouncement(LiveAnnouncement liveAnnouncement) {
        if (playView != null) {
            if (playView.noticeGroup != null) {
                playView.noticeGroup.showAnnouncement(liveAnnouncement);
            }
        }
    }

    public void refreshUserList() {
        boolean scrollToTop = false;
        // When the adapter, state or list is missing, the list is not refreshed. scrollToTop then
        // stays false, so the view still jumps to the first item.
        if (userListAdapter != null && liveState != null && liveState.mUserList != null) {
            scrollToTop = userListAdapter.isUserScrolled();
            userListAdapter.setData(liveState.mUserList, liveState.mNamingList);
        }
        // If the user has scrolled the list, the jump back to the first item is skipped. Otherwise
        // it runs 500 ms later, after the new data is laid out.
        if (!scrollToTop) {
            if (userListView != null) {
                userListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userListView.scrollToPosition(0);
                    }
                }, 500);
            }
        }
    }

    protected void handleAnnouncementChat(BaseChat baseChat) {
        if (baseChat instanceof ChatLiveAnnouncement) {
            ChatLiveAnnouncement chat = (ChatLiveAnnouncement) baseChat;
            noticeGroup.onAnnouncementChat(chat);
            // Only update-type announcements with a non-empty notice are also echoed into chat.
            // Every announcement still reaches the notice group.
            if (chat.liveAnnouncement.type == LiveAnnouncement.TYPE_UPDATE && !TextUtils.isEmpty(chat.liveAnnouncement.notice)) {
                sendChatText(chat);
            }
        }
    }

    @Override
    public void onGiftButtonClick(String from) {
        EventAgentWrapper.onEvent(playView.getFragmentActivity(), "audience_gift_btn_click");
        onTitleUpdated(from);
    }

    public void revertLive() {
        LivingLog.logDebug("LiveBase", "revert - " + this.getClass().getSimpleName());
        if (snaper != null) {
            snaper.reset();
        }
        if (recorderGroup != null) {
            recorderGroup.reset();
        }
        if (lazyViewHolder != null) {
            lazyViewHolder.reset();
        }
        if (playView != null && playView.getFragmentActivity() instanceof FragmentActivity) {
            FansGroupDialogFragment.closeDialog(playView.getFragmentActivity());
        }
        if(giftGroup != null){
            giftGroup.setCallback(null);
        }
        boolean autoPlay = liveState != null && liveState.watchLand;
        // The guess dialog is closed when the handler has no pending message with what 100, or
        // when liveState.watchLand is set. While such a message is queued in portrait, the dialog
        // stays open.
        if(guessDialog!=null && (!handler.hasMessages(100)||autoPlay))
            guessDialog.dismiss();
    }

    protected WatchSnaper snaper;
    protected LazySimuViewHolder lazyViewHolder;

	@Override
	public void sendMessage(String msg) {
	    // A private feed with privacy info can be shared only when it is authorized. Public feeds,
	    // and private feeds without privacy info, are always shared.
	    boolean privacyAllow = true;//用户是否有权限查看该直播
        if(liveFeed != null && liveFeed.isPrivacy() && liveFeed.privacy_info != null) {
            privacyAllow = liveFeed.privacy_info.isAuthorized();
        }
        if(privacyAllow) {
        	// A missing anchor or feed is sent as empty strings, not as null.
        	String auchorUid = anchorBean != null ? anchorBean.getDisplayUidOrUid() : "";
        	String relateId = liveFeed != null ? liveFeed.relateid : "";
			String auchorVerifyName = anchorBean != null ? anchorBean.getVerifiedName() : "";
            playView.shareWithMenu(msg, relateId, auchorUid, auchorVerifyName);
        }
	}

	@Override
	public void onWatchMoreShow() {
		LivingLog.logInfo(WatchMoreWanView.Companion.getTag(), "\u5f39\u7a97\u5f39\u8d77");
		h5WatchGroup.onWatchMoreShow();
	}

	@Override
	public void dismissMode() {
		if (modeListener != null) {
			modeListener.onModeChanged(false);
		}
	}
    protected boolean uiHidden;
	protected void setUiHidden(boolean hidden) {
        uiHidden = hidden;
        if (hidden) {
            if (playView.scrollController != null) {
                playView.scrollController.setVisible(false);
            }
            if (guardManager != null) {
                guardManager.setVisible(false);
            }
            if (bottomActionManager != null) {
                bottomActionManager.setVisible(false);
            }
            if (gradualLayout != null) {
                gradualLayout.setVisibility(View.INVISIBLE);
            }
            if(hotWordView!=null) {
				hotWordView.hide();
			}
            if (hostFocusView != null) {
                hostFocusView.setVisibility(View.INVISIBLE);
            }
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
            if (userListView != null) {
                userListView.setVisibility(View.GONE);
            }
            if (popularityAnimView != null) {
                popularityAnimView.setVisibility(View.GONE);
            }
            if (tuhaoEnterView != null) {
                tuhaoEnterView.setShowEnabled(false);
            }
            if (voteSurface != null) {
                voteSurface.setVisibility(View.INVISIBLE);
            }
            if (giftGroup != null) {
                giftGroup.setVisible(false);
                // Hiding also closes the gift panel. Showing again makes the group visible but
                // does not reopen the panel.
                giftGroup.hidePanel();
            }
            if(subscriptControl!=null){
                subscriptControl.setVisible(false);
            }
            if(h5WatchGroup!=null){
            	h5WatchGroup.setHidden(true);
            }
            if(flyManager!=null){
                flyManager.setVisible(false);
            }
            if(playView.nativeView!=null) {
				playView.nativeView.setVisibility(View.GONE);
			}

        } else {
            if (!buffEnabled) {
                if (gradualLayout != null) {
                    if(playUiHideControl == null || !playUiHideControl.isGradualHidden()) {
                        gradualLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (guardManager != null) {
                    guardManager.setVisible(true);
                }
                if (titleText != null&&(playUiHideControl==null|| !playUiHideControl.isTitleHidden())) {
                    // The title is also kept hidden in landscape watching, party rooms, PK and
                    // multi-PK.
                    if (liveState == null || !(liveState.watchLand||isPartyRoom()||liveState.isPK()||liveState.isMultiPk))
                    	titleText.setVisibility(View.VISIBLE);
                }
                if (userListView != null) {
                    if(playUiHideControl == null || !playUiHideControl.isUserListHidden()) {
                        userListView.setVisibility(View.VISIBLE);
                    }
                }
                if (popularityAnimView != null) {
                    if(playUiHideControl==null || !playUiHideControl.isPopularityHidden()) {
                        popularityAnimView.setVisibility(View.VISIBLE);
                    }
                }
                if (tuhaoEnterView != null) {
                    tuhaoEnterView.setShowEnabled(true);
                }

                if (voteSurface != null) {
                    if(playUiHideControl == null || !playUiHideControl.isVoteHidden()) {
                        voteSurface.setVisibility(View.VISIBLE);
                    }
                }
                if (giftGroup != null) {
                    if(playUiHideControl == null || !playUiHideControl.isGiftHidden()) {
                        giftGroup.setVisible(true);
                    }
                }
                // The subscript is restored only outside PK.
                if(liveState == null || !liveState.isPK()){
                    boolean pkHidden = playUiHideControl != null && playUiHideControl.isSubscriptHidden();
                    subscriptControl.setVisible(!pkHidden);
                }
            }
            if (playView.scrollController != null) {
                playView.scrollController.setVisible(true);
            }
            if (bottomActionManager != null) {
                bottomActionManager.setVisible(true);
            }
            if (hostFocusView != null) {
                if(playUiHideControl == null || !playUiHideControl.isFocusHidden()) {
                    hostFocusView.setVisibility(View.VISIBLE);
                }
            }
            if (h5WatchGroup != null) {
                h5WatchGroup.setHidden(buffEnabled);
            }
            if(flyManager!=null){
                flyManager.setVisible(!buffEnabled);
            }
            if(playView.nativeView != null){
                playView.nativeView.setVisibility(View.VISIBLE);
            }
        }

		// These listeners are told about the change in both directions, after the views above are
		// updated.
		if(redPacketGroup!=null) {
			redPacketGroup.onUiHiddenChanged(hidden);
		}
		if (bottomActionManager != null) {
			bottomActionManager.onUiHiddenChanged(hidden);
		}
		if(stickerManager!=null) {
			stickerManager.onUiHiddenChanged(hidden);
		}
    }
    protected PlayBottomActionManager bottomActionManager;
    protected LiveFeed liveFeed;

	/**
	 * Updates the guard's fight state for every type. Type 0 starts the countdown only for the
	 * user who sent the gift. Type 1 clears PK progress, shows the guard, and shows the result
	 * message only to the sender. Type 2 redraws the guard from prePlugin, if there is one.
	 * Nothing happens without a guard manager and an anchor.
	 */
	protected void handleVirtualFightGift(ChatGift chat,int type,boolean winner) {
        if(guardManager != null && anchorBean != null) {
            guardManager.updateFightState(type,winner);
            if(type == 0) {
                // The sender is matched against both the real user id and the display id. A match
                // on either one counts.
                if(TextUtils.equals(chat.mGiftBean.relativeInfo.virtualFight.plugin.senderUid, UserUtilsLite.getUserId())
				|| TextUtils.equals(chat.mGiftBean.relativeInfo.virtualFight.plugin.senderUid, UserUtilsLite.getDisplayUserId())) {
                    guardManager.startCountdown(chat.mGiftBean.relativeInfo.virtualFight.duration);
                }
            } else if(type == 1){
				updatePkProgress(null);
				// The guard uses landscape layout only in LiveLandVideoLand. Every other subclass
				// uses portrait.
				if (this instanceof LiveLandVideoLand) {
					guardManager.setPortrait(false);
				} else {
					guardManager.setPortrait(true);
				}
				guardManager.showGuard(false, chat.mGiftBean.relativeInfo.virtualFight.plugin, anchorBean.getUid(),true,guardClickListener);
                if(TextUtils.equals(chat.mGiftBean.relativeInfo.virtualFight.plugin.senderUid, UserUtilsLite.getUserId()) ||
                        TextUtils.equals(chat.mGiftBean.relativeInfo.virtualFight.plugin.senderUid, UserUtilsLite.getDisplayUserId())) {
                    guardManager.showResult(chat.mGiftBean.relativeInfo.virtualFight.resultMsg);
                }
            } else if(type == 2) {
                if(chat.mGiftBean.relativeInfo.virtualFight.prePlugin != null) {
                    if (this instanceof LiveLandVideoLand) {
                        guardManager.setPortrait(false);
                    } else {
                        guardManager.setPortrait(true);
                    }
                    guardManager.showGuard(false, chat.mGiftBean.relativeInfo.virtualFight.prePlugin, anchorBean.getUid(),false,guardClickListener);
                }
            }
        }
    }

	protected void forwardChatToH5(BaseChat chat){
        if(h5WatchGroup!=null) {
            h5WatchGroup.onChat(chat);
        }
    }

	public void resetPlayState() {
        if (playView != null) {
            playView.resetScrollState();
        }
        // Bottom actions are made visible here whatever the current uiHidden value is.
        if (bottomActionManager != null) {
            bottomActionManager.setVisible(true);
        }
		if(giftGroup != null){
			giftGroup.reset();
		}
	}

	/**
	 * Mic status is forwarded to both gifts and chat, so the two stay in step.
	 */
	public void applyInteractionState(boolean micStatus) {
		if (giftGroup != null) {
			giftGroup.setMicStatus(micStatus);
		}
		if (chatManager != null) {
			chatManager.setMicStatus(micStatus);
		}
	}
	protected boolean buffEnabled;
	protected PlayView playView;
	private ModeListener modeListener;
	/**
	 * message handler
	 */
	private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    protected WatchProfileGroup profileGroup;
	public void setProfileUid(String uid) {
		// The uid is cached even when the profile group does not exist yet.
		cachedTag = uid;
		if (profileGroup != null) {
			profileGroup.setUid(uid);
		}
	}

	/**
	 * Only sync values tagged for the current roomId are applied. room_h5 is passed on as parsed,
	 * with no null check. h5_wan is passed on only when it parses to a non-null bean.
	 */
	protected void handleSyncData(MultiSyncData data){
		if(h5WatchGroup!=null) {
			SyncValue roomH5SyncValue = data.get("room_h5");
			if (roomH5SyncValue != null && roomH5SyncValue.matchesRoom(roomId)) {
				RoomH5Bean roomH5Bean = roomH5SyncValue.getValue(RoomH5Bean.class);
				h5WatchGroup.updateRoomH5(roomH5Bean);
			}
			SyncValue h5WanSyncValue = data.get("h5_wan");
			if (h5WanSyncValue != null && h5WanSyncValue.matchesRoom(roomId)) {
				H5WanBean h5WanBean = h5WanSyncValue.getValue(H5WanBean.class);
				if (h5WanBean != null) {
					h5WatchGroup.updateH5Wan(h5WanBean);
				}
			}
		}
	}

	private int bottomOffset;
	/**
	 * Applies layout mode 0 or 1 at most once per change. bottomOffset holds the last mode applied
	 * and starts at 0, so a first call with 0 does nothing. Any other mode value is ignored. If a
	 * required view is missing, nothing moves and bottomOffset keeps its old value, so the same
	 * mode can be retried later.
	 */
	public void switchLayoutMode(int mode) {
        try {
            if (mode != bottomOffset) {
                if (playView != null&&playView.rightLayout!=null
                        && playView.renderView!=null
                        && playView.renderViewSecond!=null
                        && playView.linearLayout!=null
                        && playView.leftLayout !=null){
                    // The target layout is filled only after the other layout is cleared. Each
                    // view can have only one parent, and the clear is what detaches the three
                    // views before they are re-added.
                    if (mode == 0){
                        playView.leftLayout.removeAllViews();
                        // The second argument is the child index, not a size. MATCH_PARENT is -1,
                        // which addView treats as "append at the end". Add order sets the
                        // stacking: renderViewSecond is at the bottom, linearLayout is in the
                        // middle, and renderView is drawn on top.
                        playView.rightLayout.addView(playView.renderViewSecond, ViewGroup.LayoutParams.MATCH_PARENT,
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        playView.rightLayout.addView(playView.linearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        playView.rightLayout.addView(playView.renderView, ViewGroup.LayoutParams.MATCH_PARENT,
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        bottomOffset = mode;
                    } else if (mode == 1) {
                        playView.rightLayout.removeAllViews();
                        playView.leftLayout.addView(playView.renderViewSecond, ViewGroup.LayoutParams.MATCH_PARENT,
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        playView.leftLayout.addView(playView.linearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        playView.leftLayout.addView(playView.renderView, ViewGroup.LayoutParams.MATCH_PARENT,
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        bottomOffset = mode;
                    }
                }
            }
        } catch (Exception e) {
            LogManager.getInstance().i("cxy_20240321", Log.getStackTraceString(e));
        }
	}
	protected TuhaoEnterView tuhaoEnterView;
	protected H5WatchGroup h5WatchGroup;
	protected FlyManager flyManager;
	protected BuffGiftManager buffGiftManager;
	protected HotWordGuessManager hotWordGuessManager;
	LiveGusseDialog guessDialog;

	@Override
    public void onInputAction() {
        // The recorder opens only when it is available and no audio live session is active. Any
        // open popup is dismissed first so it does not overlap the recorder.
        if (playView.isRecorderActive()) {
            if (playView.popupManager != null) {
                playView.popupManager.dismiss();
            }
            if (!AudioLiveStateGetter.getInstance().isActive()){
                playView.recorderGroup.open();
            }else{
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.audio_live_recorder_conflict));
            }
        }else{
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.recorder_not_available));
        }
    }

	protected void handleWorldRedPacket(WorldRedPacketItemBean packetItem){
		playView.noticeProvider.add(NoticeProvider.createWorldRedPacketNotice(packetItem));
		LogManager.getInstance().d("notice,play handle worldpacket");
	}

	protected void enableScroll(){
		if (playView.scrollController != null) {
			playView.scrollController.setEnabled(true);
		}
	}
}
