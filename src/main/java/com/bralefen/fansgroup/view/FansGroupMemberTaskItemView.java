/*
 * A list row for one fan-group member task. setTask binds the icon, title, description, first
 * award count and progress, and sets the action button and status icon from mission_status and
 * reward_status. A click on the action button asks FansGroupManager to claim the task reward; on
 * success the row shows the claimed look and posts the task on the event bus. setTask reads the
 * enabled flag, so calling setItemEnabled before setTask decides which icon and button state
 * appear.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.bean.ClubMemberTaskBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

import org.json.JSONObject;

public class FansGroupMemberTaskItemView extends RelativeLayout implements View.OnClickListener {
    private SimpleDraweeView avatarView;
    private TextView titleView;
    private TextView descView;
    private TextView awardView;
    TextView actionButton;
    ImageView statusIcon;
    private TextView progressView;
    /**
     * Set by setItemEnabled and read by setTask. It defaults to false, so until
     * setItemEnabled(true) the placeholder icon is shown and the claim button stays disabled.
     */
    private boolean enabled;
    /**
     * Last task bound, used by onClick. A null task makes clicks do nothing.
     */
    ClubMemberTaskBean.ClubTask task;

    public FansGroupMemberTaskItemView(Context context) {
        this(context, null);
    }

    public FansGroupMemberTaskItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansGroupMemberTaskItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.item_fans_group_task_member, this);
        avatarView = (SimpleDraweeView) findViewById(R.id.portrait_view);
        titleView = (TextView) findViewById(R.id.title_view);
        descView = (TextView) findViewById(R.id.desc_view);
        awardView = (TextView) findViewById(R.id.award_text);
        actionButton = (TextView) findViewById(R.id.action_button);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        progressView = (TextView) findViewById(R.id.progress_view);
    }

    public void setTask(ClubMemberTaskBean.ClubTask task) {
        this.task = task;
        // A null task is stored, but the views keep whatever they showed before.
        if (this.task == null) {
            return;
        }
        // Disabled rows show the placeholder drawable instead of the task icon.
        if (enabled) {
            FrescoImageLoader.getInstance().loadImage(avatarView, task.icon);
        } else {
            FrescoImageLoader.getInstance().loadImage(avatarView, FrescoImageLoader.buildResourceUri(R.drawable.default_view_topic));
        }
        Utils.setText(descView, task.desc);
        Utils.setText(titleView, task.title);

        // Only the first award is shown, so a num of 50 displays "+50". An empty or null list
        // leaves the previous text in place.
        if (task.award != null && !task.award.isEmpty()) {
            ClubMemberTaskBean.ClubTask.Award award = task.award.get(0);
            Utils.setText(awardView, "+" + String.valueOf(award.num));
        }
        actionButton.setOnClickListener(this);

        if (task.progress != null) {
            // Shown as "(num/goal)", for example "(3/5)".
            Utils.setText(progressView, "(" + task.progress.num + "/" + task.progress.goal + ")");
        }

        // mission_status 0 disables the button and removes the status icon. With mission_status 1,
        // reward_status 0 enables the button only for an enabled row, and reward_status 1 hides
        // the button and shows the status icon. Any other value leaves the button and icon
        // unchanged.
        switch (task.mission_status) {
            case 0:
                actionButton.setEnabled(false);
                actionButton.setText(StringUtils.getString(R.string.fans_group_task_activity, new Object[0]));
                statusIcon.setVisibility(GONE);
                break;
            case 1:
                switch (task.reward_status) {
                    case 0:
                        actionButton.setText(StringUtils.getString(R.string.fans_group_task_activity, new Object[0]));
                        actionButton.setEnabled(enabled);
                        actionButton.setVisibility(VISIBLE);
                        statusIcon.setVisibility(INVISIBLE);
                        break;
                    case 1:
                        actionButton.setText(StringUtils.getString(R.string.fans_group_task_finished, new Object[0]));
                        actionButton.setEnabled(false);
                        actionButton.setVisibility(INVISIBLE);
                        statusIcon.setVisibility(VISIBLE);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (task == null) {
            return;
        }
        // The claim request uses the author, group and task ids of the currently bound task.
        FansGroupManager.getInstance().pickTaskReward(task.authorID, task.groupID, task.id, new JsonRequestListener() {

            @Override
            public void onFailure(HttpError errInfo, int errNo, String errMsg, JSONObject json) {

                // The result is dropped when the hosting activity is finishing.
                if (Utils.isActivityFinishing(getContext())) {
                    return;
                }
                // An empty error message falls back to a generic no-connection string.
                if (TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.watchlive_network_no_connect);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), errMsg);
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                if (Utils.isActivityFinishing(getContext())) {
                    return;
                }
                // Success requires data.result to be true. A missing data object and a false
                // result both show the failure toast.
                JSONObject dataObj = json.optJSONObject("data");

                if (null == dataObj) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.watchlive_send_falid, new Object[0]));
                } else if (dataObj.optBoolean("result")) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.fans_group_task_finished, new Object[0]));
                    actionButton.setEnabled(false);
                    actionButton.setVisibility(INVISIBLE);
                    statusIcon.setVisibility(VISIBLE);
                    // Posts the task bean itself, so event subscribers can tell which task was
                    // claimed.
                    EventBusManager.getInstance().getEventBus().post(task);
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.watchlive_send_falid, new Object[0]));
                }
            }
        });
    }

    public void setItemEnabled(boolean enabled) {
        // Disabling loads the placeholder at once. Enabling does not reload the task icon; that
        // waits for the next setTask.
        if (!enabled) {
            FrescoImageLoader.getInstance().loadImage(avatarView, FrescoImageLoader.buildResourceUri(R.drawable.default_view_topic));
        }
        this.enabled = enabled;
        titleView.setEnabled(enabled);
        descView.setEnabled(enabled);
        // Overrides the button state that setTask chose until the next setTask call.
        actionButton.setEnabled(enabled);
        awardView.setEnabled(enabled);
        progressView.setEnabled(enabled);
    }
}
