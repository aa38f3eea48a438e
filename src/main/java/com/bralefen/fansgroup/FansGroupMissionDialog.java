/*
 * Shows the fans-group mission list as a dialog placed like FansGroupDialog. loadMission stores
 * the author and group ids and starts a load, and the mission view reports progress through
 * LoadState to toggle the loading and error views. While showing, the dialog is the state listener
 * of the FansGroupTaskIndicatorWrapper singleton, so each state change reloads the missions with
 * the stored ids. Dismissal clears that listener and drops the visibility listener.
 */
package com.bralefen.fansgroup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bralefen.fansgroup.view.FansGroupMissionView;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.common.ViewError;

/**
 * 粉丝团任务弹窗
 */
public class FansGroupMissionDialog extends Dialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
        FansGroupTaskIndicatorWrapper.StateListener, FansGroupMissionView.LoadState {
    private FansGroupMissionView missionView;
    private View loadingView;
    private ViewError errorView;

    private String authorId;
    private String groupId;
    private FansGroupMissionDialogListener listener;

    /**
     * Package-private constructor; setContentView must come first so the mission view and the
     * state views can be found, and the mission view gets its LoadState before initViews runs.
     */
    FansGroupMissionDialog(@NonNull Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dlg_fans_group_mission);
        // Same geometry as FansGroupDialog: 360dp wide on the right in landscape, full width and
        // 387dp tall at the bottom in portrait.
        if (DisplayUtils.isLandscape()) {
            getWindow().setGravity(Gravity.RIGHT);
            getWindow().setLayout(DisplayUtils.dp2px(360.0F), WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(DisplayUtils.getScreenWidth(), DisplayUtils.dp2px(387.0F));
        }
        missionView = (FansGroupMissionView) findViewById(R.id.fans_group_mission);
        missionView.setLoadState(this);
        initViews();
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    private void initViews() {
        loadingView = findViewById(R.id.fans_group_mission_loading);
        loadingView.setVisibility(View.VISIBLE);
        errorView = (ViewError) findViewById(R.id.fans_group_mission_error);
        errorView.setErrorText(StringUtils.getString(R.string.fans_group_mission_error));
        errorView.setup();
    }

    /**
     * The ids are kept so onStateChanged can repeat the same load.
     */
    void loadMission(String authorId, String groupId) {
        this.authorId = authorId;
        this.groupId = groupId;
        missionView.load(authorId, groupId);
    }

    @Override
    public void onLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadSuccess() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Replaces whatever state listener the singleton held before.
        FansGroupTaskIndicatorWrapper.getInstance().setStateListener(this);
        if (listener != null) {
            listener.onVisibilityChanged(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        FansGroupTaskIndicatorWrapper.getInstance().setStateListener((FansGroupTaskIndicatorWrapper.StateListener) null);
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
        // The listener is dropped after notifying, so a dialog shown again reports visibility only
        // if setListener is called again.
        listener = null;
    }

    @Override
    public void onStateChanged(boolean immediate) {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        missionView.load(authorId, groupId);
        if (!immediate && TextUtils.equals(authorId, UserUtils.getUserId())) {
            missionView.updateOwnMission();
        }
    }

    public void setListener(FansGroupMissionDialogListener listener) {
        this.listener = listener;
    }

    public interface FansGroupMissionDialogListener {
        void onVisibilityChanged(boolean isShow);
    }
}
