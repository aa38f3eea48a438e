/*
 * Shows an incoming link invite and reports the user's answer through LinkConnectListener.
 * showInvite shows the dialog, binds the invite's fields and starts a countdown of timeoutSeconds;
 * the reject button, the countdown ending and cancel() all report onReject. The accept button
 * first checks the dynamic loader: if it is not loaded, a download dialog opens and acceptance
 * waits for onSuccess, otherwise onAccept is reported at once. dismiss() clears the listener and
 * stops the timer, so every report has to happen before dismissing. Subclasses can swap the
 * layout, view binding, data binding and timeout.
 */
package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomAuthorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.view.DownloadIndicator;
import com.bralefen.dialog.DownloadIndicatorDialog;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.UserLevelView;

/**
 * PRoom 连麦邀请弹窗
 */

public class LinkConnectDialog extends Dialog implements DownloadIndicatorDialog.DownloadListener {
    private static final int TIMEOUT_SECONDS = 10;
    /** Seconds of the running invite's countdown; a subclass may give its own. */
    protected int timeoutSeconds = TIMEOUT_SECONDS;

    private RelativeLayout bgLayout;

    private GoldBorderRoundedView headIcon;
    private TextView nicknameView;
    private TextView addressView;
    private TextView msgView;

    private ImageView sexView;
    private UserLevelView levelView;

    private TextView invitedMsgView;

    private TextView msgTitleView;

    private TextView cancelView;
    private CountDownTimer countDownTimer;

    /**
     * Set by showInvite and passed unchanged to both listener callbacks; null before the first
     * invite.
     */
    protected PRoomLinkBean linkBean;

    protected LinkConnectListener listener;

    /**
     * Shared by the reject button, the countdown end and cancel(), so each of them reports a
     * rejection of the current invite.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (listener != null) {
                listener.onReject(linkBean);
            }
        }
    };

    public LinkConnectDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before bindViews, because bindViews looks up every view by
        // id in it.
        setLayout();
        bindViews();
        setOnCancelListener(cancelListener);
    }

    protected void setLayout() {
        setContentView(R.layout.dialog_proom_lianmai_invite);
    }

    protected void adjustSoftInput() {
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void showInvite(PRoomLinkBean proomLinkBean) {
        // Dialog runs onCreate during its first show(), so showing first guarantees the views
        // bindData writes to are bound.
        super.show();
        linkBean = proomLinkBean;
        bindData();
    }

    protected void bindData() {
        PRoomAuthorBean managerBean = linkBean.manager;
        headIcon.setData(
                null,
                linkBean.avatar,
                0,
                0);

        // The inviter is shown only by avatar and title; nickname, address and level are hidden
        // for this invite.
        nicknameView.setVisibility(View.GONE);
        addressView.setVisibility(View.GONE);
        levelView.setVisibility(View.GONE);

        msgTitleView.setVisibility(View.VISIBLE);
        msgTitleView.setText(linkBean.pname);

        // A missing link object falls through to the video wording.
        if (linkBean.link != null && linkBean.link.isRadioMode()) {
            msgView.setText("邀请您进行语音连线");
        } else {
            msgView.setText("邀请您进行视频连线");
        }

        invitedMsgView.setVisibility(View.VISIBLE);
        // The label starts at the full timeout, for example "(10)" with the default ten seconds,
        // and onTick then counts it down.
        cancelView.setText("拒绝(" + timeoutSeconds + ")");
        cancelView.setTextColor(getContext().getResources().getColor(R.color.gray));

        invitedMsgView.setVisibility(View.VISIBLE);
        invitedMsgView.setText(R.string.proom_invite_live_dialog_msg);

        startCountDown();
    }

    private void startCountDown() {
        // Stops a previous timer first so a second showInvite does not leave two countdowns
        // running against one dialog.
        cancelCountDown();
        // Total time is timeoutSeconds in milliseconds with one tick per second, so the default
        // gives 10000 ms and a tick each 1000 ms.
        countDownTimer = new CountDownTimer(1000 * timeoutSeconds, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (cancelView != null) {
                    cancelView.setText("拒绝(" + (int) millisUntilFinished / 1000 + ")");
                }
            }

            @Override
            public void onFinish() {
                // The rejection is reported before dismiss(), because dismiss() nulls the listener
                // that cancelListener calls.
                if (cancelListener != null) {
                    cancelListener.onCancel(LinkConnectDialog.this);
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        };
        countDownTimer.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulling the field makes repeated calls, such as from both the reject button and
            // dismiss(), do nothing after the first.
            countDownTimer = null;
        }
    }

    protected void bindViews() {
        bgLayout = (RelativeLayout) findViewById(R.id.dialog_layout_bg);
        headIcon = (GoldBorderRoundedView) findViewById(R.id.head_icon);
        nicknameView = (TextView) findViewById(R.id.nickname);
        addressView = (TextView) findViewById(R.id.address);

        msgView = (TextView) findViewById(R.id.msg);
        invitedMsgView = (TextView) findViewById(R.id.invited_msg);
        msgTitleView = (TextView) findViewById(R.id.msg_title);
        sexView = (ImageView) findViewById(R.id.img_sex);
        levelView = (UserLevelView) findViewById(R.id.user_level_view);
        cancelView = (TextView) findViewById(R.id.cancel);
        TextView connectView = (TextView) findViewById(R.id.ok);
        connectView.setText("接受");
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stopping the timer first keeps onFinish from reporting a second rejection after
                // this one.
                cancelCountDown();
                if (cancelListener != null) {
                    cancelListener.onCancel(LinkConnectDialog.this);
                }
                dismiss();
            }
        });

        connectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the download dialog is shown, the invite stays open and acceptance happens
                // only through onSuccess().
                if (showDownloadIfNeeded(LinkConnectDialog.this.getContext(), LinkConnectDialog.this)) {
                    return;
                }
                // accept() must come before dismiss(), which would otherwise clear the listener
                // before onAccept is sent.
                accept();
                dismiss();
            }
        });
    }

    /**
     * 显示增量下载弹框
     */
    public static boolean showDownloadIfNeeded(Context context, DownloadIndicatorDialog.DownloadListener downloadListener) {
        boolean show = !DynamicLoaderMgr.getInstance().isLoaded();
        if (show) {
            DownloadIndicatorDialog downloadIndicatorDialog = new DownloadIndicatorDialog(context, downloadListener);
            downloadIndicatorDialog.setStateDelegate(new DownloadIndicator.StateDelegate() {
                @Override
                protected String getDownloadingPrefix() {
                    return "连麦初始化";
                }
            });
            downloadIndicatorDialog.show();
            return true;
        }
        return false;
    }

    public void setListener(LinkConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailed(DynamicLoadListener.CompleteType completeType) {

    }

    @Override
    public void onSuccess() {
        accept();
    }

    /**
     * Reports acceptance only while a listener is attached; after dismiss() has run, a late
     * onSuccess reaches no one.
     */
    private void accept() {
        if (listener != null) {
            listener.onAccept(linkBean);
        }
    }

    @Override
    public void cancel() {
        // The cancel listener is otherwise posted and runs after dismiss() has cleared listener.
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
        super.cancel();
    }

    @Override
    public void dismiss() {
        // The listener is cleared after the window closes, so any later timer or download callback
        // reports nothing.
        super.dismiss();
        listener = null;
        cancelCountDown();
    }

    public interface LinkConnectListener {
        void onAccept(PRoomLinkBean linkBean);

        void onReject(PRoomLinkBean linkBean);
    }
}
