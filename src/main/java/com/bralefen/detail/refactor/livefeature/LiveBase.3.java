package com.bralefen.detail.refactor.livefeature;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.gift.OnGiftCallBack;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.giftnew.manager.center.backpack.BackpackView;
import com.bralefen.guard.GuardManager;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.lashou.bean.LashouPushActivityBean;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.view.CustomChat369Manager;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.main.message.chatlist.MessageUnReadNumBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.bean.MemberBean;
import com.bralefen.pk.bean.MultiLinkBean;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.push.bean.PushVirtualReceiveNotify;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayView;
import com.prinono.zego.WatchSubscriptControl;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.prinono.zego.widgets.PopularityAnimView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract base for a watched live room. It holds the shared views and managers, and its inner
 * listeners route gift-panel, backpack, noble-invisibility, profile, focus and live-state events
 * to them. Most fields may be null, so most handlers check before use.
 */
public abstract class LiveBase implements View.OnClickListener, IPlayBottomAction, WatchMoreDialogListener, ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler {
    protected WatchShareGroup watchShareGroup;
    protected WatchSnaper watchSnaper;
    protected FlyManager flyManager;
    protected GiftGroup giftGroup;
    protected LiveStateBean stateBean;
    protected String liveId;
    protected LiveFeed liveFeed;
    protected AuchorBean auchorBean;
    private String extraText;
    protected boolean clearScreen;
    protected boolean featureEnabled;
    protected GuardManager guardManager;
    protected RedPacketGroup redPacketGroup;
    protected ChipGiftAnimationContainer chipGiftContainer;
    private AddTagDialog addTagDialog;
    protected MultiPkGroup multiPkGroup;
    protected PlayUIHideControl uiHideControl;
    LiveGusseDialog guessDialog;
    protected PlayView playView;
    protected HostFocusView hostFocusView;
    protected ChatManager chatManager;
    protected CustomChat369Manager customChatManager;
    public RelativeLayout rootLayout;
    protected GradualLayout gradualLayout;
    public OutlayHotWordView outlayHotWordView;
    protected HotWordGuessManager hotWordGuessManager;
    protected GiftView giftView;
    protected EditInputView editInputView;
    protected PlayBottomActionManager bottomActionManager;
    protected H5SyncPullObserver h5SyncPullObserver;
    protected FastGiftManager fastGiftManager;
    protected ExternalGiftSequenceManager externalGiftSequenceManager;
    protected ImageView iconView;
    protected TextView textView;
    protected HorizontalUserListRecyclerView userListView;
    protected UserListAdapter userListAdapter;
    protected PopularityAnimView popularityAnimView;
    protected WatchSubscriptControl subscriptControl;
    protected WatchProfileGroup profileGroup;
    protected H5WatchGroup h5WatchGroup;
    protected PlayStickerManager stickerManager;
    /**
     * The handler is bound to the main looper, so its messages are handled on the main thread.
     */
    private WeakHandler weakHandler = new WeakHandler(this, Looper.getMainLooper());
    private volatile boolean syncFlag = false;
    protected boolean activeFlag = false;
    private String savedText = "";
    private String pendingText = "";

    /**
     * Gift panel callbacks. Panel open and close toggle swipe and rotation, a sent gift may show
     * an effect-queue wait tip, and profile taps enter the member's room when one is known.
     */
    private OnGiftCallBack giftCallBack = new OnGiftCallBack() {
        @Override
        public void noEnoughSunBalance() {

        }

        @Override
        public void dismiss() {
            // This undoes what show() set up, then leaves the room flow and tells the H5 group.
            LiveBase.this.playView.setSwipeEnabled(true);
            LiveBase.this.playView.handleRotateExit(LiveBase.this.stateBean.videoLand);
            LiveBase.this.onLeaveRoom();
            if (LiveBase.this.h5WatchGroup != null) {
                LiveBase.this.h5WatchGroup.onGiftViewDismiss();
            }
        }

        // Opening the panel disables swipe and rotates for landscape video. dismiss() reverses
        // both, so the two must stay paired.
        @Override
        public void show() {
            if (LiveBase.this.playView.liveStateListener != null) {
                LiveBase.this.playView.liveStateListener.onGiftPanelShowing(false);
            }
            LiveBase.this.playView.setSwipeEnabled(false);
            LiveBase.this.playView.onRotateLandscape(LiveBase.this.stateBean.videoLand);
        }

        @Override
        public void onGiftSelected(GiftModel model) {
        }

        @Override
        public void sendGiftSuccess(ChatGift giftBean, GiftModel giftItem) {
            // All four objects must be non-null. If any is missing, nothing is reported at all.
            if (giftBean != null && giftItem != null && giftBean.mAuthorBean != null && giftBean.mReceiver != null) {
                // The gift group is ensured first and checked afterwards, because it can still be
                // null here. In that case the tip is skipped but the gift is still reported.
                LiveBase.this.playView.ensureGiftGroup();
                if (giftGroup != null) {
                    // A missing feed counts as a non-FaceU room.
                    boolean isFaceU = LiveBase.this.liveFeed == null ? false : LiveBase.this.liveFeed.isFaceU();
                    // An effect gift gets the wait tip unless both the room and the gift are
                    // FaceU. A non-effect gift never gets it.
                    if (giftItem.isEffectGift() && (!isFaceU || !giftItem.isFaceU())) {
                        int u = giftGroup.getEffectQueueSize();
                        // The tip appears only when the effect queue is non-empty and already
                        // holds an entry for this receiver from the current user.
                        if (u > 0 && giftGroup.isInEffectQueue(giftBean.mReceiver.getUid(), UserUtilsLite.getUserId(), false)) {
                            // estimated wait before this effect plays
                            u = u * 15 + 10;
                            // Below 60 the value is shown with the short unit. Otherwise it is
                            // divided by 60 with integer division, so both 70 and 119 show as 1
                            // with the long unit.
                            String msg = u < 60 ? u + StringUtils.getString(R.string.effect_wait_short_unit) : u / 60 + StringUtils.getString(R.string.effect_wait_long_unit);
                            msg = StringUtils.formatString(R.string.effect_wait_tip, msg);
                            ToastUtils.showToast(LiveBase.this.playView.getFragmentActivity(), msg);
                        }
                    }
                }
                LiveBase.this.playView.reportGiftSent(giftBean, giftItem, LiveBase.this.liveFeed);
            }
        }

        @Override
        public void onClickBattleGift(GiftModel bean, int position) {
            // When the user is not logged in, login opens and the click is dropped.
            if (!UserUtilsLite.isLogin()) {
                LiveBase.this.playView.openLogin();
            } else if (bean != null) {
                LivingLog.log("LiveBase", "onClickBattleGift = " + bean.giftname + " - " + bean.position);
                // Battle gifts and occupy gifts take different calls. An occupy gift also needs an
                // anchor, and other gift kinds do nothing.
                if (LiveBase.this.guardManager != null) {
                    if (bean.isBattleGift()) {
                        LiveBase.this.guardManager.sendBattleGift(false, null, bean.position, bean.giftid, bean.giftname, LiveBase.this.playView.getLiveRoomEventData(), position);
                    } else if (bean.isOccupyGift()) {
                        if (LiveBase.this.auchorBean != null) {
                            LiveBase.this.guardManager.sendOccupyGift(UserUtilsLite.getUserId(), LiveBase.this.liveId, LiveBase.this.auchorBean.uid);
                        }
                    }
                }
            }
        }

        @Override
        public boolean isClearScreen() {
            return LiveBase.this.clearScreen;
        }

        @Override
        public void sendGiftAnimation(GiftModel giftItem, View imageView) {
            // voteSurface is read only after showVoteSurface(), and it is still null-checked.
            LiveBase.this.playView.showVoteSurface();
            VoteSurface surface = LiveBase.this.playView.voteSurface;
            if (surface != null) {
                surface.playGiftAnimation(giftItem.icon, imageView);
            }
        }

        @Override
        public void follow(String roomId, String ownerId) {
            // A follow request is sent only when logged in; otherwise login opens.
            if (UserUtilsLite.isLogin()) {
                UserNetHelper.follow(roomId, ownerId);
            } else {
                LiveBase.this.playView.openLogin();
            }
        }

        @Override
        public void showNewTips(boolean has) {
            // Buff state is refreshed together with the tips, but only when stateBean exists.
            if (LiveBase.this.bottomActionManager != null) {
                LiveBase.this.bottomActionManager.showNewTips(has);
                if (LiveBase.this.stateBean != null) {
                    LivingLog.log("GiftListBean", "showNewTips----mStateBean.isShowBuff()==" + LiveBase.this.stateBean.isShowBuff());
                    LiveBase.this.bottomActionManager.updateBuffState(LiveBase.this.stateBean.isPK(), LiveBase.this.stateBean.isShowBuff());
                }
            }
        }

        @Override
        public void showProfile(ShowProfileBean showProfileBean) {
            // Profiles of type 1, or without an anchor, are ignored.
            if (showProfileBean != null && showProfileBean.auchorBean != null && showProfileBean.type != 1) {
                // This stays empty when no link session or member list exists, when no member
                // matches, or when the matching member's live_id is "0".
                String live_id = "";
                if (multiPkGroup != null) {
                    if (multiPkGroup.getLinkController() != null) {
                        if (multiPkGroup.getLinkController().getHelper() != null) {
                            if (multiPkGroup.getLinkController().getHelper().getSession() != null) {
                                if (multiPkGroup.getLinkController().getHelper().getSession().getLinkInfo() != null) {
                                    if (multiPkGroup.getLinkController().getHelper().getSession().getLinkInfo().members != null) {
                                        List<MemberBean> array = multiPkGroup.getLinkController().getHelper().getSession().getLinkInfo().members;
                                        for (int i = 0, len = array.size(); i < len; i++) {
                                            MemberBean m = array.get(i);
                                            // The first member with this uid decides. The loop
                                            // stops there whether or not its live_id is used.
                                            if (m.uid.equals(showProfileBean.auchorBean.uid)) {
                                                // "0" means the member has no live room
                                                if (!TextUtils.equals(m.live_id, "0")) {
                                                    live_id = m.live_id;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                LiveBase.this.sendEnterRoom(showProfileBean.auchorBean, showProfileBean.showAddTagBtn, live_id);
            }
        }
    };

    /**
     * Listener for the backpack panel. Closing it hides the gift panel, and using an item plays
     * its icon animation.
     */
    private BackpackView.BackpackUseListener backpackUseListener = new BackpackView.BackpackUseListener() {
        @Override
        public void dismiss() {
            if (LiveBase.this.giftView != null) {
                LiveBase.this.giftView.showPanel(false);
            }
        }

        @Override
        public void onBackpackUse(BackpackItem backpackBean, View imageView) {
            // The animation needs both the source view and the item.
            if (imageView != null) {
                if (backpackBean != null) {
                    LiveBase.this.playView.showVoteSurface();
                    VoteSurface surface = LiveBase.this.playView.voteSurface;
                    if (surface != null) {
                        surface.playBackpackAnimation(backpackBean.icon, imageView);
                    }
                }
            }
        }
    };


    /**
     * Forwards noble-invisibility changes to checkNobleInvisible().
     */
    private NobleInvisibleHelper.InvisibleCallBack callBack = new NobleInvisibleHelper.InvisibleCallBack() {
        @Override
        public void onInvisible() {
            LiveBase.this.checkNobleInvisible();
        }
    };


    public View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LiveBase.this.profileGroup != null) {
                // Both popularity values stay 0 when no popularity view exists.
                long totalPop = 0;
                long popSpeed = 0;
                if (LiveBase.this.popularityAnimView != null) {
                    totalPop = LiveBase.this.popularityAnimView.getCurrentHeat();
                    popSpeed = LiveBase.this.popularityAnimView.getPopularitySpeed();
                }
                // stateBean is not null-checked here, so it must be set before a profile click.
                LiveBase.this.profileGroup.showProfileDialog(LiveBase.this.stateBean.watchLand, LiveBase.this.stateBean.maiXuListCap, LiveBase.this.stateBean.isPRoom, totalPop, popSpeed);
            }
        }
    };

    private View.OnClickListener focusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LiveBase.this.playView != null) {
                // The uid is sent as an empty string when the feed or its author uid is missing.
                String auid = "";
                if (LiveBase.this.liveFeed != null && LiveBase.this.liveFeed.author != null && LiveBase.this.liveFeed.author.uid != null) {
                    auid = LiveBase.this.liveFeed.author.uid;
                }
                LiveBase.this.playView.onFocusClick(LiveBase.this.liveId, auid);
            }
        }
    };

    /**
     * Receives live-state changes from LiveStateBean and applies them to the bottom bar, gift
     * view, multi-PK group and H5 group.
     */
    private LiveStateBean.OnLiveDataChangeListener liveDataChangeListener = new LiveStateBean.OnLiveDataChangeListener() {

        // When nothing is unread, the dot is not hidden here. Instead playView is asked to refresh
        // the unread state.
        private void applyUnreadState(boolean hasUnread) {
            if (hasUnread) {
                if (LiveBase.this.bottomActionManager != null) {
                    LiveBase.this.bottomActionManager.showUnreadDot(true);
                }
            } else if (LiveBase.this.playView != null) {
                LiveBase.this.playView.refreshUnreadState();
            }
        }

        private void postUnreadState(final boolean hasUnread) {
            // The result is applied through ThreadUtils.runOnMain, so this can be called from any
            // thread.
            ThreadUtils.runOnMain(() -> applyUnreadState(hasUnread));
        }

        @Override
        public void onGiftListRefresh() {
            if (LiveBase.this.giftView != null) {
                LiveBase.this.giftView.refreshGiftList();
            }
        }

        @Override
        public void onAnchorChanged() {
            // Without an anchor, playView is not told about the change.
            if (LiveBase.this.auchorBean == null) {
                return;
            }
            LiveBase.this.playView.onUserChanged(LiveBase.this.auchorBean.getUid());
        }

        @Override
        public void onH5GiftPlatform(int type, JSONObject capability, JSONArray members, String groupId) {
            if (LiveBase.this.giftView != null) {
                // The platform is read from stateBean, not from the type argument.
                LiveBase.this.giftView.setGiftPlatform(LiveBase.this.stateBean.getGiftPlatform());
                LiveBase.this.giftView.setGroupId(groupId);
                if (LiveBase.this.multiPkGroup != null) {
                    // A non-empty array replaces the H5 link bean only if parsing yields at least
                    // one member; otherwise the previous bean stays. A null or empty array clears
                    // it.
                    if (members != null && members.length() > 0) {
                        CopyOnWriteArrayList<MemberBean> ms = LiveBase.this.parseMembers(members);
                        if (ms != null && ms.size() > 0) {
                            MultiLinkBean linkBean = new MultiLinkBean();
                            // A link built from H5 data has no link room id.
                            linkBean.link_room_id = "";
                            linkBean.members = ms;
                            LiveBase.this.multiPkGroup.setH5LinkBean(linkBean);
                        }
                    } else {
                        LiveBase.this.multiPkGroup.setH5LinkBean(null);
                    }
                }
                // The author list is rebuilt only while the gift panel is visible.
                if (LiveBase.this.giftView.isShown()) {
                    if (LiveBase.this.multiPkGroup != null) {
                        List<MemberBean> ms = null;
                        boolean isMultiPk = false;
                        if (LiveBase.this.multiPkGroup.getMultiLinkBean() != null) {
                            ms = LiveBase.this.multiPkGroup.getMultiLinkBean().members;
                        }
                        // A PK link bean that has users overrides the multi-link member list.
                        // isMultiPk records which list was chosen.
                        if (LiveBase.this.multiPkGroup.getPkLinkBean() != null && LiveBase.this.multiPkGroup.getPkLinkBean().hasUser()) {
                            ms = LiveBase.this.multiPkGroup.getPkLinkBean().members;
                            isMultiPk = true;
                        }
                        if (ms != null) {
                            ArrayList<AuchorBean> authors = new ArrayList<>();
                            ArrayList<MultipkGiftAuthorViewManager.PKMember> pkMembers = new ArrayList<>();
                            for (int i = 0; i < ms.size(); i++) {
                                MemberBean member = ms.get(i);
                                // Null entries, members without a user, and the current user are
                                // left out of the gift target list.
                                if (member != null && member.user != null && !TextUtils.equals(member.uid, UserUtilsLite.getUserId())) {
                                    // Level and pos are copied onto the user object because the
                                    // sort below and the author view read them there.
                                    member.user.feature_level = member.getFeatureLevel();
                                    member.user.pos = member.pos;
                                    // gift capability only applies to members of the plain link list
                                    if (!isMultiPk) {
                                        LiveBase.this.applyGiftInfo(capability, member.user);
                                    }
                                    authors.add(member.user);
                                    MultipkGiftAuthorViewManager.PKMember m = new MultipkGiftAuthorViewManager.PKMember(member.uid, member.live_id);
                                    pkMembers.add(m);
                                }
                            }
                            // Authors are sorted by ascending pos, and null entries compare as
                            // equal. pkMembers keeps the original member order; only authors is
                            // sorted.
                            Collections.sort(authors, new Comparator<AuchorBean>() {
                                @Override
                                public int compare(AuchorBean bean, AuchorBean anotherBean) {
                                    if (bean == null || anotherBean == null) {
                                        return 0;
                                    } else {
                                        if (bean.pos > anotherBean.pos) {
                                            return 1;
                                        } else if (bean.pos < anotherBean.pos) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }

                                    }
                                }
                            });
                            LogManager.getInstance().i("dy_layout", "giftmember updateH5GiftPlatform= " + authors);
                            MultipkGiftAuthorData data = new MultipkGiftAuthorData(LiveBase.this.multiPkGroup.getPkInfo(), authors, pkMembers, -1);
                            data.update = false;
                            LiveBase.this.giftView.updateAuthors(null, data);
                        }
                    }
                }
            }
        }

        @Override
        public void onLinkState(boolean isLink) {
        }

        @Override
        public void onChatState(boolean isRegStreamChat) {
            if (LiveBase.this.bottomActionManager != null) {
                LiveBase.this.bottomActionManager.setChatState(isRegStreamChat);
            }
        }

        @Override
        public void onChatVisible(boolean isChatVisible) {
            if (LiveBase.this.bottomActionManager != null) {
                LiveBase.this.bottomActionManager.setChatVisible(isChatVisible);
            }
        }

        @Override
        public void onDanmuCount(int count) {
            if (LiveBase.this.gradualLayout != null && LiveBase.this.gradualLayout.danmuLinkControlView != null) {
                // Danmu counts as active for any positive count.
                LiveBase.this.gradualLayout.danmuLinkControlView.setDanmuActive(count > 0);
            }
        }

        @Override
        public void onBottomEnabled(boolean isEnable) {
            if (LiveBase.this.bottomActionManager != null) {
                LiveBase.this.bottomActionManager.showUnreadDot(isEnable);
            }
        }

        @Override
        public void onUnreadCount(MessageUnReadNumBean n) {
            if (LiveBase.this.bottomActionManager != null) {
                // When all chat is read, the dot is hidden at once. Otherwise the unread state is
                // queried asynchronously and applied on the main thread.
                if (n.isChatAllRead) {
                    LiveBase.this.bottomActionManager.showUnreadDot(false);
                } else {
                    PushDataManager.getInstance().queryChatUnread(hasUnread -> postUnreadState(hasUnread));
                }
            }
        }

        @Override
        public void onFollowChanged(boolean isSuccess, UserBean bean) {
            LiveBase.this.onFollowResult(isSuccess, bean);
            // The fans-group notice appears only for a successful follow with errno 0 of the
            // current anchor.
            if (isSuccess && LiveBase.this.auchorBean != null && bean != null && bean.errno == 0 && TextUtils.equals(LiveBase.this.auchorBean.getUid(), bean.mUserId)) {
                LiveBase.this.showFansGroupNotice(LiveBase.this.auchorBean.avatar);
            }
            // The page is told about both successful and failed follows, but only if it registered
            // the followRecv callback.
            if (LiveBase.this.h5WatchGroup != null && bean != null && LiveBase.this.h5WatchGroup.hasCallback("followRecv")) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("uid", bean.mUserId);
                    obj.put("isFollowed", isSuccess);
                    LiveBase.this.h5WatchGroup.callJs("followRecv", JSBridgeUtil.buildResult(0, "", obj));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPushDialog(PushActiveDialogBean b) {
            LiveBase.this.maybeShowPushDialog(b);
        }

        @Override
        public void onGiftTime(long time) {
            LiveBase.this.updateGiftTime(time);
        }

        @Override
        public void onUserInfo(UserBean bean) {
            LiveBase.this.onUserUpdate(bean);
        }


        @Override
        public void onGiftListBean(GiftHalfBean bean) {
            LivingLog.log("GiftListBean", "普通直播间");
            if (bean != null) {
                // With no stateBean, the platform is taken as 1. Only a gift list whose type
                // matches the current platform updates the gift button.
                if (bean.type == (LiveBase.this.stateBean == null ? 1 : LiveBase.this.stateBean.getGiftPlatform())) {
                    LivingLog.log("GiftListBean", "普通直播间--更新礼物按钮");
                    if (LiveBase.this.bottomActionManager != null) {
                        LiveBase.this.bottomActionManager.updateGiftButton(bean);
                    }
                }
            }
        }

        @Override
        public void onLianmai(PushLianmaiBean bean) {
        }

        @Override
        public void onHostFocusNumber(long number) {
            LiveBase.this.setHostFocusNumber(number);
        }

        @Override
        public void onPkInfo(LinkPkGetPkInfoBean data) {
        }

        @Override
        public void onPushMessage(BasePushMessage message) {
            // Only virtual-receive notifications are handled here; every other push message is
            // dropped.
            if (!(message instanceof PushVirtualReceiveNotify)) {
                return;
            }
            PushVirtualReceiveNotify notify = (PushVirtualReceiveNotify) message;
            LiveBase.this.onVirtualReceive(notify);
        }

        @Override
        public void onLiveStateCode(Integer code) {
            // The switch unboxes code, so code must not be null. Codes come in pairs for link,
            // play and room state. 11002 and 11003 both map to true, and any code not listed is
            // ignored.
            switch (code) {
                case 7001:
                    if (LiveBase.this.playView.liveStateListener != null) {
                        LiveBase.this.playView.liveStateListener.onLinkCode(true);
                    }

                    break;
                case 7002:
                    if (LiveBase.this.playView.liveStateListener != null) {
                        LiveBase.this.playView.liveStateListener.onLinkCode(false);
                    }

                    break;
                case 7501:
                    if (LiveBase.this.playView.liveStateListener != null) {
                        LiveBase.this.playView.liveStateListener.onPlayCode(true);
                    }

                    break;
                case 7502:
                    if (LiveBase.this.playView.liveStateListener != null) {
                        LiveBase.this.playView.liveStateListener.onPlayCode(false);
                    }

                    break;
                case 11001:
                    if (LiveBase.this.playView.liveStateListener != null) {
                        LiveBase.this.playView.liveStateListener.onRoomCode(false);
                    }

                    break;
                case 11002:
                case 11003:
                    if (LiveBase.this.playView.liveStateListener != null) {
                        LiveBase.this.playView.liveStateListener.onRoomCode(true);
                    }

                    break;
                default:
            }
        }

        @Override
        public void onPushSimu(PushSimuBean bean) {
            // Push simulation is handled by a static helper that receives this instance.
            LiveBase.handlePushSimu(LiveBase.this, bean);
        }

        @Override
        public void onLashouPush(LashouPushActivityBean bean) {
            LiveBase.this.subscriptControl.handleLashouPush(bean);
        }
    };
}
