package com.bralefen.guard.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.guard.GuardianDialogManager;
import com.bralefen.guard.callbacks.GuardListener;
import com.bralefen.guard.model.GuardData;
import com.bralefen.guard.model.OccupiedUserBean;

/**
 * The guard seat of a host: who holds it (from the guardian info answer) and the action to take it.
 * While the info loads a loading view stands in the content's place; a failed load shows a retry
 * row that hands the retry to the manager.
 */
public class GuardOccupyDialog extends Dialog implements View.OnClickListener {

    /** What the dialog is opened with: texts, the host, the held guard and the guard gift. */
    public static class DisplayConfig {
        /** Asked when the dialog binds whether the held guard has left the room. */
        public StateFetcher stateFetcher;
        /** False for a guest, who is not offered the action. */
        public boolean notGuest = true;
        public AuchorBean host;
        /** The live and the room (its author's id) the seat belongs to. */
        public String liveData;
        public String roomData;
        /** The user holding the seat as the room knows it, or null. */
        public AuchorBean guard;
        public ChatGift chatGift;
        public boolean showAction;
        public String title;
        public String subtitle;
        public String actionText;
    }

    public interface StateFetcher {
        /** Whether the held guard has left the room. */
        boolean getState();
    }

    private GuardListener guardListener;
    private GuardianDialogManager.OnRetryListener retryListener;
    private DisplayConfig config;

    private final TextView titleView;
    private final TextView subtitleView;
    private final View contentView;
    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView exitedView;
    private final View loadingView;
    private final View failedView;
    private final TextView actionView;

    public GuardOccupyDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
        setContentView(R.layout.dialog_guard_occupy);
        titleView = findViewById(R.id.guard_occupy_title);
        subtitleView = findViewById(R.id.guard_occupy_subtitle);
        contentView = findViewById(R.id.guard_occupy_content);
        avatarView = findViewById(R.id.guard_occupy_avatar);
        nameView = findViewById(R.id.guard_occupy_name);
        exitedView = findViewById(R.id.guard_occupy_exited);
        loadingView = findViewById(R.id.guard_occupy_loading);
        failedView = findViewById(R.id.guard_occupy_failed);
        actionView = findViewById(R.id.guard_occupy_action);
        failedView.setOnClickListener(this);
        actionView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
    }

    public void setGuardListener(GuardListener guardListener) {
        this.guardListener = guardListener;
    }

    public void setOnRetryListener(GuardianDialogManager.OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /** The uid of the host the dialog was bound to, or null before bindConfig or without a host. */
    public String getHostUid() {
        if (config == null || config.host == null) {
            return null;
        }
        return config.host.getUid();
    }

    /** Clears what an earlier binding showed; the loading view stands until new data arrives. */
    public void resetState() {
        config = null;
        titleView.setText("");
        subtitleView.setText("");
        nameView.setText("");
        avatarView.setImageDrawable(null);
        exitedView.setVisibility(View.GONE);
        actionView.setVisibility(View.GONE);
        showLoading();
    }

    /** Shows the config's texts and held guard; the action only when asked for and not a guest. */
    public void bindConfig(ChatGift chatGift, DisplayConfig config) {
        this.config = config;
        titleView.setText(config.title);
        subtitleView.setText(config.subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(config.subtitle) ? View.GONE : View.VISIBLE);
        AuchorBean guard = config.guard;
        if (guard == null && chatGift != null) {
            guard = chatGift.mAuthorBean;
        }
        if (guard != null) {
            showGuard(guard.getVerifiedName(), guard.avatar);
        }
        boolean exited = config.stateFetcher != null && config.stateFetcher.getState();
        setExitState(exited);
        boolean showAction = config.showAction && config.notGuest;
        actionView.setVisibility(showAction ? View.VISIBLE : View.GONE);
        if (showAction) {
            actionView.setText(config.actionText);
        }
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
    }

    public void showLoadFailed() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
    }

    /** The answer names who holds the seat now; with nobody on it the name row says it is free. */
    public void bindGuardData(GuardData data) {
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
        OccupiedUserBean guard = data == null ? null : data.getGuard();
        if (guard != null && !TextUtils.isEmpty(guard.getUid())) {
            showGuard(guard.getNickname(), guard.getAvatar());
        } else {
            nameView.setText(R.string.guard_occupy_seat_free);
            avatarView.setImageDrawable(null);
        }
        contentView.setVisibility(View.VISIBLE);
    }

    /** Marks the held guard as gone from the room (or back). */
    public void setExitState(boolean isExit) {
        exitedView.setVisibility(isExit ? View.VISIBLE : View.GONE);
    }

    private void showGuard(String name, String avatar) {
        nameView.setText(name);
        if (!TextUtils.isEmpty(avatar)) {
            FrescoImageLoader.getInstance().loadImage(avatarView, avatar);
        } else {
            avatarView.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == failedView) {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        } else if (v == actionView) {
            if (guardListener != null && config != null) {
                guardListener.onOccupyClick(config.host, config.chatGift);
            }
        }
    }
}
