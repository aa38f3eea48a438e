package com.dalvalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's seek bar over the video's duration (ms), with the spans of the effects laid over
 * it drawn behind: an action opens at the seek where an effect starts, follows the progress while
 * it runs and closes where it stops.
 */
public class ToffeeEffectSeekBarWidget extends FrameLayout {

    public final SeekBar seekBar;
    private final ToffeeEffectSeekBgView bgView;
    private ToffeeEffectSeekBgView.Action openAction;

    public ToffeeEffectSeekBarWidget(Context context) {
        this(context, null);
    }

    public ToffeeEffectSeekBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgView = new ToffeeEffectSeekBgView(context);
        addView(bgView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDuration(int duration) {
        seekBar.setMax(duration);
        bgView.setDuration(duration);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    /** The position the user confirms: the bar's progress. */
    public int confirm() {
        return seekBar.getProgress();
    }

    /** Shows the player's position (current of time ms) on the bar. */
    public void previewProgress(int current, int time, boolean fromUser) {
        showProgress(current, time);
    }

    /** Takes the player's position (current of time ms) and extends the running effect's span to it. */
    public void commitProgress(int current, int time, boolean fromUser) {
        showProgress(current, time);
        updateProgress(current, true);
    }

    private void showProgress(int current, int time) {
        if (time > 0 && seekBar.getMax() != time) {
            setDuration(time);
        }
        seekBar.setProgress(current);
    }

    /** The progress moved to progress; while an effect runs (fromEffect) its span follows. */
    public void updateProgress(int progress, boolean fromEffect) {
        if (fromEffect && openAction != null) {
            openAction.end = progress;
            bgView.invalidate();
        }
    }

    /** An effect of color starts at seek (at the bar's end when it runs backwards: fromMax). */
    public void startAction(int seek, int color, boolean fromMax) {
        int at = fromMax ? seekBar.getMax() - seek : seek;
        openAction = new ToffeeEffectSeekBgView.Action(at, at, color);
        bgView.getActions().add(openAction);
        bgView.invalidate();
    }

    /** The running effect stops at seek. */
    public void stopAction(int seek, int color, boolean fromMax) {
        if (openAction != null) {
            openAction.end = fromMax ? seekBar.getMax() - seek : seek;
            openAction = null;
            bgView.invalidate();
        }
    }

    public ArrayList<ToffeeEffectSeekBgView.Action> getActions() {
        return new ArrayList<>(bgView.getActions());
    }

    /** Shows the actions of a draft, the bar at currentSeekTimeMs. */
    public void setActions(List<ToffeeEffectSeekBgView.Action> actions, int currentSeekTimeMs) {
        openAction = null;
        bgView.getActions().clear();
        if (actions != null) {
            bgView.getActions().addAll(actions);
        }
        seekBar.setProgress(currentSeekTimeMs);
        bgView.invalidate();
    }

    /** Clears every action and puts the bar back at its start. */
    public void reset() {
        setActions(null, 0);
    }

    /** A running effect is left where the bar stands. */
    public void release() {
        stopAction(seekBar.getProgress(), 0, false);
    }
}
