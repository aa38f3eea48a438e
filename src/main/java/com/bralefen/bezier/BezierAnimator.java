package com.bralefen.bezier;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Floats a text up the live screen along a random cubic Bezier curve (from the bottom centre of
 * the layout to its top), fading out, then removes it.
 */
public class BezierAnimator {

    private static final long DURATION = 3000;

    private final RelativeLayout layout;
    private final Random random = new Random();

    public BezierAnimator(RelativeLayout layout) {
        this.layout = layout;
    }

    public void addBezier(CharSequence text) {
        final TextView view = new TextView(layout.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setShadowLayer(2, 0, 1, Color.BLACK);
        layout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        final int w = Math.max(layout.getWidth(), 1), h = Math.max(layout.getHeight(), 1);
        final PointF start = new PointF(w / 2f, h);
        final PointF c1 = new PointF(random.nextInt(w), h * 3 / 4f);
        final PointF c2 = new PointF(random.nextInt(w), h / 4f);
        final PointF end = new PointF(random.nextInt(w), 0);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                view.setX(point(t, start.x, c1.x, c2.x, end.x));
                view.setY(point(t, start.y, c1.y, c2.y, end.y));
                view.setAlpha(1 - t);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                layout.removeView(view);
            }
        });
        animator.start();
    }

    /** The cubic Bezier value at t for the four control values. */
    static float point(float t, float p0, float p1, float p2, float p3) {
        float u = 1 - t;
        return u * u * u * p0 + 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t * p3;
    }
}
