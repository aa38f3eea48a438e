/*
 * Shows a user's profile card for a link (co-hosting) request in one of two modes: answering an
 * invitation, with a 12-second countdown that cancels on its own, or sending an invitation. The
 * dialog is reused; show(type, link) displays it and then refills every view through updateView,
 * which resets the countdown. Before the invite or accept action goes through, showADialog checks
 * whether the dynamically loaded module is ready. If it is not, a download dialog opens with this
 * dialog as its listener, and onSuccess finishes the action later. The handler, runnable,
 * timeCount and isCancel together drive the countdown.
 */
package com.prinono.zego.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.glide.GlideImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.view.DownloadIndicator;
import com.bralefen.dialog.DownloadIndicatorDialog;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.dynamicloader.FilesWishList;
import com.bralefen.live.audio.AudioLiveStateGetter;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.HostLevelView;
import com.bralefen.views.UserLevelView;

/**
 * 连麦邀请弹窗
 */
public class LianMaiInviteDialog extends Dialog implements DownloadIndicatorDialog.DownloadListener {

    /**
     * The Handler is bound to the looper of the thread that constructs the dialog, so countdown
     * ticks run on that thread.
     */
    private Handler handler = new Handler();
    private boolean isInvited;//true-被邀请状态 false-主动邀请状态

    private TextView cancel;
    private RelativeLayout bgLayout;
    private TextView txt_invite;

    private ImageView mAvatarLayout;
    private TextView nickname;
    private TextView address;
    private TextView msg;
    private TextView invitedMsg;
    private ImageView sex;
    private UserLevelView userLevelView;
    private HostLevelView hostLevelView;
    /**
     * Seconds left on the accept countdown; updateView resets it to 12 on every show.
     */
    private int timeCount = 12;
    /**
     * A tick that was already posted checks this flag first, so it stops counting once the dialog
     * is dismissed or cancelled.
     */
    private boolean isCancel;
    protected boolean isLand;

    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Each tick lowers the count by one and refreshes the cancel label. It posts itself again only
     * while the count is above zero. Starting from 12, the twelfth tick, about 12 seconds in,
     * reaches 0, notifies cancelListener and dismisses the dialog.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isCancel) {
                return;
            }
            timeCount--;
            cancel.setText(StringUtils.getString(R.string.lianmai_cancel_countdown, timeCount));
            if (timeCount == 0) {
                if (cancelListener != null) {
                    cancelListener.onCancel(LianMaiInviteDialog.this);
                }
                if (LianMaiInviteDialog.this.isShowing()) {
                    dismiss();
                }
            }
            if (timeCount > 0) {
                handler.postDelayed(runnable, 1000);
            }
        }
    };
    protected SlaveLink slaveLink;
    protected int type;

    public LianMaiInviteDialog(@NonNull Context context, boolean isLand) {
        super(context, com.bralefen.baseui.R.style.DialogTheme);
        this.isLand = isLand;
    }

    /**
     * Returns true when the module is not loaded and a download dialog was shown; the caller must
     * then stop and wait for the listener's onSuccess. Returns false when the caller can go ahead
     * at once.
     */
    public static boolean showADialog(Context context, DownloadIndicatorDialog.DownloadListener listener) {
        if (!DynamicLoaderMgr.getInstance().isLoaded()) {
            DownloadIndicatorDialog dialog = new DownloadIndicatorDialog(context, listener, FilesWishList.LIANMAI);
            dialog.setStateDelegate(new DownloadIndicator.StateDelegate() {
                @Override
                protected String getDownloadingPrefix() {
                    return StringUtils.getString(R.string.lianmai_downloading_prefix);
                }
            });
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * The flag is set after the dialog closes, so any countdown tick still queued returns without
     * counting or notifying.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        isCancel = true;
    }

    protected void initDialogParams() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    protected void initView() {
        bgLayout = (RelativeLayout) findViewById(R.id.bg_layout);
        mAvatarLayout = (ImageView) findViewById(R.id.avatar);
        nickname = (TextView) findViewById(R.id.nickname);
        address = (TextView) findViewById(R.id.address);
        msg = (TextView) findViewById(R.id.msg);
        invitedMsg = (TextView) findViewById(R.id.invited_msg);
        sex = (ImageView) findViewById(R.id.sex);
        userLevelView = (UserLevelView) findViewById(R.id.user_level_view);
        hostLevelView = (HostLevelView) findViewById(R.id.host_level_view);
        txt_invite = (TextView) findViewById(R.id.txt_invite);
        cancel = (TextView) findViewById(R.id.cancel);
        // setOnCancelListener only stores the listener here, so this click and the countdown
        // reaching zero are the only places cancelListener is called.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel = true;
                handler.removeCallbacks(runnable);
                if (cancelListener != null) {
                    cancelListener.onCancel(LianMaiInviteDialog.this);
                }
                dismiss();
            }
        });
        txt_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invitation cannot be accepted while an audio live room is active, so the
                // dialog closes without calling onInvite.
                if (isInvited && AudioLiveStateGetter.getInstance().isAudioLive()) {
                    ToastUtils.showToast(getContext(), "语音直播间暂不支持连麦哦～");
                    dismiss();
                    return;
                }
                // The dialog stays open while the module downloads; onSuccess then completes the
                // invite with the stored type and link.
                if (showADialog(getContext(), LianMaiInviteDialog.this)) {
                    return;
                }
                if (listener != null) {
                    listener.onInvite(type, slaveLink);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initDialogParams();
        initView();
    }

    /**
     * Called once the download finishes. It stops the countdown so it cannot also fire a cancel,
     * then sends the pending invite.
     */
    @Override
    public void onSuccess() {
        handler.removeCallbacks(runnable);
        if (listener != null) {
            listener.onInvite(type, slaveLink);
        }
        dismiss();
    }

    @Override
    public void onFailed(DynamicLoadListener.CompleteType type) {

    }

    /**
     * Subclasses can override this to use another layout. That layout must contain every id that
     * initView looks up, or setting the click listeners fails.
     */
    protected void setContentView() {
        setContentView(R.layout.dialog_lianmai_invite);
    }

    public void setInvited(boolean invited) {
        isInvited = invited;
    }

    /**
     * Replaces Dialog's own cancel-listener handling on purpose, so the listener fires only from
     * this class's cancel paths.
     */
    @Override
    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    protected OnInviteListener listener;

    /**
     * 显示邀请弹窗并刷新内容
     */
    public void show(int type, SlaveLink link) {
        super.show();
        slaveLink = link;
        this.type = type;
        updateView();
    }

    public void setOnInviteListener(OnInviteListener listener) {
        this.listener = listener;
    }

    protected void updateView() {
        timeCount = 12;
        isCancel = false;
        // The guest's profile is shown when present; otherwise the author's is used.
        AuchorBean auchorBean = slaveLink.getGuest();
        if (auchorBean == null) {
            auchorBean = slaveLink.getAuthor();
        }
        GlideImageLoader.Companion.getInstance().loadImage(auchorBean.avatar, mAvatarLayout);
        String nicknameString = auchorBean.getVerifiedName();
        // Names longer than 10 characters are cut to 10 and get "...", so a 13-character name
        // shows as its first 10 characters plus "...".
        if (!TextUtils.isEmpty(nicknameString) && nicknameString.length() > 10) {
            nicknameString = nicknameString.substring(0, 10) + "...";
        }
        nickname.setText(nicknameString);
        String addressString = auchorBean.location;
        // An empty location, or one containing the placeholder text, is replaced by the default
        // location string.
        if (TextUtils.isEmpty(addressString) ||
                addressString.contains(StringUtils.getString(com.bralefen.utils.R.string.location_placeholder))) {
            addressString = StringUtils.getString(R.string.location_default);
        }
        address.setText(addressString);
        // Gender is matched case-insensitively on "F" or "M"; any other value hides the icon.
        if ("F".equalsIgnoreCase(auchorBean.gender)) {
            sex.setVisibility(View.VISIBLE);
            sex.setImageResource(R.drawable.icon_female);
        } else if ("M".equalsIgnoreCase(auchorBean.gender)) {
            sex.setVisibility(View.VISIBLE);
            sex.setImageResource(R.drawable.icon_male);
        } else {
            sex.setVisibility(View.GONE);
        }

        userLevelView.setLevel(auchorBean.getShowLevel(), auchorBean.isOfficial(), auchorBean.isVIPClub(), auchorBean.isMysteryOnline());
        hostLevelView.setLevel(auchorBean.charmlevel);
        String msgText = auchorBean.getVerifiedName();
        // The message name is cut more tightly: anything over 8 characters keeps 7, so a
        // 9-character name becomes 7 characters plus "...".
        if (!TextUtils.isEmpty(msgText) && msgText.length() > 8) {
            msgText = msgText.substring(0, 7) + "...";
        }
        if (isInvited) {
            msg.setText(StringUtils.getString(R.string.lianmai_invited_msg));
            invitedMsg.setVisibility(View.VISIBLE);
            cancel.setText(StringUtils.getString(R.string.lianmai_cancel_countdown, timeCount));
            // Pending ticks are removed before the new post, so reshowing the dialog mid-countdown
            // does not run two countdowns at once.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
            txt_invite.setText(StringUtils.getString(R.string.lianmai_accept));
        } else {
            msg.setText(StringUtils.getString(R.string.lianmai_invite_msg, msgText));
            invitedMsg.setVisibility(View.GONE);
            // Invite mode has no countdown, so any running ticks are stopped and the cancel button
            // shows plain cancel text.
            handler.removeCallbacks(runnable);
            cancel.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.cancel));
            txt_invite.setText(StringUtils.getString(R.string.lianmai_invite));
        }
    }

    public interface OnInviteListener {
        void onInvite(int type, SlaveLink link);
    }
}
