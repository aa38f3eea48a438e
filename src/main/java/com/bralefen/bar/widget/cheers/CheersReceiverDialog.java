/*
 * Full-screen, non-cancelable dialog asking the user to accept or refuse a cheers invite, with a
 * 60-second countdown on the refuse label. onCreate reads the invite id, camera flag and gender
 * from the arguments and prefetches three BarResManager images that later fill the accept and
 * refuse buttons. Tapping accept notifies listener.onAccept and shows a connecting title and the
 * wait image; refusing, or the countdown ending, calls listener.onReject and dismisses. state
 * records idle (1) or waiting (3) and is passed to onReject. requestAccept sends a cancelInvite
 * request and moves to the waiting state on success.
 */
package com.bralefen.bar.widget.cheers;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

/**
 * 干杯邀请确认弹框
 */
public class CheersReceiverDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Public and set through setListener; null-checked before each callback.
     */
    public ReceiverCheerListener listener;
    private static final String TAG = "CheersReceiverDialog";
    private static final String EXTRA_INVITE_ID = "extra_inviteid";
    private static final String EXTRA_SHOW_CAMERA = "extra_show_camera";
    private static final String EXTRA_GENDER ="extra_gender";


    /**
     * Countdown length used by startCountDown.
     */
    private static final int TIMEOUT_SECONDS = 60;

    private TextView titleView;
    private SimpleDraweeView rejectView;
    private TextView rejectTextView;
    private SimpleDraweeView acceptView;
    private LottieAnimationView tipsView;

    private CountDownTimer countDownTimer;

    private String inviteId;
    private String gender;
    private boolean showCamera;
    private boolean accepted = false;
    /**
     * 1 after showIdleState, 3 after showWaitingState; passed to onReject so the listener knows
     * which phase ended.
     */
    private int state = 1;

    /**
     * Resource paths resolved once in onCreate and prefetched there, so the button images can come
     * from cache when loaded.
     */
    private String acceptUrl;
    private String refuseUrl;
    private String waitUrl;
    /**
     * Guards requestAccept so only one request is in flight.
     */
    private boolean requesting = false;

    /**
     * Set on the first accept tap so later taps are ignored; dismissDialog clears it so a reused
     * instance can accept again.
     */
    private boolean connecting = false;

    public CheersReceiverDialog() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.liveroomkeybroadDialog);
        Bundle bundle = getArguments();
        // getArguments is read without a null check, so showDialog must have set the arguments
        // before this runs.
        inviteId = bundle.getString(EXTRA_INVITE_ID);
        showCamera = bundle.getBoolean(EXTRA_SHOW_CAMERA);
        gender = bundle.getString(EXTRA_GENDER);
        accepted = false;
        // Each path becomes a URI through FrescoImageLoader.buildUri wherever it is loaded.
        acceptUrl = BarResManager.getInstance().getResPath("accept_tipsiness_bar");
        refuseUrl = BarResManager.getInstance().getResPath("refuse_tipsiness_bar");
        waitUrl = BarResManager.getInstance().getResPath("wait_tipsiness_bar");
        FrescoImageLoader.getInstance().prefetch(FrescoImageLoader.buildUri(acceptUrl),null);
        FrescoImageLoader.getInstance().prefetch(FrescoImageLoader.buildUri(waitUrl),null);
        FrescoImageLoader.getInstance().prefetch(FrescoImageLoader.buildUri(refuseUrl),null);
    }

    @Override
    public void onStart() {
        // Sized before super.onStart shows the dialog; not cancelable, so only the buttons, the
        // timer or dismissDialog close it.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;

                window.setAttributes(params);
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        cancelCountDown();
        super.onDestroyView();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_bar_link_layout, container, false);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The idle look is drawn before the countdown starts, so the timer runs against the
        // visible refuse and accept buttons.
        showIdleState();
        startCountDown();
    }

    private void bindViews(View contentView) {
        titleView = contentView.findViewById(R.id.bar_cheer_title);
        tipsView = contentView.findViewById(R.id.bar_invite_tips);
        rejectView = contentView.findViewById(R.id.bar_cheer_reject);
        acceptView = contentView.findViewById(R.id.bar_cheer_accept);
        rejectTextView = contentView.findViewById(R.id.bar_cheer_reject_text);

        rejectView.setOnClickListener(this);
        acceptView.setOnClickListener(this);
        contentView.findViewById(R.id.bar_cheer_dialog_close).setOnClickListener(this);
    }

    private void startCountDown() {
        cancelCountDown();
        countDownTimer = new CountDownTimer(1000*TIMEOUT_SECONDS,1000) {
            @Override
            public void onTick(long l) {
                // (int)l then /1000 gives whole seconds left, e.g. l = 42 500 shows 拒绝（42）.
                int time = (int)l/1000;
                rejectTextView.setText("拒绝（" + time+"）");
            }

            @Override
            public void onFinish() {
                // A timeout reports result 1.
                notifyResult(1);
            }
        };
        countDownTimer.start();
    }

    private void showIdleState() {
        // Makes both buttons visible with the refuse and accept images, undoing showWaitingState.
        state = 1;
        if (rejectView != null) {
            rejectView.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(rejectView, FrescoImageLoader.buildUri(refuseUrl));
        }
        if (acceptView != null) {
            acceptView.setVisibility(View.VISIBLE);
            FrescoImageLoader.getInstance().loadImage(acceptView, FrescoImageLoader.buildUri(acceptUrl));
        }
        if (titleView != null) {
            titleView.setText(getString(R.string.bar_cheer_link_title, getPartnerLabel()));
        }
        // Starts the Lottie tips animation each time the idle look is shown.
        tipsView.playAnimation();
    }

    private String getPartnerLabel() {
        // "F" returns 小姐姐; any other gender, null included, returns 小哥哥.
        if (TextUtils.equals("F",gender)) {
            return "小姐姐" ;
        }
        return "小哥哥";
    }

    private void showWaitingState() {
        // Both buttons are hidden in the waiting state, so no further tap can refuse or accept.
        state =3;
        if (rejectView != null) {
            rejectView.setVisibility(View.INVISIBLE);
        }
        if (acceptView != null) {
            acceptView.setVisibility(View.INVISIBLE);
        }
        if (titleView != null) {
            titleView.setText(R.string.bar_cheer_waiting);
        }
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Calls onReject with the given result, dismisses, and logs the event with code 1; the refuse
     * tap passes the current state, the timer passes 1.
     */
    protected void notifyResult(int result) {
        if (listener != null) {
            listener.onReject(result);
        }
        dismissDialog();
        EventAgentWrapper.onBarDrinkInvite(AppEnvLite.getContext(), UserUtils.getUserId(), inviteId,1);
    }

    /**
     * Sends BarNetManager.cancelInvite for this invite. On errno 0 it sets accepted, stops the
     * timer and shows the waiting state if the dialog is still showing; otherwise, or on failure,
     * it toasts, reports onReject with the current state and dismisses. The event with code 0 is
     * logged when the request is sent.
     */
    protected void requestAccept() {
        if (requesting) {
            return;
        }
        requesting = true;
        BarNetManager.cancelInvite(inviteId, new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                requesting = false;
                // Skips UI work once no longer added; requesting was already cleared.
                if (!isAdded()) {
                    return;
                }
                if (baseBean != null && baseBean.errno == 0) {
                    accepted = true;
                    cancelCountDown();
                    if (getDialog()!=null&&getDialog().isShowing()) {
                        showWaitingState();
                    }
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), "干杯失败");
                    if (listener != null) {
                        listener.onReject(state);
                    }
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(HttpError error, int responseCode, String msg, BaseBean baseBean) {
                requesting = false;
                if (!isAdded()) {
                    return;
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), msg);
                }
                if (listener != null) {
                    listener.onReject(state);
                }
                dismissDialog();
            }
        });
        EventAgentWrapper.onBarDrinkInvite(AppEnvLite.getContext(), UserUtils.getUserId(), inviteId,0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bar_cheer_reject) {
            notifyResult(state);
        } else if (id == R.id.bar_cheer_accept) {
           // connecting blocks repeated taps. The countdown is stopped and the refuse label loses
           // its seconds, so the timer can no longer refuse. The accept button is disabled and
           // shows the wait image until dismissDialog restores it.
           if (connecting) {
               return;
           }
            connecting = true;
            titleView.setText("连接中");
            cancelCountDown();
            rejectTextView.setText("拒绝");
            if (listener != null) {
                listener.onAccept();
            }
            acceptView.setEnabled(false);
            FrescoImageLoader.getInstance().loadImage(acceptView, FrescoImageLoader.buildUri(waitUrl));
        } else if (id == R.id.bar_cheer_dialog_close) {
            // The close button does nothing until accepted, which only requestAccept sets.
            if (!accepted) {
                return;
            }
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * A null manager or empty invite id shows nothing; gender goes into the arguments and is read
     * in onCreate.
     */
    public void showDialog(FragmentManager fm , String inviteId,boolean showCamera, String gender) {
        if (fm == null || TextUtils.isEmpty(inviteId)) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        Bundle args = new Bundle();
        args.putString(EXTRA_INVITE_ID, inviteId);
        args.putBoolean(EXTRA_SHOW_CAMERA, showCamera);
        args.putString(EXTRA_GENDER, gender);
        setArguments(args);

        // Added under TAG only when not already added; commit exceptions are printed and
        // swallowed.
        if (!isAdded()) {
            ft.add(this, TAG);
        }
        try {
            ft.commitAllowingStateLoss();
            ft.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        // Resets the accept button (connecting cleared, enabled, accept image) before dismissing,
        // so a reused instance opens in its idle look.
        cancelCountDown();
        connecting = false;
        if (acceptView != null) {
            acceptView.setEnabled(true);
            FrescoImageLoader.getInstance().loadImage(acceptView, FrescoImageLoader.buildUri(acceptUrl));
        }
        if (getDialog() != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Same as dismissDialog; BarCheersGroup calls it when a clink closes the invite dialogs.
     */
    public void closeDialog() {
        dismissDialog();
    }

    public void setListener(ReceiverCheerListener listener) {
        this.listener = listener;
    }

    public interface ReceiverCheerListener {
        /**
         * Fires on the accept tap, before any network request.
         */
        void onAccept();

        /**
         *
         * @param state = 1 idle状态 ,3 等待状态
         */
        void onReject(int state);
        void onClose();
    }
}
