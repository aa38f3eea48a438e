package com.bralefen.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

/**
 * A screen's title bar: a back button on the left (it finishes the activity unless another click
 * listener is set), the title in the middle, and a text button and an image button on the right
 * (hidden until used).
 */
public class TopBarView extends RelativeLayout {

    public final TextView leftButton;
    public final TextView titleView;
    public final TextView rightButton;
    public final ImageView rightImageView;
    /** The same view as {@link #rightImageView}. */
    public final ImageView rightImage;
    /** The same view as {@link #rightImageView}. */
    public final ImageView mRightImage;
    /** The same view as {@link #titleView}. */
    public final TextView mTitle;
    /** The same view as {@link #leftButton}. */
    public final TextView leftView;
    /** The same view as {@link #rightButton}. */
    public final TextView rightView;
    /** A line along the bar's bottom, hidden until shown. */
    public final View dividerView;

    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        setMinimumHeight((int) (48 * density));

        leftButton = new TextView(context);
        leftButton.setId(R.id.d10);
        leftButton.setGravity(Gravity.CENTER_VERTICAL);
        leftButton.setPadding(pad, 0, pad, 0);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_media_previous, 0, 0, 0);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.addRule(ALIGN_PARENT_START);
        left.addRule(CENTER_VERTICAL);
        addView(leftButton, left);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        titleView = new TextView(context);
        titleView.setId(R.id.b10);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        LayoutParams title = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.addRule(CENTER_IN_PARENT);
        addView(titleView, title);

        rightButton = new TextView(context);
        rightButton.setGravity(Gravity.CENTER_VERTICAL);
        rightButton.setPadding(pad, 0, pad, 0);
        rightButton.setVisibility(GONE);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right.addRule(ALIGN_PARENT_END);
        right.addRule(CENTER_VERTICAL);
        addView(rightButton, right);

        rightImageView = new ImageView(context);
        rightImageView.setId(R.id.O);
        rightImageView.setPadding(pad, 0, pad, 0);
        rightImageView.setVisibility(GONE);
        LayoutParams rightImage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightImage.addRule(ALIGN_PARENT_END);
        rightImage.addRule(CENTER_VERTICAL);
        addView(rightImageView, rightImage);
        this.rightImage = rightImageView;
        this.mRightImage = rightImageView;
        this.mTitle = titleView;
        this.leftView = leftButton;
        rightButton.setId(R.id.top_bar_right);
        this.rightView = rightButton;
        dividerView = new View(context);
        dividerView.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        dividerView.setVisibility(GONE);
        LayoutParams divider = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) density));
        divider.addRule(ALIGN_PARENT_BOTTOM);
        addView(dividerView, divider);
    }

    /** The bar's look; DEFAULT is the one it is built with. */
    public enum Mode {
        DEFAULT
    }

    private Mode mode = Mode.DEFAULT;

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Shows or hides the back button. */
    public void setBackVisible(boolean visible) {
        leftButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows or hides the image button on the right. */
    public void setRightVisible(boolean visible) {
        rightImageView.setVisibility(visible ? VISIBLE : GONE);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
