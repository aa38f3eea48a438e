package com.bralefen.sunshine.bean;

/**
 * A step of a watch-live task: the sunshine it gives after min minutes, the seconds still to watch,
 * whether it was received, and its state (1 waiting, 2 watching, 3 to receive, 4 received).
 */
public class SunShineTaskProgressBean {
    public int sun;
    public int min;
    public int diff_duration;
    public int is_receive;
    public int status;
    private boolean last;

    public int getTaskState() {
        return is_receive == 1 ? 4 : status;
    }

    /** Whether this is the task's final step. */
    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
