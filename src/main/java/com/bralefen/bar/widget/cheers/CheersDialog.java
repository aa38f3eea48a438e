/*
 * Full-screen, non-cancelable invite dialog with a 60-second countdown shown on the accept button.
 * Accepting, by tap or when the countdown ends, calls BarNetManager.cancelInvite with the invite
 * id. On success the view switches to a waiting title with both buttons hidden; an error or
 * failure toasts, calls listener.onReject and dismisses. Rejecting calls onReject and dismisses at
 * once, and the close button reaches listener.onClose only after a successful request has set
 * accepted. showDialog stores the invite id and camera flag in the arguments that onCreate reads.
 */
package com.bralefen.bar.widget.cheers;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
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

import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

/**
 * 酒馆干杯邀请弹框
 */
public class CheersDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Public and set through setListener; every callback use checks it for null.
     */
    public CheerListener listener;
    private static final String TAG = "CheersDialog";

    /**
     * Argument keys written by showDialog and read back in onCreate.
     */
    private static final String EXTRA_INVITE_ID = "extra_inviteid";
    private static final String EXTRA_SHOW_CAMERA = "extra_show_camera";

    private ConstraintLayout rootView;
    private TextView titleView;
    private TextView descView;
    private TextView rejectView;
    private TextView acceptView;

    private CountDownTimer countDownTimer;

    private String inviteId;
    private boolean showCamera;
    /**
     * Set only after the request returns errno 0; until then the close button does nothing.
     */
    private boolean accepted = false;
    /**
     * True while a cancelInvite request is in flight, so repeated taps, or the timer finishing
     * during the request, send no second request.
     */
    private boolean requesting = false;

    public CheersDialog() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.liveroomkeybroadDialog);
        Bundle bundle = getArguments();
        // getArguments is read without a null check, so the instance must be shown through
        // showDialog, which sets the arguments first.
        inviteId = bundle.getString(EXTRA_INVITE_ID);
        showCamera = bundle.getBoolean(EXTRA_SHOW_CAMERA);
        accepted = false;
    }

    @Override
    public void onStart() {
        // Window attributes are set before super.onStart shows the dialog, so it opens
        // full-screen. With cancelable false, back presses and outside touches do not close it;
        // only the buttons, the countdown or dismissDialog do.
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
        // Stops the timer before the views go away, so onTick and onFinish stop firing for a
        // torn-down view.
        cancelCountDown();
        super.onDestroyView();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_bar_cheer_layout, container, false);
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The countdown starts once the views exist, so onTick can write to acceptView.
        startCountDown();
    }

    private void bindViews(View contentView) {
        rootView = contentView.findViewById(R.id.bar_cheer_root_view);
        titleView = contentView.findViewById(R.id.bar_cheer_title);
        descView = contentView.findViewById(R.id.bar_cheer_desc);
        rejectView = contentView.findViewById(R.id.bar_cheer_reject);
        acceptView = contentView.findViewById(R.id.bar_cheer_accept);
        
        titleView.setText(R.string.bar_cheer_title);
        // showCamera picks between the camera text and the audio text.
        descView.setText(showCamera ? R.string.bar_cheer_desc : R.string.bar_cheer_desc_audio);
        descView.setVisibility(View.VISIBLE);
        rejectView.setOnClickListener(this);
        acceptView.setOnClickListener(this);
        contentView.findViewById(R.id.bar_cheer_dialog_close).setOnClickListener(this);
    }

    private void startCountDown() {
        // Cancels any earlier timer so only one runs.
        cancelCountDown();
        // 60 000 ms in all, ticking each second; each tick shows the whole seconds left, e.g. l =
        // 42 500 gives 42. When it runs out the invite is accepted, not rejected.
        countDownTimer = new CountDownTimer(1000*60,1000) {
            @Override
            public void onTick(long l) {
                if (acceptView != null) {
                    acceptView.setText(StringUtilsLite.getString(R.string.bar_cheer_time, (int)l/1000));
                }
            }

            @Override
            public void onFinish() {
                acceptInvite();
            }
        };
        countDownTimer.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Notifies the listener before dismissing and logs the event with code 1, where the accept
     * path logs 0.
     */
    protected void rejectInvite() {
        if (listener != null) {
            listener.onReject();
        }
        dismissDialog();
        EventAgentWrapper.onBarDrinkInvite(AppEnvLite.getContext(), UserUtils.getUserId(), inviteId,1);
    }

    /**
     * The analytics event at the end is sent as soon as the request is issued, not after its
     * result.
     */
    protected void acceptInvite() {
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
                // Skips UI work once no longer added. requesting is cleared first so a later accept
                // can still run.
                if (!isAdded()) {
                    return;
                }
                // errno 0 counts as success; a null bean or any other errno is handled like a
                // failure.
                if (baseBean != null && baseBean.errno == 0) {
                    accepted = true;
                    cancelCountDown();
                    // The view switch applies only while the dialog is showing, but accepted and
                    // the stopped timer hold either way.
                    if (getDialog()!=null&&getDialog().isShowing()) {
                        if (rejectView != null) {
                            rejectView.setVisibility(View.INVISIBLE);
                        }
                        if (acceptView != null) {
                            acceptView.setVisibility(View.INVISIBLE);
                        }
                        if (titleView != null) {
                            titleView.setText(R.string.bar_cheer_waiting);
                        }
                        if (descView != null) {
                            descView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), "干杯失败");
                    if (listener != null) {
                        listener.onReject();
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
                    listener.onReject();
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
            rejectInvite();
        } else if (id == R.id.bar_cheer_accept) {
            acceptInvite();
        } else if (id == R.id.bar_cheer_dialog_close) {
            if (!accepted) {
                return;
            }
            if (listener != null) {
                listener.onClose();
            }
        }
    }
    
    public void showDialog(FragmentManager fm , String inviteId,boolean showCamera) {
        // A null manager or empty invite id shows nothing.
        if (fm == null || TextUtils.isEmpty(inviteId)) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        Bundle args = new Bundle();
        args.putString(EXTRA_INVITE_ID, inviteId);
        args.putBoolean(EXTRA_SHOW_CAMERA, showCamera);
        setArguments(args);
        // An instance that is already added does not rerun onCreate, so the fields are set here too.
        this.inviteId = inviteId;
        this.showCamera = showCamera;

        // Adds under TAG only when not already added, so a reused instance is not added twice.
        if (!isAdded()) {
            ft.add(this, TAG);
        }
        try {
            // commitAllowingStateLoss lets the transaction go through even after the host has
            // saved its state; any exception is printed and swallowed.
            ft.commitAllowingStateLoss();
            ft.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the countdown first so onFinish cannot accept after closing; dismisses only when a
     * dialog exists, allowing state loss.
     */
    public void dismissDialog() {
        cancelCountDown();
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

    public void setListener(CheerListener listener) {
        this.listener = listener;
    }

    /**
     * onReject follows a rejection or a failed request; onClose follows the close button after
     * acceptance.
     */
    public interface CheerListener {
        void onReject();
        void onClose();
    }
}
