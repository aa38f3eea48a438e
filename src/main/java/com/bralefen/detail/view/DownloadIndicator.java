package com.bralefen.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The line that tells how far a download has got: the delegate's prefix and the percentage
 * ("prefix 42%").
 */
public class DownloadIndicator extends AppCompatTextView {

    /** What the indicator writes before the percentage; a subclass names the download. */
    public abstract static class StateDelegate {
        protected String getDownloadingPrefix() {
            return "";
        }
    }

    private StateDelegate delegate = new StateDelegate() {
    };
    private int percent;

    public DownloadIndicator(Context context) {
        this(context, null);
    }

    public DownloadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        update();
    }

    public void setStateDelegate(StateDelegate delegate) {
        if (delegate != null) {
            this.delegate = delegate;
            update();
        }
    }

    /** progress: 0..1. */
    public void setProgress(float progress) {
        percent = Math.max(0, Math.min(100, Math.round(progress * 100)));
        update();
    }

    public int getPercent() {
        return percent;
    }

    private void update() {
        String prefix = delegate.getDownloadingPrefix();
        setText((prefix == null || prefix.isEmpty() ? "" : prefix + " ") + percent + "%");
    }
}
