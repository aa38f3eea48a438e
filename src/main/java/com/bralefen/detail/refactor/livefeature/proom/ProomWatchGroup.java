/*
 * Handles the viewer's side of linking to the mic in a room. Invites are routed to a LinkMicGroup,
 * an up-mic invite dialog or a permission check, and confirmation, cancel, end and reset calls
 * drive the group down, rejoin or reset. The micUping flag marks a pending mic-up and is cleared
 * by a delayed handler message after 40 seconds, or earlier by cancel, reset or release. An invite
 * that arrives while the viewer is busy is held in pendingLinkBean and replayed when the group
 * reports the old link left. A Timer-driven countdown posts each tick to the UI thread to update a
 * TextView. setGroupListener and setLinkMicGroup must be called before invites arrive, since the
 * dialog paths call groupListener without a null check.
 */
package com.bralefen.detail.refactor.livefeature.proom;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomBeautifyPopupMenu;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomMicUpCtrlDialogManager;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicGroup;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicUpDialog;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.CustomDialogWithNotShowAgain;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.TimeUtils;
import com.bralefen.video.utils.VideoUtil;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.Timer;
import java.util.TimerTask;

public class ProomWatchGroup implements WeakHandler.IHandler {

    private String liveId;
    private ProomGroupListener groupListener;
    private LinkMicGroup linkMicGroup;
    private LinkMicUpDialog linkMicUpDialog;

    /**
     * Set true only by the invite dialog's confirm. Each new invite and each reset clears it, and
     * rejoinIfConfirmed acts only while it is true.
     */
    private boolean micUpConfirmed = false;

    private PRoomMicUpCtrlDialogManager micUpCtrlDialogManager;
    private PRoomBeautifyPopupMenu beautifyMenu;
    private CustomDialogWithNotShowAgain notShowAgainDialog;

    /**
     * An invite held while the current link is ended. The group's onLinkLeft callback replays and
     * clears it, and reset and release drop it.
     */
    private PRoomLinkBean pendingLinkBean;

    /**
     * True between showing an up-mic invite and its confirm timeout, cancel or reset. isBusy
     * reports it, and handleLinkInvite drops non-shangmai invites while it is set.
     */
    private boolean micUping = false;

    /**
     * Carries only the empty message with what 0, which ends the mic-up wait.
     */
    private Handler handler = new WeakHandler(this);

    // ---- Countdown ----
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Counted down by one on the UI thread per tick and clamped at zero; syncCountdown compares
     * against it.
     */
    private long remainingSeconds;
    /**
     * Kept from the last startCountdown so syncCountdown can restart from the same total.
     */
    private long totalSeconds;
    private long sessionSeconds;
    private TextView countdownView;

    public interface ProomGroupListener {
        /** Whether the room lets the user go on: the same as canLink unless a room says otherwise. */
        default boolean isEnabled() {
            return canLink();
        }
        Activity getActivity();
        /** Whether the user may link (apply for the mic) now; the room checks the real name. */
        boolean canLink();
    }

    @Override
    public void handleMessage(Message msg) {
        setMicUping(false);
    }

    public void setLinkMicGroup(LinkMicGroup linkMicGroup) {
        this.linkMicGroup = linkMicGroup;
        // Replaces any listener set on the group before, so only this instance gets ready and left
        // events.
        linkMicGroup.setProomLinkListener(new LinkMicGroup.ProomLinkListener() {
            @Override
            public void onLinkReady() {
                rejoinIfConfirmed();
            }

            @Override
            public void onLinkLeft() {
                // The busy-invite path parks the new invite, then ends the old link. Once the
                // group reports it has left, the parked invite is started and cleared so it runs
                // only once.
                if (pendingLinkBean != null) {
                    ProomWatchGroup.this.linkMicGroup.onShangmaiInvite(pendingLinkBean);
                    pendingLinkBean = null;
                }
            }
        });
    }

    public void setGroupListener(ProomGroupListener listener) {
        this.groupListener = listener;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * Null beans or beans with no link are ignored, as is every invite while no link group is set.
     * Shangmai invites go to the invite dialog; other invites go straight or through a permission
     * check to onLinkUpMic.
     */
    public void handleLinkInvite(final PRoomLinkBean linkBean) {
        if (linkBean == null || linkBean.link == null) {
            return;
        }
        if (linkMicGroup != null) {
            if (linkBean.link.isShangmai()) {
                if (linkMicGroup != null) {
                    linkMicGroup.dismissPrepareDialog();
                }
                // When the extra marks the viewer busy, the current link is ended on the server by
                // its id, the mic is dropped and the own video removed. The new invite then starts
                // and is kept for replay after the left event.
                if (linkBean.link.getExtra() != null
                        && linkBean.link.getExtra().is_busy) {
                    pendingLinkBean = linkBean;
                    ProomNetUtils.endLinkById(linkMicGroup.getLinkId(), null);
                    linkMicGroup.onMicDown();
                    linkMicGroup.removeVideoByUid(UserUtilsLite.getUserId());
                    linkMicGroup.onShangmaiStart(linkBean);
                }
                // Shown on both paths; the dialog step itself ignores invites for another live id.
                showMicUpDialog(linkBean);
            } else {
                // A non-shangmai invite that comes while a mic-up is pending is only logged and
                // dropped.
                if (isMicUping()) {
                    LivingLog.e("PROOM8", String.format("isMicuping:%b", true));
                } else {
                    // Non-auto invites go on at once. Auto invites need the permission check, and
                    // a failure stops that link by its linkid.
                    if (!linkBean.isAutoInvite()) {
                        LivingLog.e("PROOM8", String.format("isAutoInvite:%b", false));
                        linkMicGroup.onLinkUpMic(linkBean);
                    } else {
                        LivingLog.e("PROOM8", String.format("isAutoInvite:%b", true));
                        checkPermission(new PermissionManager.PermissionRequstCallBack() {
                            @Override
                            public void onSuccess() {
                                LivingLog.e("PROOM8", String.format("checkPreInvitePermission:%s", "onSuccess"));
                                if (linkMicGroup != null) {
                                    linkMicGroup.onLinkUpMic(linkBean);
                                }
                            }

                            @Override
                            public void onFail() {
                                LivingLog.e("PROOM8", String.format("checkPreInvitePermission:%s", "onFail"));
                                if (linkMicGroup != null) {
                                    linkMicGroup.stopLinkById(linkBean.linkid);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which calls onFail synchronously: no
     * listener or a disabled room, then a busy video state with a toast, then the system link
     * permission request.
     */
    private void checkPermission(PermissionManager.PermissionRequstCallBack callback) {
        if (groupListener == null || !groupListener.isEnabled()) {
            callback.onFail();
            return;
        }

        if (VideoUtil.isBusy()) {
            callback.onFail();
            VideoUtil.showBusyToast(groupListener.getActivity());
            return;
        }
        PermissionManager manager = new PermissionManager();
        manager.requestLinkPermission(groupListener.getActivity(), callback);
    }

    public boolean isMicUping() {
        return micUping;
    }

    /**
     * Each true call queues another 40-second message. The first one to fire calls this with
     * false, which removes the rest, so true at 0 s and again at 10 s ends the wait at 40 s.
     */
    public void setMicUping(boolean micUping) {
        this.micUping = micUping;
        if (!micUping) {
            handler.removeMessages(0);
        } else {
            handler.sendEmptyMessageDelayed(0, 40000);
        }
    }

    private void showMicUpDialog(PRoomLinkBean linkBean) {
        // TextUtils.equals is true when both ids are null, so an unset liveId still matches an
        // invite with no liveid.
        if (!TextUtils.equals(liveId, linkBean.liveid)) {
            return;
        }
        setMicUping(true);
        // The invite is only started here when the group is not streaming already.
        if (!linkMicGroup.isStreaming()) {
            linkMicGroup.onShangmaiInvite(linkBean);
        }
        // A new invite needs a fresh confirm, so an earlier confirm cannot trigger a rejoin for
        // it.
        micUpConfirmed = false;
        if (linkMicUpDialog == null) {
            linkMicUpDialog = new LinkMicUpDialog(groupListener.getActivity());
        }
        // The dialog is reused, so its listener is replaced on each invite to bind the current
        // state.
        linkMicUpDialog.setListener(new LinkMicUpDialog.OnLinkMicUpListener() {
            @Override
            public void onConfirm() {
                micUpConfirmed = true;
                rejoinIfConfirmed();
            }

            @Override
            public void cancel() {
                // Cancel clears the wait, drops the mic, asks the server to cancel the link, and
                // updates the stream channel. The server reply is ignored.
                setMicUping(false);
                linkMicGroup.onMicDown();
                ProomNetUtils.cancelLink(liveId, "", new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean bb) {

                    }

                    @Override
                    public void onResponse(BaseBean bb) {

                    }

                    @Override
                    public void onAsyncResponse(BaseBean bb) {

                    }
                });
                linkMicGroup.updateStreamChannel();
            }
        });
        linkMicUpDialog.showInvite(linkBean, 10);
        // The countdown is hidden while an invite is on screen.
        hideCountdown();
    }

    /**
     * Called on confirm and on the group's ready event, and only acts once the viewer has
     * confirmed.
     */
    private void rejoinIfConfirmed() {
        if (micUpConfirmed && linkMicGroup != null) {
            linkMicGroup.rejoinChannel();
        }
    }

    // ---- Countdown methods ----

    public void setCountdownView(TextView textView) {
        this.countdownView = textView;
    }

    /**
     * Task and timer are cancelled and nulled because a cancelled java.util.Timer cannot schedule
     * again. The next startCountdown then builds new ones.
     */
    public void hideCountdown() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (countdownView != null) {
            countdownView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: total 3700 and session 50 give 3650 remaining, a 60 dp view, and ticks every second
     * after the first. A negative remainder returns and leaves any running countdown alone. A
     * remainder of 0 shows once, then hides on the first tick.
     */
    public void startCountdown(long total, long session) {
        long remaining = total - session;
        if (remaining < 0) {
            return;
        }
        this.totalSeconds = total;
        this.remainingSeconds = remaining;
        // Existing timer and task are reused, so while a countdown runs hideCountdown must come
        // first. Timer.schedule rejects a task that is already scheduled.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                public void run() {
                    // Runs on the Timer thread, so each tick is posted to the UI thread, where a
                    // tick of a task no longer current is dropped. At zero the count is clamped
                    // and the view is hidden.
                    final TimerTask self = this;
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object o) {
                            // Ticks from a task that was cancelled or replaced after posting are
                            // ignored, so an old task cannot change the count.
                            if (timerTask != self) {
                                return;
                            }
                            remainingSeconds = remainingSeconds - 1;
                            if (remainingSeconds <= 0) {
                                remainingSeconds = 0;
                                hideCountdown();
                            } else {
                                updateCountdownText();
                            }
                        }
                    });
                }
            };
        }
        if (countdownView != null) {
            countdownView.setVisibility(View.VISIBLE);
        }
        updateCountdownText();
        // The first tick comes one second after start, and then each second.
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * countdownView must be set before a countdown starts, since this step reads it without a null
     * check. From 3600 seconds up the view is widened to 60 dp, below that it is 46 dp.
     */
    private void updateCountdownText() {
        ViewGroup.LayoutParams layoutParams = countdownView.getLayoutParams();
        if (remainingSeconds >= 3600) {
            layoutParams.width = DisplayUtils.dip2px(60f);
        } else {
            layoutParams.width = DisplayUtils.dip2px(46f);
        }
        countdownView.setLayoutParams(layoutParams);
        countdownView.setText(TimeUtils.formatDuration(remainingSeconds));
    }

    /**
     * Drops the mic if it is up, and in the standard layout also cancels the link on the server,
     * ignoring the reply. It then resets the group and clears the wait, confirm flag, parked
     * invite, countdown and dialogs.
     */
    public void resetLinkMic() {
        if (linkMicGroup != null) {
            if (linkMicGroup.isMicUp()) {
                linkMicGroup.onMicDown();
            }
            if (linkMicGroup.isStandardLayout()) {
                ProomNetUtils.cancelLink(liveId, "", new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean bb) {

                    }

                    @Override
                    public void onResponse(BaseBean bb) {

                    }

                    @Override
                    public void onAsyncResponse(BaseBean bb) {

                    }
                });
            }
            linkMicGroup.resetLinkState();
        }
        setMicUping(false);
        micUpConfirmed = false;
        pendingLinkBean = null;
        hideCountdown();
        dismissAll();
    }

    public void showBeautifyMenu(View view) {
        if (beautifyMenu == null) {
            // Built once on first use with the listener's activity, and reused after that.
            beautifyMenu = new PRoomBeautifyPopupMenu(groupListener.getActivity(), new PRoomBeautifyPopupMenu.ItemClickListener() {

                @Override
                public void onBeautyClick() {
                    if (linkMicGroup != null) {
                        linkMicGroup.showBeautyDialog();
                    }
                }

                @Override
                public void onFaceClick() {
                    if (linkMicGroup != null) {
                        linkMicGroup.showFaceDialog();
                    }
                }

                @Override
                public void onFilterClick() {
                }

                @Override
                public void onStickerClick() {
                }
            });
        }
        beautifyMenu.show(view);
    }

    public void showInvisibleDialog() {
        // OK opens the mic controls and tells the group the link started; ignore opens only the
        // controls; cancel does nothing.
        NobleInvisibleHelper.getInstance().showDialog(groupListener.getActivity(), new NobleInvisibleHelper.InvisibleDialogCallBack() {

            @Override
            public void onInvisibleDialogCancel() {
            }

            @Override
            public void onInvisibleDialogOK() {
                showMicUpCtrlDialog();
                if (linkMicGroup != null) {
                    linkMicGroup.notifyLinkStarted();
                }
            }

            @Override
            public void onInvisibleDialogIgnore() {
                showMicUpCtrlDialog();
            }
        });
    }

    /**
     * The manager is created once. The last argument is true on API 21 and above.
     */
    private void showMicUpCtrlDialog() {
        if (micUpCtrlDialogManager == null) {
            micUpCtrlDialogManager = new PRoomMicUpCtrlDialogManager();
        }
        micUpCtrlDialogManager.show(groupListener.getActivity(),
                new PRoomMicUpCtrlDialogManager.OnPRoomMicUPListener() {

                    @Override
                    public void onCloseCamera() {
                        dismissAll();
                        if (linkMicGroup != null) {
                            linkMicGroup.pauseVideo();
                        }
                    }

                    @Override
                    public void onOpenCamera() {
                        dismissAll();
                        if (linkMicGroup != null) {
                            linkMicGroup.resumeVideo();
                        }
                    }

                    @Override
                    public void onEndClick() {
                        showEndDialog();
                    }
                }, Build.VERSION.SDK_INT >= 21);
    }

    /**
     * Each holder is checked for null, so this can be called before any dialog was built.
     */
    public void dismissAll() {
        if (micUpCtrlDialogManager != null) {
            micUpCtrlDialogManager.dismiss();
        }
        if (beautifyMenu != null) {
            beautifyMenu.dismissMenu();
        }
        if (linkMicGroup != null) {
            linkMicGroup.dismissOverlays();
            linkMicGroup.dismissPrepareDialog();
        }
        if (linkMicUpDialog != null) {
            linkMicUpDialog.dismiss();
        }
    }

    void showEndDialog() {
        // Asks the user to confirm ending a performance, with outside taps ignored.
        final CustomDialogNew dialog = new CustomDialogNew(groupListener.getActivity());
        dialog.setContent("表演中，确定结束？");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                // On OK the dialogs close and the server is asked to cancel the link. Local link
                // state is not reset here.
                dismissAll();
                ProomNetUtils.cancelLink(liveId, "", new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean bb) {
                    }

                    @Override
                    public void onResponse(BaseBean bb) {
                    }

                    @Override
                    public void onAsyncResponse(BaseBean arg0) {
                    }
                });
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object obj) {

            }
        });
        dialog.show();
    }

    public void endLinkMic() {
        resetLinkMic();
    }

    public boolean isBusy() {
        // Busy while a mic-up wait is open or while the group has a link request pending.
        return micUping || (linkMicGroup != null && linkMicGroup.isLinkRequestPending());
    }

    /**
     * Example: total 600, local remaining 300. ensure 320 gives 280, so the countdown restarts
     * from 280; ensure 290 gives 310 and the local countdown keeps going.
     */
    public void syncCountdown(long ensure) {
        long time = totalSeconds - ensure;
        // restart only when the given time leaves less remaining than the local countdown
        if (time < remainingSeconds) {
            hideCountdown();
            startCountdown(totalSeconds, ensure);
        }
    }

    /** Whether this viewer's own mic is up (the link group's state). */
    public boolean isMicUp() {
        return linkMicGroup != null && linkMicGroup.isMicUp();
    }

    /** The up-mic invite is taken off the screen; the link itself stays as it is. */
    public void hideMicUpView() {
        if (linkMicUpDialog != null) {
            linkMicUpDialog.dismiss();
        }
    }

    /** A tap on the viewer's own mic-up view: while his mic is up it opens the mic's controls. */
    public void onViewClick(View view) {
        if (isMicUp()) {
            showMicUpCtrlDialog();
        }
    }

    /** The room is left for good: the countdown, the dialogs and the pending mic-up wait end. */
    public void release() {
        // All queued handler messages are removed, so the timeout cannot fire after release. The
        // flag is set directly rather than through setMicUping.
        hideCountdown();
        dismissAll();
        handler.removeCallbacksAndMessages(null);
        micUping = false;
        pendingLinkBean = null;
    }
}
