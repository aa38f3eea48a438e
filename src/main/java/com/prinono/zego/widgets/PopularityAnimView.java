package com.prinono.zego.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralefen.R;
import com.bralefen.utils.NumberUtils;

/**
 * Room popularity (heat) badge. Each heat update counts the shown number up from the old value to
 * the new one; the highest heat and the audience count are kept beside it. The speed is the heat
 * gained per minute between the last two updates.
 */
public class PopularityAnimView extends AppCompatTextView {
    private static final long ANIM_DURATION_MS = 800L;

    private long currentHeat;
    private long highestHeat;
    private int personNum = -1;
    private long popularitySpeed;
    private long lastHeatTime;
    private long shownHeat;
    private ValueAnimator animator;

    public PopularityAnimView(Context context) {
        this(context, null);
    }

    public PopularityAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopularityAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        render();
    }

    /** New heat and the room's highest heat from the server. */
    public void updateHeat(long current, long highest) {
        long now = SystemClock.elapsedRealtime();
        if (lastHeatTime > 0 && now > lastHeatTime) {
            popularitySpeed = (current - currentHeat) * 60_000L / (now - lastHeatTime);
        }
        lastHeatTime = now;
        long from = shownHeat;
        currentHeat = current;
        highestHeat = highest;
        animateTo(from, current);
    }

    public void updatePersonNum(int num) {
        personNum = num;
        render();
    }

    public long getCurrentHeat() {
        return currentHeat;
    }

    public long getHighestHeat() {
        return highestHeat;
    }

    /** Heat gained per minute between the last two updates (negative when it fell). */
    public long getPopularitySpeed() {
        return popularitySpeed;
    }

    /** Forgets the room: values, speed and a running count-up. */
    public void clear() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        currentHeat = 0;
        highestHeat = 0;
        personNum = -1;
        popularitySpeed = 0;
        lastHeatTime = 0;
        shownHeat = 0;
        render();
    }

    private void animateTo(long from, final long to) {
        if (animator != null) {
            animator.cancel();
        }
        if (from == to || !isAttachedToWindow()) {
            shownHeat = to;
            render();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIM_DURATION_MS);
        final long start = from;
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            shownHeat = start + (long) ((to - start) * f);
            render();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        shownHeat = currentHeat;
    }

    private void render() {
        String heat = NumberUtils.formatCountLong(shownHeat);
        if (personNum >= 0) {
            setText(getContext().getString(R.string.popularity_heat_persons, heat, NumberUtils.formatCountLong(personNum)));
        } else {
            setText(getContext().getString(R.string.popularity_heat, heat));
        }
    }
}
