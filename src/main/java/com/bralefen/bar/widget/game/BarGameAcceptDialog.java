/*
 * Shows a received game invitation from a BarGameMessage and lets the user accept or reject it
 * through BarNetManager, with a 60-second countdown that rejects the invitation when it runs out.
 * show stores the message as a fragment argument, onCreate reads it back, and onViewCreated fills
 * the views and starts the timer; onDestroyView or dismissDialog stops the timer. Both network
 * paths share the requesting flag, so only one accept or reject call is in flight at a time. A
 * host context that implements BarGameDialogListener is told when the dialog is shown and hidden,
 * with type 3.
 */
package com.bralefen.bar.widget.game;

import android.app.Dialog;
import android.content.Context;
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

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.game.GameBean;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.message.BarGameMessage;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

public class BarGameAcceptDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Tag under which show adds the fragment to the FragmentManager.
     */
    private final static String TAG = "BarGameAcceptDialog";
    /**
     * Argument key: show writes the message under it and onCreate reads it back, so the message is
     * kept in the fragment's arguments Bundle.
     */
    private final static String EXTRA_GAME = "extra_game";

    private TextView titleView;
    private SimpleDraweeView iconView;
    private TextView descView;
    private TextView tipsView;
    private TextView cancelView;
    /**
     * Invitation being answered; it stays null when no arguments were set, and onStart then
     * dismisses the dialog.
     */
    private BarGameMessage message;
    /**
     * Running 60-second timer, or null once cancelled; cancelCountDown nulls it, so a second
     * cancel does nothing.
     */
    private CountDownTimer countDownTimer;

    private BarGameGroup.BarGameDialogListener dialogListener;
    /**
     * Set in onStart and cleared in onStop, so the hidden notice is sent only after a shown
     * notice.
     */
    private boolean started;
    /**
     * Height in pixels reported to the listener when the dialog is shown: 271 dp converted by
     * DisplayUtils.
     */
    private int dialogHeight;

    private BarGameAcceptListener acceptListener;
    /**
     * True while an accept or reject request is pending; both actions return early while it is
     * set, and every response and failure path clears it.
     */
    private boolean requesting;

    public BarGameAcceptDialog() {
        dialogHeight = DisplayUtils.dip2px(271.0f);
        requesting = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.liveroomkeybroadDialog);

        Bundle argument = getArguments();
        // Arguments are absent when the fragment was not opened through show, and message then
        // stays null.
        if (argument != null) {
            message = argument.getParcelable(EXTRA_GAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bar_game_accept_dialog, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are filled only when a game is attached, but the countdown starts either way.
        if (message != null && message.game != null) {
            GameBean gameBean = message.game;
            titleView.setText(gameBean.title);
            FrescoImageLoader.getInstance().loadImage(iconView, gameBean.icon);
            descView.setText(gameBean.receiveContent);
            tipsView.setText(gameBean.receiveFooter);
        }
        startCountDown();
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.bar_game_accept_title);
        iconView = view.findViewById(R.id.bar_game_accept_icon);
        descView = view.findViewById(R.id.bar_game_accept_desc);
        tipsView = view.findViewById(R.id.bar_game_accept_tips);
        cancelView = view.findViewById(R.id.bar_game_accept_cancel);
        cancelView.setOnClickListener(this);
        view.findViewById(R.id.bar_game_accept_ok).setOnClickListener(this);
        view.findViewById(R.id.bar_game_accept_close).setOnClickListener(this);
        // onClick has no branch for this id, so a tap on the top area is taken without any action.
        view.findViewById(R.id.bar_game_accept_top).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Neither outside touches nor the back key close the dialog, so only dismissDialog
            // closes it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attr = window.getAttributes();
                attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
                attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(attr);
            }
        }
        // Window attributes are set before super.onStart, which shows the dialog.
        super.onStart();
        // Without a message there is nothing to answer, so the dialog closes at once; started is
        // still set and the shown notice still goes out, so onStop can send the matching hidden
        // notice.
        if (message == null) {
            dismissDialog();
        }
        started = true;
        if (dialogListener != null) {
            // Reports type 3 with the height fixed in the constructor.
            dialogListener.onGameDialogShowChanged(true, dialogHeight, 3);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Prevents a hidden notice that has no earlier shown notice.
        if (started) {
            started = false;
            if (dialogListener != null) {
                dialogListener.onGameDialogShowChanged(false, 0, 3);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the listener gets show and hide reports; otherwise
        // dialogListener stays null and reports are skipped.
        if (context instanceof BarGameGroup.BarGameDialogListener) {
            dialogListener = (BarGameGroup.BarGameDialogListener)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached context.
        dialogListener = null;
    }

    @Override
    public void onDestroyView() {
        // The timer is stopped before the view goes away, so onTick no longer writes into the
        // cancel view and onFinish cannot send a reject after teardown.
        cancelCountDown();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // The close and cancel buttons both reject; only the ok button accepts.
        if (i == R.id.bar_game_accept_close) {
            rejectInvite();
        } else if (i == R.id.bar_game_accept_cancel) {
            rejectInvite();
        } else if (i == R.id.bar_game_accept_ok) {
            acceptInvite();
        }
    }

    private void rejectInvite() {
        // Ignores repeat taps, and the countdown's own reject, while a request is pending.
        if (requesting) {
            return;
        }
        // When offline it shows a toast and sends nothing; requesting stays false, so the user can
        // try again.
        if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
        } else {
            requesting = true;
            // The invite id comes from the message, and the dialog closes only if the server
            // answers with errno 0.
            BarNetManager.rejectGameInvite(message.invite_game_id, new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean baseBean) {

                }

                @Override
                public void onResponse(BaseBean baseBean) {
                    // A non-zero errno keeps the dialog open without a toast, and clearing
                    // requesting lets the user retry.
                    if (baseBean != null && baseBean.errno == 0) {
                        dismissDialog();
                    }
                    requesting = false;
                }

                @Override
                public void onFailure(HttpError error, int errorCode, String msg, BaseBean baseBean) {
                    // Shows the server message if there is one, otherwise a fixed fallback text.
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(AppEnvLite.getContext(), "拒绝邀请失败");
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), msg);
                    }
                    requesting = false;
                }
            });
            // Logged right after sending, before the outcome is known; this path logs result "1"
            // and acceptInvite logs "0".
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "pop_invitied_game", "result", "1");
        }
    }

    private void acceptInvite() {
        if (requesting) {
            return;
        }
        if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
        } else {
            requesting = true;
            // Same flow as rejectInvite, except that on success the accept listener runs before
            // the dialog is dismissed.
            BarNetManager.acceptGameInvite(message.invite_game_id, new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean baseBean) {

                }

                @Override
                public void onResponse(BaseBean baseBean) {
                    if (baseBean != null && baseBean.errno == 0) {
                        if (acceptListener != null) {
                            // BarGameGroup uses this callback to set its role to member before the
                            // dialog goes away.
                            acceptListener.onAccepted();
                        }
                        dismissDialog();
                    }
                    requesting = false;
                }

                @Override
                public void onFailure(HttpError error, int errorCode, String msg, BaseBean baseBean) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(AppEnvLite.getContext(), "接受邀请失败");
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), msg);
                    }
                    requesting = false;
                }
            });
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "pop_invitied_game", "result", "0");
        }
    }

    private void startCountDown() {
        // Cancels any earlier timer, so a restart never leaves two timers running.
        cancelCountDown();
        // 60,000 ms in total, ticking every 1,000 ms.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (cancelView != null) {
                    // The cast applies before the division, so 59,400 ms gives 59,400 / 1000 = 59
                    // seconds in the reject label.
                    cancelView.setText(StringUtilsLite.getString(R.string.bar_game_reject, (int)millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                // A timeout counts as a reject and makes the same network call; it is skipped
                // while a request is pending, and offline it only shows a toast.
                rejectInvite();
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

    public void dismissDialog() {
        // The timer is stopped first so it cannot fire a reject after the user's choice.
        cancelCountDown();
        // Dismisses only while the dialog is visible, allowing state loss so a call after state is
        // saved does not throw.
        if (getDialog() != null && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    public void show(FragmentManager fragmentManager, BarGameMessage message) {
        // Does nothing when either argument is null.
        if (fragmentManager != null && message != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putParcelable(EXTRA_GAME, message);
            setArguments(bundle);
            // The fragment is added only once, because BarGameGroup reuses one instance across
            // invitations.
            if (!isAdded()) {
                fragmentTransaction.add(this, TAG);
            }
            // Exceptions from the commit are logged and swallowed, so show never throws to its
            // caller.
            try {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentTransaction.show(this);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void setAcceptListener(BarGameAcceptListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    /**
     * Called only after the server confirms an accept with errno 0.
     */
    public interface BarGameAcceptListener {
        void onAccepted();
    }
}
