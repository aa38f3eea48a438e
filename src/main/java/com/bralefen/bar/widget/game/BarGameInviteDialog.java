/*
 * Lets the current user invite another user, given by invitedId, to a chosen game and sends the
 * invitation through BarNetManager. show passes the game and the target id as fragment arguments,
 * onCreate reads them, and onViewCreated fills the views from the game. The submitting flag
 * decides what the close, top and back actions do: while an invite is pending or after it has
 * succeeded, close is handed to the owner's BarGameInviteListener instead of dismissing the
 * dialog. When the dialog stops, a host context that implements BarGameDialogListener is told it
 * was hidden, with type 2.
 */
package com.bralefen.bar.widget.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.bralefen.bar.bean.game.GameInviteResult;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ToastUtils;

public class BarGameInviteDialog extends DialogFragment implements View.OnClickListener {

    private final static String TAG = "BarGameInviteDialog";
    /**
     * Argument keys that show writes and onCreate reads back.
     */
    private final static String EXTRA_INVITED_ID = "extra_invited_id";
    private final static String EXTRA_GAME = "extra_game";

    private TextView titleView;
    private SimpleDraweeView iconView;
    private TextView descView;
    private TextView tipsView;
    private TextView submitView;
    /**
     * Game being offered; null only when the fragment was created without arguments.
     */
    private GameBean game;

    private BarGameInviteListener inviteListener;
    private BarGameGroup.BarGameDialogListener dialogListener;
    /**
     * Set in onStart and cleared in onStop, so the hidden notice is sent at most once per start.
     */
    private boolean started;

    /**
     * True from the moment a request is sent; it is cleared on failure or a non-zero errno but
     * kept after a success, so the dialog stays in its inviting state.
     */
    private boolean submitting;
    /**
     * Target user; onStart closes the dialog when it is empty.
     */
    private String invitedId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BarGameInviteDialog);
        // Reset each time the fragment is created, because BarGameGroup reuses one instance across
        // invitations.
        submitting = false;
        Bundle argument = getArguments();
        if (argument != null) {
            invitedId = argument.getString(EXTRA_INVITED_ID);
            game = argument.getParcelable(EXTRA_GAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bar_game_invite_dialog, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.bar_game_invite_title);
        iconView = view.findViewById(R.id.bar_game_invite_icon);
        descView = view.findViewById(R.id.bar_game_invite_desc);
        tipsView = view.findViewById(R.id.bar_game_invite_tips);
        submitView = view.findViewById(R.id.bar_game_invite_submit);
        submitView.setOnClickListener(this);
        view.findViewById(R.id.bar_game_invite_close).setOnClickListener(this);
        view.findViewById(R.id.bar_game_invite_top).setOnClickListener(this);
        // Restores the button each time the view is built, since a successful invite disables it
        // and sets the inviting text.
        submitView.setEnabled(true);
        submitView.setText(R.string.bar_game_invite);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a game the views keep their layout defaults.
        if (game != null) {
            titleView.setText(game.title);
            FrescoImageLoader.getInstance().loadImage(iconView, game.icon);
            descView.setText(game.content);
            tipsView.setText(game.footer);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BarGameGroup.BarGameDialogListener) {
            dialogListener = (BarGameGroup.BarGameDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dialogListener = null;
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Outside touches and the default back handling never close the dialog; the key
            // listener below decides instead.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attr = window.getAttributes();
                attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
                attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(attr);
            }
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back closes the dialog only when idle; while submitting it returns
                        // false, and because the dialog is not cancelable the press then has no
                        // effect.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && !submitting) {
                            dismissDialog();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        // The window attributes and the key listener are set before super.onStart shows the
        // dialog.
        super.onStart();
        // An empty target means there is no one to invite, so the dialog closes at once.
        if (TextUtils.isEmpty(invitedId)) {
            dismissDialog();
        }
        // Only onStop reports to the listener; no shown notice is sent from here.
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (started) {
            started = false;
            if (dialogListener != null) {
                // Reports type 2 with height 0.
                dialogListener.onGameDialogShowChanged(false, 0, 2);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.bar_game_invite_close) {
            // While submitting, close goes to the listener through closeDialog, and the dialog
            // stays open unless the owner dismisses it.
            if (submitting) {
                closeDialog();
            } else {
                dismissDialog();
            }
        } else if (i == R.id.bar_game_invite_top) {
            // A tap on the top area closes the dialog only when idle.
            if (!submitting) {
                dismissDialog();
            }
        } else if (i == R.id.bar_game_invite_submit) {
            // When offline a tap only shows a toast; nothing is sent and submitting is left
            // unchanged.
            if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
                ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(R.string.world_rpkg_tip_noline));
            } else {
                submitInvite();
            }
        }
    }

    private void submitInvite() {
        // Blocks double taps: a tap while a request is pending, or after one has succeeded, sends
        // nothing.
        if (submitting) {
            return;
        }
        submitting = true;
        // Sends the target user and the game id, and the result arrives through the listener
        // below.
        BarNetManager.inviteGame(invitedId, game.gameid, new ModelRequestListener<GameInviteResult>() {
            @Override
            public void onAsyncResponse(GameInviteResult baseBean) {

            }

            @Override
            public void onResponse(GameInviteResult baseBean) {
                // On errno 0 the button is disabled with the inviting text, the owner is told, and
                // analytics records result 0.
                if (baseBean != null && baseBean.errno == 0) {
                    submitView.setEnabled(false);
                    submitView.setText(R.string.bar_game_inviting);
                    if (inviteListener != null) {
                        inviteListener.onInvited();
                    }
                    EventAgentWrapper.onBarGameInvite(AppEnvLite.getContext(), game.gameid, 0);
                } else {
                    // A non-zero errno clears submitting so the user can retry; no toast is shown,
                    // and analytics records result 1.
                    submitting = false;
                    EventAgentWrapper.onBarGameInvite(AppEnvLite.getContext(), game.gameid, 1);
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, GameInviteResult baseBean) {
                // A failure also clears submitting, and the server message is shown only when
                // there is one.
                submitting = false;
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(AppEnvLite.getContext(), msg);
                }
                EventAgentWrapper.onBarGameInvite(AppEnvLite.getContext(), game.gameid, 1);
            }
        });
    }

    private void closeDialog() {
        // Does nothing when no invite listener is set.
        if (inviteListener != null) {
            inviteListener.onClickClose();
        }
    }

    public void dismissDialog() {
        // Dismisses only while the dialog is visible, allowing state loss so a call after state is
        // saved does not throw.
        if (getDialog() != null && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    public void show(FragmentManager fragmentManager, GameBean game, String invitedId) {
        // Shows nothing when the manager or the game is null or invitedId is empty.
        if (fragmentManager != null && game != null && !TextUtils.isEmpty(invitedId)) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_INVITED_ID, invitedId);
            bundle.putParcelable(EXTRA_GAME, game);
            setArguments(bundle);
            // Added only once; later calls on the same instance just replace the arguments and
            // commit.
            if (!isAdded()) {
                fragmentTransaction.add(this, TAG);
            }
            // Commit errors are logged and swallowed, so callers never see them.
            try {
                fragmentTransaction.commitAllowingStateLoss();
                fragmentTransaction.show(this);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void setInviteListener(BarGameInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    public interface BarGameInviteListener {
        /**
         * Called after the server answers the invite with errno 0.
         */
        void onInvited();

        /**
         * Called when the close button is tapped while submitting.
         */
        void onClickClose();
    }

}
