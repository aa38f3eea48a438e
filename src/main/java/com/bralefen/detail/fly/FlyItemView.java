package com.bralefen.detail.fly;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * One flying message: the sender's name and the text, slid from the right edge of its FlyView to
 * past its left edge at a constant speed.
 */
public class FlyItemView extends LinearLayout {

    /** Pixels (in dp) travelled per second. */
    static final float SPEED_DP_PER_SECOND = 100f;

    public interface OnFlyItemClickListener {
        void onFlyItemClick(FlyItemView flyItemView);

        void onFlyItemDismiss();
    }

    public FlyItem flyItem;

    private final TextView nameView;
    private final TextView textView;
    private ValueAnimator animator;

    public FlyItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dip2px(8f);
        setPadding(padding, 0, padding, 0);
        nameView = new TextView(context);
        nameView.setTextColor(Color.YELLOW);
        nameView.setSingleLine(true);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setSingleLine(true);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(FlyItem item) {
        this.flyItem = item;
        String name = item.user == null ? null : item.user.getVerifiedName();
        nameView.setText(TextUtils.isEmpty(name) ? "" : name + ": ");
        nameView.setVisibility(TextUtils.isEmpty(name) ? GONE : VISIBLE);
        textView.setText(item.text == null ? "" : new SpannableStringBuilder(item.text));
    }

    /** Milliseconds the flight over {@code distancePx} takes at the fixed speed. */
    static long flightDuration(int distancePx, float density) {
        if (distancePx <= 0 || density <= 0) {
            return 0;
        }
        return (long) (distancePx / density / SPEED_DP_PER_SECOND * 1000);
    }

    /** Flies from x = parentWidth to x = -width; {@code onEnd} runs once, when it is off screen or cancelled. */
    public void startFly(int parentWidth, final Runnable onEnd) {
        cancel();
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = Math.max(getMeasuredWidth(), 1);
        float density = getResources().getDisplayMetrics().density;
        setVisibility(View.VISIBLE);
        setTranslationX(parentWidth);
        animator = ValueAnimator.ofFloat(parentWidth, -width);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(Math.max(flightDuration(parentWidth + width, density), 1));
        animator.addUpdateListener(animation -> setTranslationX((Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean done;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!done) {
                    done = true;
                    setVisibility(View.INVISIBLE);
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    public boolean isFlying() {
        return animator != null && animator.isRunning();
    }

    public void cancel() {
        if (animator != null) {
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
        }
    }
}
