/*
 * Compound view for one task row. It inflates its layout into itself, and setTaskData fills the
 * title, an optional note, the content and the button. The button's tag holds the Task, and the
 * button is enabled only while the task is active.
 */
package com.bralefen.bar.pickup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.bar.bean.pickup.PickupTaskBean;

public class BarPickupTaskItem extends ConstraintLayout {

    private TextView titleText;

    private TextView noteText;

    private TextView contentText;

    /**
     * Public so owners can read the Task tag; setActiveClickListener sets its click handler.
     */
    public TextView actionButton;

    public BarPickupTaskItem(Context context) {
        super(context);
        initViews(context);
    }

    public BarPickupTaskItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BarPickupTaskItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bar_pickup_task_item, this, true);
        titleText = (TextView) findViewById(R.id.bar_task_item_title);
        noteText = (TextView) findViewById(R.id.bar_task_item_note);
        contentText = (TextView) findViewById(R.id.bar_task_item_content);
        actionButton = (TextView) findViewById(R.id.bar_task_item_btn);
    }

    /**
     * Empty title, content or button text keeps whatever text was shown before, while an empty
     * note hides the note view. Example: button_active false with a non-empty inactive text shows
     * that text on a disabled button, so its click listener is not called.
     */
    public void setTaskData(@NonNull PickupTaskBean.Task data) {
        if (data != null) {
            if (!TextUtils.isEmpty(data.title)) {
                titleText.setText(data.title);
            }

            if (!TextUtils.isEmpty(data.note)) {
                noteText.setText(data.note);
                noteText.setVisibility(View.VISIBLE);
            } else {
                noteText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.content)) {
                contentText.setText(data.content);
            }

            if (data.button_active) {
                if (!TextUtils.isEmpty(data.button_active_content)) {
                    actionButton.setText(data.button_active_content);
                }
            } else {
                if (!TextUtils.isEmpty(data.button_unactive_content)) {
                    actionButton.setText(data.button_unactive_content);
                }
            }
            // The tag is read by the group's click handlers and by onUserFollowed.
            actionButton.setTag(data);
            actionButton.setEnabled(data.button_active);
        }
    }

    public void setActiveClickListener(OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }
}
