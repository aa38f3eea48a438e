/*
 * One step of a watch-live task, showing its sun amount, a state icon, a status icon and either an
 * action button or a progress bar. bind copies the state and the last-item flag from the progress
 * bean, and refreshViews redraws every part from those fields. The action button either asks the
 * listener to show the phone-binding dialog or requests the task reward through
 * SunShineTaskManager.
 */
package com.bralefen.sunshine.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.sunshine.OnBindDialogListener;
import com.bralefen.sunshine.SunShineTaskManager;
import com.bralefen.sunshine.bean.SunShineTaskBean;
import com.bralefen.sunshine.bean.SunShineTaskProgressBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;

public class WatchLiveTaskItemView extends LinearLayout implements View.OnClickListener {
    private View rootView;

    // 任务状态图标
    private ImageView icon;
    // 任务标题
    private TextView titleText;
    // 任务动作按钮
    private TextView actionButton;
    // 任务进度条
    private TaskProgressBar progressBar;

    // 状态指示图标，最后一项时隐藏
    private ImageView statusIcon;

    // 任务状态：1 等待中，2 进行中，3 可领取，4 已领取
    private int taskState = 1;
    /**
     * When true, updateStatusIcon hides the status icon. The value comes from progressBean.isLast,
     * which the scroll view sets on the final step.
     */
    private boolean isLast = false;

    private SunShineTaskProgressBean progressBean = null;
    private SunShineTaskBean taskBean;

    private OnBindDialogListener bindDialogListener;

    public WatchLiveTaskItemView(Context context) {
        super(context);
        initView(context);
    }

    public WatchLiveTaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WatchLiveTaskItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.ahb, this);

        icon = rootView.findViewById(R.id.b44);
        titleText = rootView.findViewById(R.id.b45);
        actionButton = rootView.findViewById(R.id.b3a);
        progressBar = rootView.findViewById(R.id.b3_);

        statusIcon = rootView.findViewById(R.id.cik);

        // The button's background, text colour and click listener are set only here. updateButton
        // later changes only its visibility, enabled state and text.
        actionButton.setBackgroundResource(R.drawable.a8x);
        actionButton.setTextColor(getContext().getResources().getColor(R.color.zy));
        actionButton.setOnClickListener(this);
    }

    /**
     * A null progress bean returns early and leaves the previous fields and views unchanged. The
     * listener is stored here, so it must be passed at bind time for clicks to reach it.
     */
    public void bind(SunShineTaskProgressBean progressBean, SunShineTaskBean taskBean, OnBindDialogListener bindDialogListener) {
        if (progressBean == null) {
            return;
        }
        this.progressBean = progressBean;
        this.taskBean = taskBean;
        taskState = this.progressBean.getTaskState();
        isLast = this.progressBean.isLast();

        this.bindDialogListener = bindDialogListener;

        refreshViews();
    }

    private void refreshViews() {
        // The sun amount is formatted into string c5d; every other part follows taskState and
        // isLast.
        titleText.setText(StringUtils.getString(R.string.c5d, String.valueOf(progressBean.sun)));

        updateStatusIcon();
        updateIcon();
        updateTitleColor();
        updateButton();
    }

    private void updateStatusIcon() {
        if (isLast) {
            // INVISIBLE rather than GONE keeps the space the icon takes in the layout.
            statusIcon.setVisibility(INVISIBLE);
        } else {
            statusIcon.setVisibility(VISIBLE);
        }

        // Only state 4 uses the received image; states 1 to 3 share the other one.
        if (taskState == 4) {
            setStatusIcon(true);
        } else {
            setStatusIcon(false);
        }
    }

    private void setStatusIcon(boolean isGot) {
        if (isGot) {
            statusIcon.setImageResource(R.drawable.bc6);
        } else {
            statusIcon.setImageResource(R.drawable.bc7);
        }
    }

    private void updateIcon() {
        // States 3 and 4 share one icon, and states 1 and 2 share the other.
        if (taskState == 4 || taskState == 3) {
            icon.setImageResource(R.drawable.c0h);
        } else {
            icon.setImageResource(R.drawable.c0g);
        }
    }

    private void updateTitleColor() {
        // Only waiting items are grey; every other state uses the same orange as the
        // TaskProgressBar caption.
        if (taskState == 1) {
            titleText.setTextColor(Color.parseColor("#999999"));
        } else {
            titleText.setTextColor(Color.parseColor("#FDA702"));
        }
    }

    /**
     * Only state 2 shows the progress bar instead of the button. States 1 and 4 show a disabled
     * button and state 3 an enabled one. A state outside 1 to 4 leaves both views as they were.
     */
    private void updateButton() {
        if (taskState == 4) {
            actionButton.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);

            actionButton.setEnabled(false);
            actionButton.setText(StringUtils.getString(R.string.br7));

        } else if (taskState == 3) {
            actionButton.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);

            actionButton.setEnabled(true);
            actionButton.setText(StringUtils.getString(R.string.a6p));

        } else if (taskState == 2) {
            actionButton.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);

            progressBar.setText(StringUtils.getString(R.string.ca8));
            // Max is min * 60, and progress is diff_duration subtracted from that max. With min 5
            // and diff_duration 120, max is 300 and the bar stands at 180.
            progressBar.setMax(progressBean.min * 60);
            progressBar.setProgress(progressBean.min * 60 - progressBean.diff_duration);

        } else if (taskState == 1) {
            actionButton.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);

            actionButton.setEnabled(false);
            actionButton.setText("等待中");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.b3a) {
            // Without a bound phone, the listener is asked to show the binding dialog and no
            // request is sent.
            if (!UserUtils.hasBoundPhone()) {
                bindDialogListener.onBindDialogAction();
            } else {
                if (taskBean == null) {
                    return;
                }
                // The reward request uses the task's name, id and category, not anything from this
                // step's progress bean.
                SunShineTaskManager.getInstance().requestTaskReward(taskBean.name, taskBean.taskid, taskBean.category);
            }
        }
    }
}
