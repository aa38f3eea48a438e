/*
 * Runs a viewer's mic-link (seat) session in a public room. Room pushes bring layouts, which are
 * kept in layoutBean and turned into LinkMicStreamController calls that add, remove and publish
 * video at layout positions. Link requests start from cover-view or request-list clicks, pass
 * through permission and invisibility dialogs to LinkPrepareDialog and LinkMicManager, and the
 * manager's callbacks update the dialogs and report to LinkMicGroupListener. Stream events return
 * through the listener installed in initStreamListener; after a channel join it either tells
 * ProomLinkListener the link is ready or asks LinkMicManager to connect. initLinkMic must run
 * before most calls, since several methods use linkMicManager unchecked, and per-uid cover views
 * in videoCoverViews carry the speaking, income, rank and follow overlays.
 */
package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatPRoomBean;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.JoinFamilyStatusBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkPrepareBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomAuthorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLXSQListView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLinkRequestListDialog;
import com.bralefen.detail.refactor.livefeature.proom.view.IProomViewAction;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.live.hd.ChooseBeautyView;
import com.bralefen.live.hd.ChooseFaceLayout;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.layout.LiveLayoutPortalPublicRoom;
import com.bralefen.live.layout.bean.ContentBean;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.FpsInfo;
import com.bralefen.live.layout.bean.LiveMicLayoutBean;
import com.bralefen.live.layout.bean.PRommH5GameBean;
import com.bralefen.live.layout.bean.PRoomUseRankBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.HjGT;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.video_render.IVideoAudioVolumeListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PRoomCtrlDialogManager;
import com.prinono.zego.linkapp.callback.LianmaiCtrlCallback;
import com.prinono.zego.widgets.LinkVideoView;
import com.bralefen.rtc.IMineRtcListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkMicGroup implements WeakHandler.IHandler, IProomViewAction { // 连麦的管理类，同时管理connection和stream
    private static final String LOG_TAG = "wzt-linkmic";
    private LinkMicManager linkMicManager;
    private LinkMicGroupListener groupListener;
    private LinkMicStreamListener streamListener;
    private LiveLayoutManager layoutManager;
    private String liveId;
    private boolean destroyed = false;
    /**
     * Latest layout for this room. Each connect, change, up-mic, shangmai and end message replaces
     * it, and resetLinkState sets it to null; most queries below answer false, null or 0 while it
     * is null.
     */
    private LiveMicLayoutBean layoutBean;
    /**
     * Layout captured by applyLayoutFps when an up-mic or shangmai starts. The stream listener
     * reads this user's publish index and camera flag from it, and onMicDown clears it, so outside
     * a mic-up those answers fall back to 0 and false.
     */
    private LiveMicLayoutBean pendingLayoutBean;
    /**
     * Set by onShangmaiStart and cleared by onLinkUpMic, resetLinkState and the stream's
     * onLeaveLink callback. While it is true updateStreamChannel does nothing, and onBackRequested
     * cancels through the network call instead of releaseLink.
     */
    private boolean shangmaiMode = false;
    /**
     * Set by a successful connect and by onShangmaiStart, cleared by onMicDown and resetLinkState.
     * onJoinChannelSuccess reads it to choose between reporting the link as ready and asking the
     * manager to connect.
     */
    private boolean micUp = false;
    private LinkMineControlDialog controlDialog;
    private LinkPrepareDialog prepareDialog;
    private PRoomManagerLinkRequestListDialog requestListDialog;
    private PRoomCtrlDialogManager ctrlDialogManager;
    private LinkMicUpDialog upDialog;
    private PRoomPermission permission;
    /**
     * Raised while an up-mic invite from onLinkUpMic waits for an answer, and lowered by the
     * answer, a matching connect, a session failure, a reset or the 40 000 ms timeout posted
     * through handler.
     */
    private boolean linkRequestPending = false;
    /**
     * Uids of link requests that arrived while the request list was closed. Each uid is kept once,
     * and when the last one is removed the listener's pending mark is lowered.
     */
    private List<String> pendingUserIds = new ArrayList<>();
    /**
     * Seat holder read from standard-mode layouts. It is cleared when an ended link's guest has
     * the same uid, and onLinkConnect compares it with the current user to recover this user's own
     * link id.
     */
    private AuchorBean defaultMicAnchor;
    /**
     * Key under which the default remote video is added, so the same key can later be passed to
     * removeVideoByUid to take it down again.
     */
    private String defaultSnId = "defproomsnid";
    /**
     * Full-screen rectangle for the default remote video. initLinkMic sets its right and bottom to
     * the screen size; before that call it is zero-sized.
     */
    private Rect videoRect = new Rect();
    public static final int LINK_TYPE_DEFAULT = 1;
    /**
     * Written by setGameMode, possibly from another thread, and read by isGameMode and
     * refreshFollowViews; while true the follow views are not refreshed and refreshGameViews hides
     * every seat's view.
     */
    private volatile boolean gameMode = false;
    // wait 40s, if no response, then finish the link procedure
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Callbacks from the manager's request list dialog, handed to the dialog in
     * showLinkRequestList.
     */
    private PRoomManagerLXSQListView.OnItemClickListener requestItemClickListener = new PRoomManagerLXSQListView.OnItemClickListener() {
        @Override
        public void onAvatarClick(AuchorBean auchorBean) {
            if(groupListener != null) {
                groupListener.onUserSelected(auchorBean.uid, auchorBean.display_uid, auchorBean.getVerifiedName(), "", auchorBean);
            }
        }

        @Override
        public void onCtrlClick(final boolean isCamera) {
            if(linkMicManager != null && linkMicManager.isConnected()) {
                showCtrlDialog(isCamera);
            }
        }

        @Override
        public void onLinkUserClick(LinkUserListData.LinkUserItemBean linkUserItemBean) {

        }

        @Override
        public Context getContext() {
            // Returns null once onDestroy has cleared groupListener.
            return groupListener != null ? groupListener.getActivity() : null;
        }

        @Override
        public void onApplyLink(final int position) {
            if(TextUtils.isEmpty(liveId)) {
                return;
            }
            if(groupListener != null && groupListener.canLink()) {
                // The busy check runs before the permission request, so a busy device gets a tip
                // instead of a permission prompt.
                if (VideoUtil.isBusy()) {
                    VideoUtil.showBusyTip(getContext());
                    return;
                }
                PermissionManager permissionManager = new PermissionManager();
                permissionManager.requestLinkPermission(groupListener.getActivity(), new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onGranted() {
                        // OK and Ignore take the same apply path; only OK also fires
                        // notifyLinkStarted, and Cancel drops the request.
                        NobleInvisibleHelper.getInstance().showDialog(groupListener.getActivity(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                            @Override
                            public void onInvisibleDialogOK() {
                                if(position < 0) {
                                    if(PRoomPermission.canQueue(permission)) {
                                        showPrepareDialog(position + "", true, true);
                                    } else {
                                        submitLinkApply(false, position + "");
                                    }
                                } else {
                                    submitLinkApply(false, position + "");
                                }
                                notifyLinkStarted();
                            }

                            @Override
                            public void onInvisibleDialogIgnore() {
                                if(position < 0) {
                                    if(PRoomPermission.canQueue(permission)) {
                                        showPrepareDialog(position + "", true, true);
                                    } else {
                                        submitLinkApply(false, position + "");
                                    }
                                } else {
                                    submitLinkApply(false, position + "");
                                }
                            }

                            @Override
                            public void onInvisibleDialogCancel() {

                            }
                        });

                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        }
    };

    /**
     * Installed by updateSpeaker when the layout supports a speaker. A volume above 1 marks that
     * uid's cover as speaking, so 0 or 1 clears the mark and 2 sets it; uids without a cover view
     * in the last refreshed layout are skipped.
     */
    private IVideoAudioVolumeListener volumeListener = new IVideoAudioVolumeListener() {
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] audioVolumeInfos, int totalVolume) {
            if(audioVolumeInfos != null) {
                for(IVideoAudioVolumeListener.AudioVolumeInfo info : audioVolumeInfos) {
                    LivingLog.e(LOG_TAG, "Render, onAudioVolumeIndication " + info.uid + " = " + info.volume);
                    if(!TextUtils.isEmpty(info.uid)) {
                        ProomVideoCoverView coverView = videoCoverViews.get(info.uid);
                        if(coverView != null) {
                            coverView.setSpeek(info.volume > 1);
                        }
                    }
                }
            }
        }
    };

    /**
     * Result callbacks of LinkMicManager; most of them only change prepareDialog, which may
     * already be gone, so each checks it first.
     */
    private LinkMicManager.LinkMicListener linkMicListener = new LinkMicManager.LinkMicListener() {
        @Override
        public void onPrepareSuccess(LinkPrepareBean prepareBean) {
            if (prepareDialog == null) {
                return;
            }
            if (prepareBean.applied) {
                if (prepareBean.num <= 0) {
                    prepareDialog.showLinkedState("");
                } else {
                    prepareDialog.showLinkedState(StringUtils.getString(R.string.link_success_tip, prepareBean.num));
                }
            } else {
                if (prepareBean.num <= 0) {
                    prepareDialog.showApplyState("");
                } else {
                    prepareDialog.showApplyState(StringUtils.getString(R.string.link_prepare_success, prepareBean.num));
                }
            }
        }

        @Override
        public void onError(int errno, String error) {
            ToastUtils.showToast(BaseApplication.getContext(), error);
            if (prepareDialog != null) {
                prepareDialog.showApplyState("");
            }
        }

        @Override
        public void onApplySuccess() {
            if (prepareDialog != null && prepareDialog.isShowing()) {
                prepareDialog.showLinkedState("");
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (prepareDialog != null) {
                            prepareDialog.dismiss();
                        }
                    }
                }, 1000);
            }
        }

        @Override
        public void onApplyFailed() {
            if (prepareDialog != null && prepareDialog.isShowing()) {
                prepareDialog.showApplyState("");
            }
        }

        @Override
        public void onCancelSuccess() {
            if (prepareDialog != null && prepareDialog.isShowing()) {
                prepareDialog.dismiss();
            }
        }

        @Override
        public void onCancelFailed() {
        }

        @Override
        public void onConnectSuccess(boolean isShangmai, LiveMicLayoutBean link) {
            micUp = true;
            if (groupListener != null) {
                groupListener.onLinkActiveChanged(true);
            }
        }

        @Override
        public void onConnectFailed(boolean isShangmai) {
            if (groupListener != null) {
                groupListener.onLinkActiveChanged(false);
            }
        }
    };
    /**
     * Callbacks from each LinkVideoView's cover, attached by bindVideoViews and detached in
     * onDestroy.
     */
    private ProomVideoCoverView.ProomCoverListener coverListener = new ProomVideoCoverView.ProomCoverListener() {
        @Override
        public void onPRoomIndexClick(PRoomPermission permission, final int position) {
            // The queue permission is passed as requestLink's camera flag, and the window-click
            // event is logged only for non-standard layouts, with an empty uid.
            requestLink(position, PRoomPermission.canQueue(permission));
            if(groupListener != null && layoutBean != null && !layoutBean.isStandardMode()) {
                EventAgentWrapper.onProomLinkWindowClick(groupListener.getActivity(),"");
            }
        }

        @Override
        public void onContentsClick(ContentsBean contentsBean) {
            // Clicking one's own seat does nothing. In a non-standard layout the anchor view opens
            // and the click is logged with that uid; in a standard layout the user card opens
            // instead.
            if(groupListener != null && contentsBean != null && contentsBean.hasLinkUser()) {
                AuchorBean auchorBean = contentsBean.getContent().getAuthor();
                if(TextUtils.equals(auchorBean.uid, UserUtils.getUserId())) {
                    return;
                }
                if(layoutBean != null && !layoutBean.isStandardMode()) {
                    groupListener.onAnchorClicked(auchorBean);
                    EventAgentWrapper.onProomLinkWindowClick(groupListener.getActivity(),auchorBean.uid);
                } else {
                    groupListener.onUserSelected(auchorBean.uid, auchorBean.display_uid, auchorBean.getVerifiedName(), "", auchorBean);
                }
            }
        }

        @Override
        public void onControlClick(PRoomPermission permission, LinkControlBean controlBean) {
            // A new control dialog is built on every click. The field keeps the latest one so
            // refreshVideoViews can update its flags, or close it when its user leaves the layout.
            if(groupListener != null) {
                controlBean.setLiveId(liveId);
                controlDialog = new LinkMineControlDialog(groupListener.getActivity());
                controlDialog.setData(permission, controlBean);
                controlDialog.show();
                EventAgentWrapper.onProomMoreClick(groupListener.getActivity());
            }
        }

        @Override
        public boolean isInteractive() {
            // Interactive only while the manager reports a connection.
            return isLinkActive();
        }

        @Override
        public void onAvatarStateChanged(String uid, boolean visible) {
            // Avatar visibility is forwarded to the stream controller by uid so the matching video
            // follows the avatar state.
            if(streamController != null) {
                streamController.setVisibleByUid(uid, visible);
            }
        }

        @Override
        public void onUserClick(String uid) {
            // A tap reports the request as cancelled and a long press (below) reports it as
            // accepted; both only forward the uid to the group listener.
            if(groupListener != null) {
                groupListener.onRequestCancelled(uid);
            }
        }

        @Override
        public void onUserLongClick(String uid) {
            if(groupListener != null) {
                groupListener.onRequestAccepted(uid);
            }
        }
    };
    /**
     * Supplied by setVideoViews. refreshVideoViews pairs view i with layout content i, and the
     * views must be set before initLinkMic for bindVideoViews to attach the cover listener.
     */
    private List<LinkVideoView> linkVideoViews;
    /**
     * Maps uid to its cover view and is rebuilt only by refreshVideoViews. Every overlay method
     * looks up here, so a uid missing from the last refreshed layout gets no speaking, income,
     * rank or border change.
     */
    private HashMap<String, ProomVideoCoverView> videoCoverViews = new HashMap<>();
    /**
     * Guards startPreview and stopPreview so each applies its background change once per state
     * flip.
     */
    boolean paused = false;
    private Dialog faceDialog;
    private Dialog beautyDialog;
    /**
     * Created here, before the constructor body runs, so initStreamListener can attach its
     * listener at construction time; the field is not reassigned anywhere in this class.
     */
    private LinkMicStreamController streamController = new LinkMicStreamController();
    private ProomLinkListener proomLinkListener;
    /**
     * Uid to followed flag, filled through putFollowed. applyMysteryToFollowed forces mystery
     * users to true, and getLinkedContentForGift treats a missing uid as followed.
     */
    private HashMap<String, Boolean> followedMap = new HashMap<>();
    /**
     * Uid to noble mystery flag, filled by updateNobleStatus; a true entry hides that user's
     * follow view and makes them count as followed.
     */
    private HashMap<String, Boolean> mysteryMap = new HashMap<>();

    public LinkMicGroup() {
        // The stream listener is installed once here, so stream events reach this object even
        // before initLinkMic.
        initStreamListener();
    }

    public void initLinkMic(View parent) {
        // A new LinkMicManager is made on every call. setLiveId forwards the room id only to a
        // manager that already exists, so setLiveId must follow this call for the manager to learn
        // the room.
        destroyed = false;
        linkMicManager = new LinkMicManager();
        linkMicManager.setListener(linkMicListener);
        videoRect.right = DisplayUtils.getScreenWidth();
        videoRect.bottom = DisplayUtils.getScreenHeight();
        // Attaches the cover listener only to views already passed through setVideoViews.
        bindVideoViews();
    }

    public void setGroupListener(LinkMicGroupListener groupListener) {
        this.groupListener = groupListener;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
        if(linkMicManager != null) {
            linkMicManager.setRoomId(liveId);
        }
    }
    public void setPermission(PRoomPermission permission) {
        // Every current view gets the new permission; views set later through setVideoViews keep
        // whatever permission they already had.
        this.permission = permission;
        if(linkVideoViews != null) {
            for(LinkVideoView view : linkVideoViews) {
                view.setPermission(permission);
            }
        }
    }
    public void bindVideoViews() {
        if(linkVideoViews != null) {
            for(LinkVideoView view : linkVideoViews) {
                view.setProomListener(coverListener);
            }
        }
    }

    public void requestLink(final int position, final boolean isCamera) {
        // The pending request ids and the listener's pending mark are cleared before branching. A
        // link manager gets the request list; a connected user gets the control dialog, whose
        // camera flag comes from layoutBean, which must then be set. Anyone else passes the
        // invisibility dialog and then opens the prepare dialog with the camera only when no seat
        // was given: position 2 gives false, and -1 with a camera request gives true.
        if(groupListener == null) {
            return;
        }
        if(!UserUtils.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(groupListener.getActivity());
            return;
        }
        pendingUserIds.clear();
        if (groupListener != null) {
            groupListener.setRequestPending(false);
        }
        if(PRoomPermission.isLinkManager(permission)) {
            showLinkRequestList(position);
        } else if(linkMicManager != null && linkMicManager.isConnected()) {
            showCtrlDialog(layoutBean.isCurrentTypeOpenCamera(linkMicManager.getLinkId()));
        } else {
            NobleInvisibleHelper.getInstance().showDialog(groupListener.getActivity(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                @Override
                public void onInvisibleDialogOK() {
                    startLinkApply(position + "", isCamera && position < 0);
                    notifyLinkStarted();
                }

                @Override
                public void onInvisibleDialogIgnore() {
                    startLinkApply(position + "", isCamera && position < 0);

                }

                @Override
                public void onInvisibleDialogCancel() {

                }
            });
        }
    }

    private void startLinkApply(String position, boolean isCamera) {
        // The camera flag becomes the prepare dialog's normal-mode argument and the mic argument
        // is false, unlike onApplyLink's queue path, which passes true for both.
        showPrepareDialog(position + "", isCamera, false);
    }

    private void showPrepareDialog(final String linkId, final boolean normalMode, final boolean micEnabled) {
        // Requires a room id and the group listener's consent, and then the runtime link
        // permission, before any dialog is built.
        if(TextUtils.isEmpty(liveId)) {
            return;
        }
        if(groupListener != null && groupListener.canLink()) {
            PermissionManager permissionManager = new PermissionManager();
            permissionManager.requestLinkPermission(groupListener.getActivity(), new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onGranted() {
                    // A fresh dialog replaces any earlier one in the field, so the manager
                    // callbacks above always act on the latest dialog.
                    prepareDialog = new LinkPrepareDialog(groupListener.getActivity(), normalMode, micEnabled);
                    prepareDialog.setListener(new LinkPrepareDialog.LinkPrepareListener() {
                        @Override
                        public void onApply(boolean camera, boolean success) {
                            // When the dialog reports no success and a manager exists, the manager
                            // applies; otherwise the request goes straight to the server through
                            // submitLinkApply with the same link id and camera choice.
                            if(linkMicManager != null && !success) {
                                linkMicManager.applyLink(linkId, camera);
                            } else {
                                submitLinkApply(camera, linkId);
                            }
                            if(layoutBean != null) {
                                EventAgentWrapper.onProomLinkApply(groupListener.getActivity(), layoutBean.getLayout_mode());
                            }
                        }

                        @Override
                        public void onQuit() {
                            if(linkMicManager != null) {
                                linkMicManager.cancelLink();
                            }
                        }
                    });
                    prepareDialog.show();
                    // prepareLink asks the manager to fetch the queue state, whose answer arrives
                    // in onPrepareSuccess; a false return closes the dialog at once. This line
                    // uses linkMicManager unchecked, so initLinkMic must have run.
                    if(!linkMicManager.prepareLink()) {
                        prepareDialog.dismiss();
                    }
                }

                @Override
                public void onDenied() {
                    if (micEnabled) {
                        prepareDialog.dismiss();
                    }
                }
            });
        }
    }

    public void toggleLinkState() {
        // With the prepare dialog open, prepareLink runs again to refresh its count; otherwise the
        // manager only checks the current link state.
        if(prepareDialog != null && prepareDialog.isShowing()) {
            if(linkMicManager != null) {
                linkMicManager.prepareLink();
            }
        } else {
            linkMicManager.checkLinkState();
        }
    }

    private void showCtrlDialog(final boolean isCamera) {
        // The dialog manager is created lazily and reused for later calls.
        if(ctrlDialogManager==null){
            ctrlDialogManager=new PRoomCtrlDialogManager();
        }
        if(groupListener == null) {
            return;
        }
        final Activity activity=groupListener.getActivity();

            // Quit asks for confirmation first; the audio button closes the dialog and calls
            // pauseVideo; the face and meiyan buttons open the two bottom sheets built below. The
            // flag after the callback is true only on API level 21 and above, and isCamera is
            // passed through unchanged.
            ctrlDialogManager.showDialog(activity, new LianmaiCtrlCallback() {
                @Override
                public void onQuitLianmaiClick() {//关闭连麦
                    confirmCloseLink();
                }

                @Override
                public void onAudioClick(boolean isMute) {//关闭视频
                    dismissCtrlDialog();
                    pauseVideo();
                }

                @Override
                public void onFaceUClick() {//设置美颜
                    showFaceDialog();
                }

                @Override
                public void onMeiyanClick() {//设置美型
                    showBeautyDialog();
                }

            }, false, Build.VERSION.SDK_INT >= 21, isCamera, false, null);

        // Runs after the dialog request so the host UI can redraw its link controls.
        groupListener.refreshLinkUi();
    }

    void dismissCtrlDialog() {
        if(ctrlDialogManager != null){
            ctrlDialogManager.dismissDialog();

        }
    }

    public void showLinkRequestList(final int selectedPos) {
        if(groupListener == null) {
            return;
        }

            // The dialog object is created once and shown again on later calls.
            if(requestListDialog == null) {
                requestListDialog = new PRoomManagerLinkRequestListDialog();
            }
            final boolean isStandard = layoutBean != null && layoutBean.isStandardMode();
            // Standard mode and camera state come from the current layout and are false while no
            // layout is known; the camera lookup uses this user's link id from the manager.
            final boolean isCamera = layoutBean !=null && layoutBean.isCurrentTypeOpenCamera(linkMicManager.getLinkId());
            requestListDialog.showDialog(groupListener.getActivity(), liveId, isStandard, isCamera, isLinkActive(), true, false, selectedPos, requestItemClickListener);
        // Lets the host redraw its link controls after the list opens.
        groupListener.refreshLinkUi();
    }


    private void submitLinkApply(boolean isCamera, String linkId) {
        // Link type 3 is sent for a camera link and 1 otherwise, with this room's id and the given
        // link id.
        ProomNetUtils.applyForLink("", liveId, linkId, false, false, isCamera ? 3 : 1, "", new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object response) {
                handleAsyncResponse((BaseBean)response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Object target) {
                handleFailure(error, errno, msg, (BaseBean) target);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((BaseBean) response);
            }

            private void handleAsyncResponse(BaseBean response) {

            }

            private void handleFailure(HttpError error, int errno, String msg, BaseBean target) {
                // The server message is shown when present and a fallback resource otherwise; the
                // prepare dialog is then closed so the user is not left waiting on it.
                if(TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.link_apply_error);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
                if(prepareDialog != null) {
                    prepareDialog.dismiss();
                }
            }

            // Successful responses leave local state untouched in this class.
            private void handleResponse(BaseBean response) {

            }
        });
    }

    public void onLinkConnect(PRoomLinkBean linkBean) {
        // Messages without a layout, or for another room, are dropped before any state changes.
        if(groupListener == null || linkBean == null || linkBean.link == null ) {
            return;
        }
        if(!TextUtils.equals(liveId, linkBean.liveid)) { // 这里不是同一个直播间的消息，不处理
            return;
        }
        LogManager.getInstance().writeLog("proom onLinkConnect:" + linkBean.getGuestUid() + " - " + linkBean.linkid);
        // Must run before layoutBean is replaced, because it compares the incoming mode with the
        // mode still stored.
        onLayoutChanged(linkBean.link);
        layoutBean = linkBean.link;
        // A connect carrying this user's own link id ends the wait for the up-mic invite and
        // cancels its timeout.
        if(linkMicManager != null && !TextUtils.isEmpty(linkMicManager.getLinkId())) {
            if(TextUtils.equals(linkMicManager.getLinkId(), linkBean.linkid)) {
                setLinkRequestPending(false);
            }
        }
        if(layoutBean.isStandardMode()) {
            defaultMicAnchor = linkBean.link.getDefaultMicAuchor();
        }
        // When this user is the default seat holder, the own link id is looked up in the new
        // layout by user id and handed to the manager, so the later content type and view steps
        // use it.
        if(defaultMicAnchor != null && TextUtils.equals(defaultMicAnchor.getUid(), UserUtilsLite.getUserId())) {
            linkBean.linkid = linkBean.link.getLinkidByUserId(UserUtils.getUserId());
            if(!TextUtils.isEmpty(linkBean.linkid)) {
                linkMicManager.setLinkId(linkBean.linkid);
            }
        }
        // Order matters: the content type sets mute state for this user's seat, then the default
        // video is added or removed, then every seat video is placed, and finally the speaker
        // indication is switched.
        applyContentType(getLinkId());
        updateStreamChannel();
        if (linkMicManager != null) {
            showAllLinkViews(layoutBean);
        }
        updateSpeaker();
    }

    private void updateSpeaker() {
        // The volume indication is on only while the layout supports a speaker; otherwise the
        // listener is dropped by passing null.
        if (streamController == null) {
            return;
        }
        if (layoutBean != null && layoutBean.supportSpeaker()) {
            streamController.enableVolumeIndication(true, volumeListener);
        } else {
            streamController.enableVolumeIndication(false, null);
        }
    }

    public void onChatLinkUpdate(ChatPRoomBean chatBean) {
        // Same flow as onLinkConnect without the own-link-id handling, plus a refresh of an open
        // request list.
        if(groupListener == null || chatBean == null || chatBean.link == null) {
            return;
        }
        if(!TextUtils.equals(liveId, chatBean.liveid)) {
            return;
        }
        onLayoutChanged(chatBean.link);
        layoutBean = chatBean.link;
        if(chatBean.link.isStandardMode()) {
            defaultMicAnchor = chatBean.link.getDefaultMicAuchor();
        }
        updateStreamChannel();
        if(linkMicManager != null) {
            showAllLinkViews(layoutBean);

        }
        refreshRequestList();
        updateSpeaker();
    }

    private void showAllLinkViews(LiveMicLayoutBean linkBean) {
        // linkBean must not be null. Videos are placed only when the layout has contents, and each
        // seat with an author is added at its layout_index; a seat whose video is not to be shown
        // is added hidden.
        LivingLog.trace("PROOM6","showAllLinkView");
        if(linkBean.getContents()!=null && linkBean.getContents().size()>0 && streamController!=null) {
            streamController.applyLayout(linkBean);
            for(int i=0;i<linkBean.getContents().size();i++) {
                ContentsBean contentsBean = linkBean.getContents().get(i);
                LivingLog.e("PROOM6",String.format("showAllLinkView uid:%s",contentsBean.getUserId()));
                if(contentsBean != null && contentsBean.getContent() != null && contentsBean.getContent().getAuthor() != null ) {
                    ContentBean contentBean =contentsBean.getContent();
                    LivingLog.e("PROOM6",String.format("showAllLinkView ContentBean content layout_index:%d,position:%s",contentsBean.getLayout_index(),contentsBean.getPosition()));
                    streamController.addVideoAtPos(contentsBean.getLayout_index(), contentBean.getChannel(), contentBean.getSn(), contentBean.getUsign(), contentBean.getAuthor().getUid(), new Rect(),!contentsBean.isShowVideo());
                }
            }
            if(layoutManager != null) {
                // The layout manager is refreshed only for a newer version. A missing stored
                // layout counts as 0 and a missing incoming one as 1, so stored 5 with incoming 5
                // skips the refresh while incoming 6 applies it, refreshes the cover views and
                // notifies the listener.
                long cur_version = 0;
                LiveMicLayoutBean oldLinkbean = layoutManager.getCurrentLayout().getDatas().getMicLayout();
                if(oldLinkbean != null && oldLinkbean.getLayout() != null) {
                    cur_version = oldLinkbean.getLayout().getVersion();
                }
                long new_version = 1;
                if(linkBean != null && linkBean.getLayout() != null ) {
                    new_version  = linkBean.getLayout().getVersion();
                }
                if(new_version > cur_version) {
                    layoutManager.getCurrentLayout().getDatas().setMicLayout(linkBean);
                    layoutManager.getCurrentLayout().onLayoutRefresh();
                    refreshVideoViews(linkBean);
                    if(groupListener != null) {
                        groupListener.onLayoutRefreshed();
                        groupListener.onVideoLayoutChanged();
                    }
                }
            }
            // Incomes are pushed for every seat whether or not the version check passed; uids
            // without a cover view are skipped inside updateIncome.
            for (ContentsBean content:linkBean.getContents()){
                if(content.getContent()!=null){
                    updateIncome(content.getContent().isIs_hidden_count(),content.getContent().getUserId(),content.getContent().getCount());
                }
            }
        }
    }

    public void hideEmptyLinkViews(PRoomLinkBean linkBean) {
        // Only messages for this room with a layout are handled.
        if(groupListener == null || linkBean == null || linkBean.link == null ) {
            return;
        }
        if(!TextUtils.equals(this.liveId, linkBean.liveid)) { // 这里不是同一个直播间的消息，不处理
            return;
        }
        LiveMicLayoutBean link = linkBean.link;
        if(link.getContents() != null && streamController != null) {
            // One flag per slot, six slots in all. Seats with an author mark their layout_index,
            // and indexes outside 0 to 5 are ignored.
            int[] indexes = {0, 0, 0, 0, 0, 0};
            int itemCount = indexes.length;
            for(int i = 0; i < link.getContents().size(); i++) {
                ContentsBean contentsBean = link.getContents().get(i);
                if(contentsBean != null && contentsBean.getContent() != null && contentsBean.getContent().getAuthor() != null) {
                    int index = contentsBean.getLayout_index();
                    if(index > -1 && index < itemCount) {
                        indexes[index] = 1;
                    }
                }
            }
            // the default remote video occupies position 0 when nobody is linked
            if(link.getExtra() != null && link.getLink_num() == 0 && link.getExtra().default_url_type > 0) {
                indexes[0] = 1;
            }
            // Every unmarked slot loses its video; with seats at 0 and 3, slots 1, 2, 4 and 5 are
            // removed.
            for(int i = 0; i < itemCount; i++) {
                if(indexes[i] == 0) {
                    streamController.removeVideoByPos(i);
                }
            }
        }
    }

    public void onChatLinkChanged(ChatPRoomBean chatBean) {
        // Unlike onChatLinkUpdate, there is no layout-mode notice, no default-video update and no
        // speaker switch; the content type is applied only while this user is connected.
        if(groupListener == null || chatBean == null || chatBean.link == null) {
            return;
        }
        if(!TextUtils.equals(liveId, chatBean.liveid)) {
            return;
        }
        layoutBean = chatBean.link;
        if(linkMicManager != null) {
            if (linkMicManager.isConnected()) {
                applyContentType(linkMicManager.getLinkId());
            }
            showAllLinkViews(layoutBean);
        }
    }

    public void onLinkChanged(PRoomLinkBean linkBean) {
        // Same handling as onChatLinkChanged for a link push instead of a chat message.
        if(groupListener == null || linkBean == null || linkBean.link == null) {
            return;
        }
        if(!TextUtils.equals(liveId, linkBean.liveid)) {
            return;
        }
        layoutBean = linkBean.link;
        if(linkMicManager != null) {
            if (linkMicManager.isConnected()) {
                applyContentType(linkMicManager.getLinkId());
            }
            showAllLinkViews(layoutBean);
        }
    }

    public void onLinkUpMic(PRoomLinkBean linkBean) {
        // Starts the invite path for an up-mic. The pending layout and this user's fps are stored
        // first, shangmai mode is cleared, and the manager takes the invite's link id when one is
        // given.
        if(groupListener == null || linkBean == null || linkBean.link == null) {
            return;
        }
        if(!TextUtils.equals(liveId, linkBean.liveid)) {
            return;
        }
        layoutBean = linkBean.link;
        applyLayoutFps(linkBean.link);
        shangmaiMode = false;
        if(linkMicManager != null && !TextUtils.isEmpty(linkBean.linkid)) {
            linkMicManager.setLinkId(linkBean.linkid);
        }
        upDialog = new LinkMicUpDialog(groupListener.getActivity());
        // Confirm starts the stream session with the current layoutBean, read at confirm time
        // rather than taken from the invite; cancel withdraws the link and stops the pending wait.
        upDialog.setListener(new LinkMicUpDialog.OnLinkMicUpListener() {
            @Override
            public void onConfirm() {
                if(streamController != null) {
                    streamController.applyLayout(layoutBean);
                    streamController.startSession(streamListener.getGuestId());
                }
            }

            @Override
            public void cancel() {
                if (linkMicManager != null) {
                    linkMicManager.cancelLink();
                }
                setLinkRequestPending(false);
            }
        });
        // The invite dialog is given 10 in standard layouts and 5 in the others.
        if(isStandardLayout()) {
            upDialog.showInvite(linkBean, 10);
        } else {
            upDialog.showInvite(linkBean, 5);
        }
        // Starts the 40 000 ms timeout, closes any open prepare dialog and checks the family
        // membership, which may only show a toast.
        setLinkRequestPending(true);
        if(prepareDialog != null && prepareDialog.isShowing()) {
            prepareDialog.dismiss();
        }
        checkJoinFamily();
    }

    public void stopLinkById(String linkid){
       // The manager's link id is overwritten first so the cancel targets the given link;
       // afterwards the manager keeps that id.
       if(linkMicManager!=null){
           linkMicManager.setLinkId(linkid);
           linkMicManager.cancelLink();
       }
        setLinkRequestPending(false);
    }

    private void checkJoinFamily() {
        // Failures are silent; only a response whose isJoin is 0 shows a toast.
        ModelRequestListener<JoinFamilyStatusBean> listener = new ModelRequestListener<JoinFamilyStatusBean>() {
            @Override
            public void onAsyncResponse(JoinFamilyStatusBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JoinFamilyStatusBean target) {
            }

            @Override
            public void onResponse(JoinFamilyStatusBean response) {
                LivingLog.d(LOG_TAG, "checkHasJoinFamily:onResponse:" + response);
                if(response.isJoin == 0) {
                    ToastUtils.showToast(BaseApplication.getContext(), "交友频道内的打赏收益仅可用于兑换相思豆");
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.Proom.CHECK_JOIN_FAMILY, params);
        // The request is posted once without caching, so each up-mic invite asks the server again.
        SecurityPostModelRequest<JoinFamilyStatusBean> request = new SecurityPostModelRequest<>(url, listener);
        request.setShouldCache(false);
        HttpClient.executeAsync(request);
    }

    private void applyLayoutFps(LiveMicLayoutBean link) {
        // The contents list must not be null. Only the content authored by the current user sets
        // the fps info; when there is none, the fps info already set stays.
        pendingLayoutBean = link;
        if(streamController != null) {
            for(ContentsBean contentsBean : link.getContents()) {
                if (contentsBean == null) {
                    continue;
                }
                ContentBean contentBean = contentsBean.getContent();
                if(contentBean != null) {
                    AuchorBean aucher = contentBean.getAuthor();
                    if(aucher != null && TextUtils.equals(aucher.getUid(), UserUtils.getUserId())) {
                        streamController.setFpsInfo(contentBean.getFps_info());
                    }
                }
            }
        }
    }

    public void onShangmaiStart(PRoomLinkBean linkBean) {
        // There is no room check here, unlike onShangmaiInvite; the layout, fps, both flags and
        // the link id are taken as given.
        layoutBean = linkBean.link;
        applyLayoutFps(layoutBean);
        shangmaiMode = true;
        micUp = true;
        if(!TextUtils.isEmpty(linkBean.linkid) && linkMicManager != null) {
            linkMicManager.setLinkId(linkBean.linkid);
        }
    }

    public boolean onShangmaiInvite(PRoomLinkBean linkBean) {
        LogManager.getInstance().writeLog("proom onShangmaiInvite: linkid=" + linkBean.linkid + " - guest.getUid()=" + linkBean.getGuestUid());
        // Returns false for another room and true once the session has been started, with no
        // confirmation dialog in between.
        if(!TextUtils.equals(liveId, linkBean.liveid)) {
            return false;
        }
        onShangmaiStart(linkBean);
        if(streamController != null) {
            streamController.applyLayout(layoutBean);
            streamController.startSession(streamListener.getGuestId());
        }
        return true;
    }

    public void rejoinChannel() {
        // Reconnects only when a stream id already exists, passing true, whereas a fresh join
        // passes false.
        if(linkMicManager != null && streamController != null && !TextUtils.isEmpty(streamController.getStreamId())) {
            linkMicManager.connectLink(streamController.getStreamId(), true);
        }
    }

    public String getLinkId() {
        // Uses the manager unchecked, so initLinkMic must have run before this and every caller of
        // it.
        return linkMicManager.getLinkId();
    }

    public LiveMicLayoutBean getLayoutBean() {
        return layoutBean;
    }

    public void onLinkStateChanged(PRoomLinkBean linkBean) {
        // Only a state change for this user's own link clears the manager and closes the prepare
        // dialog; any change refreshes an open request list.
        if(!TextUtils.isEmpty(linkBean.linkid) && linkMicManager != null && TextUtils.equals(linkBean.linkid, linkMicManager.getLinkId())) {
            linkMicManager.clearState();
            if(prepareDialog != null && prepareDialog.isShowing()) {
                prepareDialog.dismiss();
            }
        }
        refreshRequestList();
    }

    public void onRequestAdded(String uid) {
        // While the request list is open it refreshes itself and nothing is recorded. Otherwise
        // the listener is marked pending and the uid is kept once, ignoring empty uids.
        boolean succeed = refreshRequestList();
        if(succeed) {
            return;
        }
        if(groupListener != null) {
            groupListener.setRequestPending(true);
        }
        if(!TextUtils.isEmpty(uid) && !pendingUserIds.contains(uid)) {
            pendingUserIds.add(uid);
        }
    }

    public void onRequestRemoved(String uid) {
        // While the list is open nothing else happens. Otherwise the uid is dropped, and the
        // pending mark is lowered whenever no uid remains, even if this uid was never recorded.
        boolean succeed = refreshRequestList();
        if(succeed) {
            return;
        }
        if(!TextUtils.isEmpty(uid) && pendingUserIds.contains(uid)) {
            pendingUserIds.remove(uid);
        }
        if(pendingUserIds.size() == 0) {
            if(groupListener != null) {
                groupListener.setRequestPending(false);
            }
        }
    }

    private boolean refreshRequestList() {
        // Returns whether the list was open, after switching its mai xu mode to match the link
        // state.
        if(requestListDialog != null && requestListDialog.isDialogShowing()) {
            requestListDialog.setMaiXuMode(isLinkActive());
            return true;
        }
        return false;
    }

    public boolean isStandardLayout() {
        // The three layout checks below all answer false while no layout is known.
        return layoutBean != null && layoutBean.isStandardMode();
    }

    public boolean isNonStandardLayout() {
        return layoutBean != null && !layoutBean.isStandardMode();
    }

    public boolean isRadioLayout() {
        return layoutBean != null && layoutBean.isRadioMode();
    }

    public AuchorBean getDefaultMicAnchor() {
        return defaultMicAnchor;
    }

    public List<AuchorBean> getLinkedAuchors() {
        // Returns null, not an empty list, while no layout is known.
        if(layoutBean != null) {
            return layoutBean.getLinkedAuchors();
        }
        return null;
    }

    public List<ContentsBean> getLinkedContentForGift() {
        // Works on a Parcel copy, so setting followed and rank does not change the beans inside
        // layoutBean. The current user's seat is left out, an unknown follow state counts as
        // followed, and rank is layout_index plus one, so seat 0 gets rank 1.
        List<AuchorBean> linkedAuchors = new ArrayList<>();
        List<ContentsBean> linkedContents = new ArrayList<>();
        if(layoutBean != null) {
            if(layoutBean.getContents() != null && layoutBean.getContents().size() > 0) {
                List<ContentsBean> beans = copyContents(layoutBean.getContents());
                for(ContentsBean contentsBean : beans) {
                    if(contentsBean != null && contentsBean.hasLinkUser()) {
                        AuchorBean auchorBean = contentsBean.getContent().getAuthor();
                        if(!TextUtils.equals(auchorBean.getUid(), UserUtilsLite.getUserId())) {
                            Boolean followedValue = followedMap.get(auchorBean.getUid());
                            if (followedValue != null) {
                                auchorBean.followed = followedValue;
                            } else {
                                auchorBean.followed = true;
                            }
                            auchorBean.rank = contentsBean.getLayout_index() + 1;
                            linkedContents.add(contentsBean);
                            LivingLog.formatLog("PROOM6","getLinkedContentForGift uid:%d",auchorBean.uid);
                        }
                    }

                }

            }else{
                LivingLog.e("PROOM6","getLinkedContentForGift empty!!!");
            }
        }
        // Host seats sort first and keep their relative order; the rest follow by ascending layout
        // index, so seats 4, host, 1 become host, 1, 4.
        Collections.sort(linkedContents, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareContents((ContentsBean)o1, (ContentsBean)o2);
            }

            public int compareContents(ContentsBean o1, ContentsBean o2) {
                if (o1.isHostRole()) {
                    return o2.isHostRole() ? 0 : -1;
                }
                if (o2.isHostRole()) {
                    return 1;
                }
                return Integer.compare(o1.getLayout_index(), o2.getLayout_index());
            }
        });
        return linkedContents;
    }

    public static List<ContentsBean> copyContents(List<ContentsBean> contentsBeans) { // deep copy through a Parcel
       Parcel parcel = Parcel.obtain();
        parcel.writeList(contentsBeans);
        // The read starts again from the beginning of what was just written, using ContentsBean's
        // class loader to rebuild each element before the parcel is recycled.
        parcel.setDataPosition(0);
        ArrayList<ContentsBean> result = parcel.readArrayList(ContentsBean.class.getClassLoader());
        parcel.recycle();
        return result;
    }

    public void setLinkRequestPending(boolean pending) { // 用来标记是否是使用请求连线的情况
        linkRequestPending = pending;
        if(!pending) {
            // false removes the timeout message; true posts message 0 to arrive 40 000 ms later.
            handler.removeMessages(0);
        } else {
            handler.sendEmptyMessageDelayed(0, 40000);
        }
    }

    public boolean isLinkRequestPending() {
        return linkRequestPending;
    }

    @Override
    public void handleMessage(Message msg) {
        // The timeout lowers the pending flag; an invite dialog that is still open is left as it
        // is.
        setLinkRequestPending(false);
    }

    /**
     * Host-side stream state; the stream controller's listener forwards its getters and calls its
     * setters as publishing starts and stops.
     */
    public interface LinkMicStreamListener {
        void setStreaming(boolean streaming);
        void onLinkRelease();
        void onLayoutRefresh();
        void setMuted(boolean muted);
        void onLayoutModeChanged(int oldMode);
        String getPushUrl();
        String getGuestId();
        String getRoomId();
        String getUserId2();
        boolean isPublishing();
    }

    public void setStreamListener(LinkMicStreamListener linkMicListener) {
        this.streamListener = linkMicListener;
    }

    public void setRenderView(IVideoRenderViewInterface videoRenderViewInterface) {
        // The render view goes to the stream controller; this class keeps no reference to it.
        if(streamController != null) {
            streamController.setRenderView(videoRenderViewInterface);
        }
        LivingLog.e("wzt-link", "----setRender:" + videoRenderViewInterface);
    }

    public void setLayoutManager(LiveLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setVideoViews(List<LinkVideoView> videoViews) {
        this.linkVideoViews = videoViews;
    }

    public boolean isStreaming() {
        return streamController != null ? streamController.isChannelJoined() : false;
    }

    public void startPreview() {
        // Returns early when already paused; otherwise sets paused and shows the gradient
        // background, which stopPreview removes.
        if(paused) return;
        paused = true;
        if (streamController != null) {
            streamController.setGradientBackground();
        }
    }

    public void stopPreview() {
        if(!paused) return;
        paused = false;
        if (streamController != null) {
            streamController.removeGradientBackground();
        }
    }

    public void setAudioEnabled(boolean enabled) {
        // Passes the flag to the stream controller's onStart.
        if (streamController != null) {
            streamController.onStart(enabled);
        }
    }

    public void endStream() {
        if (streamController != null) {
            streamController.onActivityStop();
        }
    }

    public void releaseLink() {
        // Only tells the manager to end the link; the local stream teardown is onMicDown's job.
        if(linkMicManager != null) {
            linkMicManager.endLink();
        }
    }

    public boolean isMicUp() {
        return micUp;
    }

    public boolean isShangmaiMode() {
        return shangmaiMode;
    }

    private void applyContentType(String linkId) {
        // Nothing happens without a layout or link id, or when no seat carries that link id. Types
        // 2 to 5 each set a fixed pair of mute flags, and any other type leaves the mute state
        // untouched.
        if(layoutBean == null || TextUtils.isEmpty(linkId)) {
            return;
        }
        ContentsBean content = layoutBean.getContentsBeanByLinkId(linkId);
        if(content != null && streamController != null) {
            int type = content.getType();
            switch(type) {
                case 1:
                    // in radio mode type 1 is handled as type 4
                    if(layoutBean.isRadioMode()) {
                        // The rewrite changes the bean held in layoutBean, so later calls on the
                        // same layout read type 4 directly.
                        content.setType(4);
                        streamController.setMuteState(true, false);
                    }
                    break;
                case 2:
                    streamController.setMuteState(false ,false);
                    break;
                case 3:
                    streamController.setMuteState(false, true);
                    break;
                case 4:
                    streamController.setMuteState(true, false);
                    break;
                case 5:
                    streamController.setMuteState(true, true);
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isGameMode(){
        return gameMode;
    }
    public boolean isLinkManagerBusy() {
        if (linkMicManager == null) {
            return false;
        }
        // Busy means the manager reports an application in progress.
        return linkMicManager.isApplied();
    }

    private boolean clearAnchorIfMatch(PRoomAuthorBean followAuchor) {
        // Clears the default seat holder and returns true only when both are present and their
        // uids match.
        if (defaultMicAnchor != null && followAuchor != null && TextUtils.equals(defaultMicAnchor.getUid(), followAuchor.getUid())) {
            defaultMicAnchor = null;
            return true;
        }
        return false;
    }

    public boolean onLinkEndedWithGuest(PRoomLinkBean linkBean) {
        // Returns false only when the message has no layout. When the ended guest was the default
        // seat holder, the prepare dialog and request list are closed; the control dialog is
        // closed in every case.
        if (linkBean.link == null) {
            return false;
        }
        layoutBean = linkBean.link;
        onLinkMicEnd(linkBean.linkid, linkBean.guest,linkBean.link);
        if (clearAnchorIfMatch(linkBean.guest)) {
            dismissDialogs();
        }
        dismissCtrlDialog();
        return true;
    }

    public boolean onChatLinkEnded(ChatPRoomBean chatBean) {
        if (chatBean.link == null) {
            return false;
        }
        layoutBean = chatBean.link;
        //关闭动效
        if(streamListener != null && layoutBean != null && layoutBean.getLayout_mode() == 1){
            streamListener.onLayoutRefresh();
            if(upDialog!=null&&upDialog.isShowing()){
                upDialog.dismiss();
            }
        }
        onLinkMicEnd(chatBean.linkid, chatBean.guest, chatBean.link);
        if (clearAnchorIfMatch(chatBean.guest)) {
            dismissDialogs();
        }
        return true;
    }

    private void dismissDialogs() {
        if (prepareDialog != null && prepareDialog.isShowing()) {
            prepareDialog.dismiss();
        }
        if (requestListDialog != null) {
            requestListDialog.dismissDialog();
        }
    }

    public void onLinkMicEnd(String linkId, PRoomAuthorBean guest, LiveMicLayoutBean link) {
        // The listener hears of the removal every time, with an empty uid when the guest is null.
        // When the ended link is this user's own, the mic goes down and a shangmai layout also
        // reports the shangmai end; otherwise the guest's video is removed and the remaining seats
        // are redrawn.
        LogManager.getInstance().writeLog("proom onLinkMicEnd: linkid=" + linkId + " - guest.getUid()=" + ((guest != null) ? guest.getUid() : "") + " - mylinkid=" + getLinkId());
        if(groupListener != null) {
            groupListener.onLinkUserRemoved((guest != null) ? guest.getUid() : "");
        }
        if (!TextUtils.isEmpty(linkId) && TextUtils.equals(linkId, getLinkId())) {
            onMicDown();
            if(link.isShangmai() && groupListener != null) {
                groupListener.onShangmaiEnd();
            }
        } else {
            if (streamController != null && guest != null) {
                streamController.removeVideoByUid(guest.getUid());
                showAllLinkViews(link);
            }
        }
        // Runs after the video changes so the default video can return once no one is linked.
        updateStreamChannel();
        refreshRequestList();
    }

    public void removeVideoByUid(String uid) {
        LogManager.getInstance().writeLog("proom removeVideoByUid: mylinkid=" + getLinkId() + " - removeuid=" + uid);
        if (streamController != null) {
            streamController.removeVideoByUid(uid);
        }
    }

    public void showFaceDialog() {
        // Built once and reused. The face layout posts its choices to the stream controller's
        // handler, and the window sits at the bottom with full width (-1, MATCH_PARENT), wrapped
        // height (-2, WRAP_CONTENT) and no dim.
        if(faceDialog == null) {
            faceDialog = new Dialog(groupListener.getActivity(), R.style.UserMiniDialog);
            faceDialog.setCanceledOnTouchOutside(true);
            ChooseFaceLayout faceLayout = new ChooseFaceLayout(groupListener.getActivity());
            faceLayout.setMessageHandler(streamController.getHandler());
            faceDialog.setContentView(faceLayout);
            Window w = faceDialog.getWindow();
            w.getDecorView().setPadding(0, 0, 0, 0);
            w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            w.setDimAmount(0f);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = -1;
            lp.height = -2;
            w.setAttributes(lp);
        }
        faceDialog.show();
    }

    public void showBeautyDialog() {
        // Built like the face dialog, once and reused, with the beauty view posting to the stream
        // controller's handler.
        if(beautyDialog == null) {
            beautyDialog = new Dialog(groupListener.getActivity(), R.style.UserMiniDialog);
            beautyDialog.setCanceledOnTouchOutside(true);
            ChooseBeautyView beautyLayout = new ChooseBeautyView(groupListener.getActivity(), null);
            beautyLayout.setHandler(streamController.getHandler());
            beautyDialog.setContentView(beautyLayout);
            Window w = beautyDialog.getWindow();
            w.getDecorView().setPadding(0, 0, 0, 0);
            w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            w.setDimAmount(0f);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = -1;
            lp.height = -2;
            w.setAttributes(lp);
        }
        beautyDialog.show();
    }

    void confirmCloseLink(){
        // OK closes the control dialog and ends the link through the manager; cancel leaves
        // everything as it is.
        final CustomDialogNew dialogNew=new CustomDialogNew(groupListener.getActivity());
        dialogNew.setMessage("确定关闭视频连线？");
        dialogNew.setCanceledOnTouchOutside(false);
        dialogNew.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                dismissCtrlDialog();
                releaseLink();
            }

            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onClickCancel() {

            }
        });
        dialogNew.show();
    }
    public void dismissOverlays() {
        // Closes the face and beauty sheets if they were ever built; they remain built and are
        // reused on the next show.
        if(faceDialog != null) {
            faceDialog.dismiss();
        }
        if(beautyDialog != null) {
            beautyDialog.dismiss();
        }
    }

    public void dismissPrepareDialog() {
        if(prepareDialog != null) {
            prepareDialog.dismiss();
        }
    }
    public void dismissRequestList() {
        if(requestListDialog != null) {
            requestListDialog.dismissDialog();
        }
    }
    public void pauseVideo() {
        if(streamController != null) {
            streamController.switchCamera();
        }
    }
    public void resumeVideo() {
        if(streamController != null) {
            streamController.toggleMirror();
        }
    }

    public void notifyLinkStarted() {
        if (groupListener != null) {
            groupListener.onLinkStarted();
        }
    }

    public void onMicDown() {
        // Teardown order: stop publishing, stop the camera and leave the link, then reset the
        // manager, then restore the default video, and last clear the pending layout and fps info.
        LogManager.getInstance().writeLog("proom micDown:");

        micUp = false;
        // 断开视频和音频
        if (streamController != null) {
            streamController.stopPublish(false);
            streamController.stopCamera();
            streamController.leaveLink();
        }

        //在断开麦连接后重置麦状态
        if (linkMicManager != null) {
            linkMicManager.resetState();
        }

        updateStreamChannel();
        pendingLayoutBean = null;
        if (streamController != null) {
            streamController.setFpsInfo((FpsInfo) null);
        }
    }

    private void refreshVideoViews(LiveMicLayoutBean linkBean) {
        // Starts from an empty map. Contents are paired with views by index up to the shorter
        // list, so 4 contents and 3 views map only the first three uids. When the control dialog
        // is open for a uid still present, its flags are refreshed from that seat.
        videoCoverViews.clear();
        String uidSelected = null;
        if(controlDialog != null && controlDialog.isShowing()) {
            uidSelected = controlDialog.getSelectedUid();
        }
        boolean hasSelectedUid = !TextUtils.isEmpty(uidSelected);
        boolean selectedFound = false;
        if (linkBean != null && linkVideoViews != null) {
            List<ContentsBean> beans = linkBean.getContents();
            if (beans != null && beans.size() > 0) {
                int len = beans.size();
                int viewCount = linkVideoViews.size();
                if(len > viewCount) {
                    len = viewCount;
                }
                for (int i = 0; i < len; i++) {
                    ContentsBean contentsBean = beans.get(i);
                    LinkVideoView linkVideoView = linkVideoViews.get(i);
                    if (contentsBean != null && linkVideoView != null && linkVideoView.getCoverView() != null) {
                        String uid = contentsBean.getUserId();
                        if(!TextUtils.isEmpty(uid)) {
                            videoCoverViews.put(uid, linkVideoView.getCoverView());
                            if(hasSelectedUid && TextUtils.equals(uidSelected, uid) && controlDialog != null) {
                                controlDialog.updateFlags(contentsBean.getFlags());
                                selectedFound = true;
                            }
                        }
                    }
                }
                // Incomes are pushed for every content, including those beyond the view count,
                // whose uids have no cover and are skipped inside updateIncome.
                if(linkBean.getContents()!=null){
                    for (ContentsBean contentsBean:linkBean.getContents()){
                        if(contentsBean.getContent()!=null){
                            updateIncome(contentsBean.getContent().isIs_hidden_count(),contentsBean.getContent().getUserId(),contentsBean.getContent().getCount());
                        }
                    }
                }
            }
        }
        // the user shown in the control dialog is no longer linked
        if(hasSelectedUid && !selectedFound && controlDialog != null) {
            controlDialog.dismiss();
        }
    }

    public void setProomLinkListener(ProomLinkListener ProomLinkListener) {
        this.proomLinkListener = ProomLinkListener;
    }

    public void resetLinkState() {
        // An application is withdrawn, or a live link is ended and taken down. A waiting up-mic
        // invite also has its dialog closed, is cancelled and has its timeout removed.
        if(linkMicManager != null) {
            if (linkMicManager.isApplied()) {
                linkMicManager.cancelLink();
            } else if (linkMicManager.isConnected()) {
                linkMicManager.endLink();
                onMicDown();
            }
            if (linkRequestPending) {
                if (upDialog != null && upDialog.isShowing()) {
                    upDialog.dismiss();
                }
                linkMicManager.cancelLink();
                setLinkRequestPending(false);
            }
        }
        // Videos are removed for every uid mapped at the last refresh; the map itself keeps its
        // entries until the next refreshVideoViews.
        Set<String> keys = videoCoverViews.keySet();
        if(streamController != null && keys != null && keys.size() > 0){
            for(String key: keys) {
                streamController.removeVideoByUid(key);
            }
        }
        if(linkVideoViews != null) {
            for(LinkVideoView view: linkVideoViews) {
                view.reset();
            }
        }
        // The layout manager loses its mic layout and rebuilds its video views, then the request
        // list closes and every link flag, the layout and the default seat holder are reset.
        if(layoutManager != null) {
            layoutManager.getCurrentLayout().getDatas().setMicLayout((LiveMicLayoutBean) null);
            layoutManager.getCurrentLayout().setupVideoViews();
            layoutManager.getCurrentLayout().onLayoutRefresh();
        }
        if(requestListDialog != null && requestListDialog.isDialogShowing()) {
            requestListDialog.dismissDialog();
        }

        shangmaiMode = false;
        micUp = false;
        layoutBean = null;
        defaultMicAnchor = null;
    }

    public void onDestroy() {
        // After this the group and stream listeners are null, so callbacks that check them do
        // nothing. The manager is unhooked before its listener field is cleared, and the views
        // drop the cover listener.
        destroyed = true;
        dismissCtrlDialog();
        if(linkMicManager != null) {
            linkMicManager.setListener(null);
        }
        if(streamController != null) {
            streamController.release();
        }
        linkMicListener = null;
        groupListener = null;
        streamListener = null;
        if(linkVideoViews != null) {
            for(LinkVideoView view: linkVideoViews) {
                view.reset();
                view.setProomListener(null);
            }
        }
        coverListener = null;
        proomLinkListener = null;
        volumeListener = null;
        LivingLog.e("wzt-link", "----onDestroy");
    }

    /**
     * Host-side hooks; the Activity returned here parents every dialog this class shows.
     */
    public interface LinkMicGroupListener {
        void onUserSelected(String uid, String display_uid, String verifiedName, String upname, AuchorBean payload);
        void onLinkActiveChanged(boolean active);
        void onLinkStarted();
        void refreshLinkUi();
        void setRequestPending(boolean isPending);
        void onAnchorClicked(AuchorBean auchorBean);
        Activity getActivity();
        void onLinkUserRemoved(String uid);
        void onMicStateChanged(boolean isShangmai);
        void onShangmaiStateChanged(boolean isShangmai);
        void onShangmaiEnd();
        boolean canLink();
        void onRequestCancelled(String uid);
        void onRequestAccepted(String uid);
        void onLayoutRefreshed();
        void onVideoLayoutChanged();
        boolean canExitRoom();
    }

    public int getLayoutMode() {
        // 0 while no layout is known.
        if(layoutBean != null) {
            return layoutBean.getLayout_mode();
        }
        return 0;
    }
    public void onLayoutChanged(LiveMicLayoutBean linkBean) {
        // Must be called before layoutBean is replaced, since the old mode is read from it. With
        // no stored layout the current mode is 0, so any incoming nonzero mode triggers the
        // notice.
        if(linkBean != null && getLayoutMode() != linkBean.getLayout_mode() && streamListener != null) {
            streamListener.onLayoutModeChanged(getLayoutMode());
        }
    }

    public void updateStreamChannel() {
       // Does nothing during shangmai. Otherwise the default remote video is shown when no one is
       // linked and the extra data sets a positive default_url_type, and it is removed by
       // defaultSnId in every other case.
       if(isShangmaiMode()) {
           return;
       }
        if(layoutBean != null && layoutBean.getExtra() != null && layoutBean.getLink_num() == 0 && layoutBean.getExtra().default_url_type > 0
                && streamController != null) { // 无人连麦时展示默认的远端视频
            streamController.addRemoteVideo(layoutBean.getExtra().getChannel(), layoutBean.getExtra().vp_sn, layoutBean.getExtra().getUsign(), defaultSnId, videoRect);
        } else {
            if(streamController != null) {
                streamController.removeVideoByUid(defaultSnId);
            }
        }
    }

    private String getCloseTips() {
        if(shangmaiMode) {
            return StringUtils.getString(R.string.shangmai_close_tips, new Object[0]);
        }
        return StringUtils.getString(R.string.mic_close_tips, new Object[0]);
    }

    public boolean onBackRequested(boolean finish, final String track) {
        // Only a connected user gets the confirmation; in every other case false is returned and
        // the caller handles back itself.
        if(groupListener == null) {
            return false;
        }
        if(linkMicManager != null && linkMicManager.isConnected()) {
            CustomDialogNew dialog = new CustomDialogNew(groupListener.getActivity());
            dialog.setMessage("表演中，确定退出直播间？");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    if(groupListener != null && groupListener.getActivity() != null) {
                        Activity activity = groupListener.getActivity();
                        // On OK, back is pressed first when finishing is allowed. Shangmai is then
                        // cancelled through the server with its result ignored, while a regular
                        // link is released through the manager; both end with onMicDown, an
                        // optional jump to track, and finishing the activity.
                        if(finish && groupListener.canExitRoom()) {
                            activity.onBackPressed();
                        }
                        if(shangmaiMode) {
                        ProomNetUtils.cancelLink(liveId, "", new ModelRequestListener() {
                            @Override
                            public void onAsyncResponse(Object response) {
                                handleAsyncResponse((BaseBean)response);
                            }

                            @Override
                            public void onFailure(HttpError error, int errno, String msg, Object target) {
                                handleFailure(error, errno, msg, (BaseBean) target);
                            }

                            @Override
                            public void onResponse(Object response) {
                                handleResponse((BaseBean) response);
                            }

                            private void handleAsyncResponse(BaseBean response) {

                            }

                            private void handleFailure(HttpError error, int errno, String msg, BaseBean target) {

                            }

                            private void handleResponse(BaseBean response) {

                            }
                        });
                    } else {
                            releaseLink();
                    }
                        onMicDown();
                        if(!TextUtils.isEmpty(track)) {
                            HjGT.jump(activity, track);
                        }
                    activity.finish();
                }
                }

                @Override
                public void Trigger(Object obj) {

                }

                @Override
                public void onClickCancel() {

                }
            });
            dialog.show();
            return true;
        }
        return false;
    }
    public void updateIncome(boolean is_hidden_count,String uid,long count){
        LivingLog.e("PROOM5",String.format("LinkMicGroup is_hidden_count:%b,uid:%s,income:%d",is_hidden_count,uid,count));
        // Skipped when no cover is mapped for the uid. A visible count shows the entry with the
        // amount; a hidden count hides the income view.
        if(videoCoverViews.size()<=0){
            return;
        }
        ProomVideoCoverView coverView=videoCoverViews.get(uid);
        if(coverView==null){
            return;
        }
        if(!is_hidden_count){
            coverView.showEntry(uid,count);
        }else {
            coverView.setIncomViewVisibility(uid,!is_hidden_count);
        }
    }

    /*
    设置被连麦主播看到的头像框
     */
    public void setUserBorder(String uid, boolean isBorder){
        // Empty uids and uids without a mapped cover view are ignored.
        if(TextUtils.isEmpty(uid)){
            return;
        }
        ProomVideoCoverView coverView=videoCoverViews.get(uid);
        if(coverView != null){
            coverView.setBorderVisible(isBorder);
        }
    }

    /*
    关闭所有被连麦主播看到的头像框
     */
    public void clearUserBorders(){
        LivingLog.e("PROOM5",String.format("clearUserBorder"));
        // Covers only the views mapped at the last refresh.
        for(ProomVideoCoverView coverView: videoCoverViews.values()) {
            if (coverView != null) {
                coverView.setBorderVisible(false);
            }
        }
    }

    public void highlightLinkedAuthors(){
        // Every linked seat gets a border except the current user's own.
        if(layoutBean!=null && layoutBean.getContents()!=null && layoutBean.getContents().size()>0) {
            for (ContentsBean contentsBean : layoutBean.getContents()) {
                if(contentsBean != null && contentsBean.hasLinkUser()) {
                    AuchorBean auchorBean = contentsBean.getContent().getAuthor();
                    if(!TextUtils.equals(auchorBean.getUid(), UserUtilsLite.getUserId())) {
                        setUserBorder(auchorBean.getUid(), true);
                    }
                }

            }
        }
    }

    public void  refreshRankView(){
        // Rank frames are applied first, then each follow view is shown for users not followed;
        // users with a null key or value are skipped.
        HashMap<String, Boolean> followedMap = getFollowedMap();
        if (followedMap == null) {
            return;
        }

        if(layoutBean!=null&&layoutBean.getRankBeans()!=null) {
            for (PRoomUseRankBean useRankBean : layoutBean.getRankBeans()) {
                setUseRank(useRankBean);
            }
        }
        for(Map.Entry<String,Boolean> entry: followedMap.entrySet()){
            if(entry.getKey()!=null&&entry.getValue()!=null){
                setViewVisible(entry.getKey(),!entry.getValue());
            }
        }
    }

    public void updateRankList(List<PRoomUseRankBean> rankBeans){
        // Each rank goes through setUseRank, which applies it only to followed users.
        if(rankBeans != null &&rankBeans.size()>0){
            for(PRoomUseRankBean useRankBean:rankBeans){
                setUseRank(useRankBean);
            }
        }
    }

    public void updateGameCover(PRommH5GameBean gameBean) {
        // Every mapped seat gets the game icon when the game detail has one; otherwise an empty
        // url is passed with false.
        if(gameBean != null) {
            for(Map.Entry<String, ProomVideoCoverView> entry : videoCoverViews.entrySet()) {
                showNotice(entry.getKey(), (gameBean.detail != null && !TextUtils.isEmpty(gameBean.detail.icon)) ? gameBean.detail.icon : "",
                        gameBean.detail != null && !TextUtils.isEmpty(gameBean.detail.icon));
            }
        }
    }

    public boolean isLinkActive() {
        return linkMicManager != null && linkMicManager.isConnected();
    }

    public void pushAudioFrame(byte[] audioData, int channelCount, int samplesRate) {
        // Forwards the raw audio frame with its channel count and sample rate to the stream
        // controller.
        if(streamController != null) {
            streamController.pushFrame(audioData, channelCount, samplesRate);
        }
    }

    //video stream call back
    private void initStreamListener() {
        // Every callback reads fields at call time, so results change with the current layout,
        // link id and listeners, and most turn into no-ops once onDestroy has cleared the
        // listeners.
        streamController.setListener(new LinkMicStreamController.LinkStreamListener() {
            @Override
            public void onLeaveLink() {
                // The listener hears the shangmai state before it is cleared here, so it sees the
                // value that held during the link.
                if(groupListener != null){
                    groupListener.onShangmaiStateChanged(shangmaiMode);
                }
                if (streamListener != null) {
                    streamListener.setStreaming(false);
                }
                shangmaiMode = false;
                LogManager.getInstance().writeLog("proom onStopPublish:");
            }

            @Override
            public void onPublishStarted(boolean micUp) {
                if (streamListener != null) {
                    streamListener.setStreaming(true);
                }
                applyContentType(getLinkId());
                if(groupListener != null){
                    groupListener.onMicStateChanged(shangmaiMode);
                }
            if(layoutManager != null && !micUp) {
                    layoutManager.getCurrentLayout().getDatas().setMicLayout(layoutBean);
                    layoutManager.getCurrentLayout().onLayoutRefresh();
                }
            }

            @Override
            public void onStopPublish() {
                if(streamListener != null) {
                    streamListener.setStreaming(false);
                }
            }

            @Override
            public int getPublishPosition() {
                if(pendingLayoutBean != null) {
                    return pendingLayoutBean.getLinkPushIndex(getLinkId());
                }
                return 0;
            }

            @Override
            public boolean isVideoEnabled() {
                if(pendingLayoutBean != null) {
                    return pendingLayoutBean.isCurrentTypeOpenCamera(getLinkId());
                }
                return false;
            }

            @Override
            public void onAutoQuitLink() {
                releaseLink();
            }

            @Override
            public void onStartCompleted() {
                if (layoutBean != null) {
                    showAllLinkViews(layoutBean);
                    updateStreamChannel();
                }
            }

            @Override
            public void onChannelLeft() {
                LogManager.getInstance().writeLog("proom onLeaveChannelSuccess:");
                if(proomLinkListener != null) {
                    proomLinkListener.onLinkLeft();
                }
                if(layoutBean != null) {
                    showAllLinkViews(layoutBean);
                }
            }

            @Override
            public void onJoinChannelSuccess(String streamId) {
                LogManager.getInstance().writeLog("proom onJoinChannelSuccess:" + streamId);
                if(streamController != null) {
                    streamController.enableAudioVolume(layoutBean != null && layoutBean.supportSpeaker());
                }
                if(!TextUtils.isEmpty(streamId) && linkMicManager != null) {
                    if(micUp) {
                        if(proomLinkListener != null) {
                            proomLinkListener.onLinkReady();
                        }
                    } else {
                        linkMicManager.connectLink(streamId, false);
                    }
                }
            }

            @Override
            public void onSessionFailed() {
                if(groupListener != null) {
                    ToastUtils.showToast(groupListener.getActivity(), "连线失败，网络异常");
                }
                if (linkMicManager != null) {
                    linkMicManager.cancelLink();
                }
                setLinkRequestPending(false);
            }

            @Override
            public void onAudioVolumeIndication(IMineRtcListener.AudioVolumeInfo[] speakers, int totalVolume) {
                for(IMineRtcListener.AudioVolumeInfo info : speakers) {
                   LivingLog.e(LOG_TAG, "onAudioVolumeIndication " + info.getUid() + " = " + info.getVolume());
                   if(!TextUtils.isEmpty(info.getUid())) {
                       ProomVideoCoverView coverView = videoCoverViews.get(info.getUid());
                       if(coverView != null) {
                           coverView.setSpeek(info.getVolume() > 1);
                       }
                   }
                }
            }

            @Override
            public boolean isInLinking() {
                return linkMicManager != null && linkMicManager.isConnected();
            }

            @Override
            public String getChannel() {
                return streamListener != null ? streamListener.getPushUrl() : null;
            }

            @Override
            public String getLiveId() {
                return streamListener != null ? streamListener.getGuestId() : null;
            }

            @Override
            public String getRoomId() {
                return streamListener != null ? streamListener.getRoomId() : null;
            }

            @Override
            public String getHostUid() {
                return streamListener != null ? streamListener.getUserId2() : null;
            }

            @Override
            public void onFirstRemoteFrame(boolean mute) {
                if(streamListener != null) {
                    streamListener.setMuted(mute);
                }
            }

            @Override
            public boolean isLinkMode() {
                // Link mode means the host reports that it is publishing, and false when no
                // listener is set.
                return streamListener != null ? streamListener.isPublishing() : false;
            }

            @Override
            public Activity getActivity() {
                return groupListener != null ? groupListener.getActivity() : null;
            }
        });

    }

    public boolean setVideoLayoutCallback(LiveLayoutPortalPublicRoom.VideoLayoutChangeDammnHeightCallabck callback) {
        // Always returns true; a non-null callback requires layoutManager to be set already.
        if(callback != null) {
            layoutManager.setHeightChangeCallback(callback);
        }
        return true;
    }

    public boolean isRequestListShown() {
        return requestListDialog != null && requestListDialog.isDialogShowing();
    }

    public void putFollowed(String uid, boolean followed) {
        // The follow views only change on the next refreshFollowViews or refreshRankView.
        followedMap.put(uid,followed);
    }
    public HashMap<String, Boolean> getFollowedMap(){
        return followedMap;
    }
    public void putMystery(String uid, boolean mystery){
        mysteryMap.put(uid,mystery);
    }
    public HashMap<String, Boolean> getMysteryMap(){
        return mysteryMap;
    }
    public void updateNobleStatus(LiveMicLayoutBean linkBean) {
        // Every author in the layout gets an entry, true only when it has noble data with
        // mystery_online set.
        if(linkBean!=null&&linkBean.getContents()!=null){
            for (ContentsBean contentsBean:linkBean.getContents()){
                if(contentsBean!=null&&contentsBean.getContent()!=null){
                    AuchorBean auchorBean=contentsBean.getContent().getAuthor();
                    if(auchorBean!=null){
                        if(auchorBean.noble!=null&&auchorBean.noble.mystery_online){
                            putMystery(auchorBean.uid,true);
                        }else {
                            putMystery(auchorBean.uid,false);
                        }
                    }
                }

            }
        }
    }
    public void applyMysteryToFollowed(){
        // Only uids already in followedMap change: a true mystery flag makes them followed, and
        // false leaves the entry as it was.
        for(Map.Entry<String,Boolean> entry: followedMap.entrySet()){
            if(mysteryMap.containsKey(entry.getKey())){
               if(mysteryMap.get(entry.getKey())){
                   entry.setValue(true);
               }
            }
        }
    }

    public void setGameMode(PRommH5GameBean gameBean) {
        // Game mode holds whenever the game bean has detail. Entering it clears every cover's
        // frames, while leaving it reapplies ranks and follow views.
        gameMode = gameBean != null && gameBean.detail != null;
        LivingLog.e("PROOM7",String.format("setGameMode isGame:%b",gameMode));
        if(gameMode){
            reset();
        }else {
            refreshRankView();
        }
    }

    private IProomViewAction getViewAction(String uid){
        // Null when the map is empty or has no cover for the uid.
        if(videoCoverViews.size()<=0){
            return null;
        }
        IProomViewAction viewAction=videoCoverViews.get(uid);
        if(viewAction==null){
            return null;
        }
        return viewAction;
    }
    //下面头像框和播放游戏相关
    @Override
    public void setUseRank(PRoomUseRankBean rankBean) {
        // Only users marked followed get the rank frame; for everyone else it is only logged.
        if(followedMap.containsKey(rankBean.findUserId())&&followedMap.get(rankBean.findUserId())){
            LivingLog.e("PROOM7",String.format("updateRankView uid:%s isFollowd",rankBean.findUserId()));
            IProomViewAction viewAction=getViewAction(rankBean.findUserId());
            if(viewAction!=null){
                viewAction.setUseRank(rankBean);
            }
        }else {
            LivingLog.e("PROOM7",String.format("updateRankView uid:%s is not followed",rankBean.findUserId()));
        }
    }

    @Override
    public void setViewVisible(String uid, boolean isShow) {
        LivingLog.e("PROOM7",String.format("updateFocusView uid:%s isShow:%b",uid,isShow));
        IProomViewAction viewAction=getViewAction(uid);
        // Mystery users are always hidden. Hiding a view reapplies every rank in the layout, so
        // followed seats get their frames back.
        if((mysteryMap!=null&&mysteryMap.get(uid)!=null)&&mysteryMap.get(uid)){
            isShow=false;
        }
        if(viewAction!=null){
            viewAction.setViewVisible(uid,isShow);
        }
        if(!isShow&&layoutBean!=null&&layoutBean.getRankBeans()!=null){
            LivingLog.e("PROOM7",String.format("updateFocusView uid:%s isShow:%b show call updateRankView,link.getRankBeans().size",uid,isShow,layoutBean.getRankBeans().size()));
            for(PRoomUseRankBean roomUseRankBean:layoutBean.getRankBeans()){
                setUseRank(roomUseRankBean);
            }
        }else {
            LivingLog.e("PROOM7",String.format("updateFocusView link==null is :%b ",layoutBean==null));
        }
    }

    @Override
    public void reset() {//隐藏所有头像框
        // Clears every overlay on each cover mapped at the last refresh.
        for(Map.Entry<String, ProomVideoCoverView> entry : videoCoverViews.entrySet()) {
            entry.getValue().clearAll();
        }
    }

    @Override
    public void showNotice(String uid,String url,boolean isShow) {
        LivingLog.e("PROOM7",String.format("updateIncomeIconView uid:%s,iconUrl:%s,isShowRemoteUrl",uid,url,isShow));
        // Forwards the notice only to a mapped cover; unknown uids are ignored.
        IProomViewAction viewAction=getViewAction(uid);
        if(viewAction!=null){
            viewAction.showNotice(uid,url,isShow);
        }
    }
    @Override
    public void showEntry(String uid,long coin){
        // Same lookup as showNotice: only a mapped cover shows the income entry.
        IProomViewAction viewAction=getViewAction(uid);
        if(viewAction!=null){
            viewAction.showEntry(uid,coin);
        }
    }

    @Override
    public void setIncomViewVisibility(String uid,boolean isShow){
        // Visibility goes only to a mapped cover view.
        IProomViewAction iProomViewAction=getViewAction(uid);
        if(iProomViewAction!=null){
            iProomViewAction.setIncomViewVisibility(uid,isShow);
        }
    }
    public ProomVideoCoverView getCoverView(String uid){
        // Null for an empty uid or a uid not in the last refreshed layout.
        if (TextUtils.isEmpty(uid)||
                videoCoverViews==null){
            return null;
        }
        return videoCoverViews.get(uid);
    }
    /**
     * Told when this user's link is ready after a join and when the channel is left.
     */
    public interface ProomLinkListener {
        void onLinkReady();
        void onLinkLeft();
    }

    /**
     * The room's link button: a manager gets the request list (at the given seat, -1 for none),
     * anyone else links or unlinks himself (the link state toggles).
     */
    public void showLinkDialog(int position, boolean manage) {
        if (manage) {
            showLinkRequestList(position);
        } else if (linkMicManager != null) {
            // The toggle re-runs prepareLink while the prepare dialog is open and otherwise only
            // asks the manager for the current link state.
            toggleLinkState();
        }
    }

    /**
     * The follow marks changed: mystery users count as followed, and each seat's follow view shows
     * while its user is not followed (none shows in game mode).
     */
    public void refreshFollowViews() {
        // Mystery flags are folded in first, so the visibility pass below already counts mystery
        // users as followed.
        applyMysteryToFollowed();
        if (gameMode) {
            return;
        }
        for (Map.Entry<String, Boolean> entry : followedMap.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                setViewVisible(entry.getKey(), !entry.getValue());
            }
        }
    }

    /** A game came in: its mode hides the seats' frames, its end brings them back. */
    public void refreshGameViews() {
        if (gameMode) {
            // Hiding goes through setViewVisible, which also reapplies the layout's rank frames
            // after each hide.
            for (String uid : videoCoverViews.keySet()) {
                setViewVisible(uid, false);
            }
        } else {
            refreshRankView();
        }
    }
}
