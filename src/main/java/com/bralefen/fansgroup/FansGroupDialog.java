/*
 * Shows the same fans-group detail layout as a dialog over an activity. The caller supplies the
 * anchor through setAnchor, which stores its uid, switches to the loading view and requests group
 * info from FansGroupManager. The window sits at the right edge in landscape and at the bottom in
 * portrait. Construction registers the dialog as an enter-group listener with the manager and
 * dismissal unregisters it; in between, entries are forwarded to OnFansGroupDialogListener, which
 * also hears show and dismiss. A static currentUid, shared by all instances, is passed to the
 * detail view as its source.
 */
package com.bralefen.fansgroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.bean.ClubCardData;
import com.bralefen.fansgroup.view.FansGroupDetailView;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

import org.json.JSONObject;

/**
 * 加入粉丝团的窗口
 */
public class FansGroupDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, FansGroupManager.OnEnterGroupListener, FansGroupDetailView.FansGroupListener {

    private View contentView;

    FansGroupDetailView detailView;
    private ViewError errorView;
    private ViewLoading loadingView;

    private Activity activity;

    private String uid;
    private AuchorBean anchor;
    private String groupName;
    private OnFansGroupDialogListener listener;

    public FansGroupDialog(final Activity context, int theme) {
        super(context, theme);
        // Kept so response callbacks can check whether the hosting activity is finishing.
        activity = context;
        initViews();
        // Landscape: a 360dp-wide panel on the right at full height. Portrait: a full-width sheet
        // 387dp tall at the bottom.
        if (DisplayUtils.isLandscape()) {
            getWindow().setGravity(Gravity.RIGHT);
            getWindow().setLayout(DisplayUtils.dp2px(360.0F), WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(DisplayUtils.getScreenWidth(), DisplayUtils.dp2px(387.0F));
        }
        setOnDismissListener(this);
        // Paired with removeOnEnterGroupListener in onDismiss.
        FansGroupManager.getInstance().addOnEnterGroupListener(this);
    }

    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.fans_group_dialog, null);
        setContentView(contentView);
        detailView = (FansGroupDetailView) contentView.findViewById(R.id.fans_group_detail);
        // currentUid is static, so this takes whatever value the last setCurrentUid call left, or
        // the empty string if none has been made.
        detailView.setFrom(currentUid);
        detailView.setFansGroupListener(this);
        errorView = (ViewError) contentView.findViewById(R.id.fans_group_error);
        loadingView = (ViewLoading) contentView.findViewById(R.id.fans_group_loading);
        contentView.findViewById(R.id.detail_reload).setOnClickListener(this);
    }

    /**
     * Updates the static field for every later dialog as well as this instance's detail view.
     */
    public void setCurrentUid(String uid) {
        currentUid = uid;
        detailView.setFrom(uid);
    }

    public void setAnchor(AuchorBean bean) {
        // A null bean only shows a short toast and leaves uid unset, so no request is sent.
        if (bean == null) {
            ToastUtils.showShort(BaseApplication.getContext(), "author bean is null");
            return;
        }
        anchor = bean;
        bindUid(anchor.uid);
    }

    /**
     * Relies on initViews having run, since it hands the uid to the detail view and shows the
     * loading state before requesting data.
     */
    private void bindUid(String uid) {
        this.uid = uid;
        detailView.setUid(uid);
        showLoading();
        loadData();
    }

    private void loadData() {
        FansGroupManager.getInstance().requestFansGroupInfo(uid, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Responses that arrive after the activity is finishing or the dialog is hidden
                // are ignored.
                if (isActivityGone() || !isShowing()) {
                    return;
                }

                // A null response or a null parse result leaves the current view state unchanged.
                if (response == null) return;
                ClubCardData data = null;
                try {
                    // A missing "data" object makes toString throw; the exception is logged and
                    // the error view shown.
                    data = JSONUtils.fromJson(ClubCardData.class, response.optJSONObject("data").toString());
                    if (data != null) {
                        // Unlike the activity, this fills a missing club anchor with the top-level
                        // anchor from the same response, which may itself be null.
                        if(data.club != null && data.club.anchor_info == null) {
                            data.club.anchor_info = data.anchor;
                        }
                        showContent();
                        detailView.bindData(data);
                    }
                } catch (Exception e) {
                    LogManager.getInstance().e("laofu fans group dialog FansGroup dialog requestData failed " + e);
                    showError();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                // This path checks the dialog's context, not the stored activity, before touching
                // views.
                if (Utils.isContextInvalid(getContext()) || !isShowing()) {
                    return;
                }
                // The log line holds the error message (a space when error is null), the error
                // number and the message.
                String rr = "FansGroup dialog requestData failed " + (error != null ? error.getMessage() : " ") + "error no "
                        + errno + " error msg" + msg;
                LogManager.getInstance().e("laofu fans group dialog" + rr);
                showError();
            }
        });
    }

    final void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        detailView.setVisibility(View.VISIBLE);
    }

    final void showError() {
        loadingView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        detailView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    final boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.detail_reload) {
            showLoading();
            loadData();
        }
    }

    /**
     * Reload requested by the detail view; unlike the reload button, it keeps the current view
     * visible while the request runs.
     */
    @Override
    public void onChanged() {
        loadData();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
        FansGroupManager.getInstance().removeOnEnterGroupListener(this);
        FansGroupManager.getInstance().setDialogShowing(false);
    }

    //添加页面是否显示listener
    @Override
    public void show() {
        // The listener is told only after super.show returns.
        super.show();
        if (listener != null) {
            listener.onVisibilityChanged(true);
        }
    }

    public void setListener(OnFansGroupDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards enter-group events from FansGroupManager to the caller's listener; nothing happens
     * when none is set.
     */
    @Override
    public void onEnterGroup(long roomId) {
        if (listener != null) {
            listener.onEnterGroup(roomId);
        }
    }

    public interface OnFansGroupDialogListener {
        void onVisibilityChanged(boolean isShow);

        void onEnterGroup(long roomId);
    }

    /**
     * Initialized at class load, so it already holds "" when the first constructor reads it in
     * initViews.
     */
    public static String currentUid = "";

    /**
     * Stores the name and passes it on to the detail view.
     */
    public void setGroupName(String name) {
        groupName = name;
        if(detailView != null) {
            detailView.setGroupName(groupName);
        }
    }
}
