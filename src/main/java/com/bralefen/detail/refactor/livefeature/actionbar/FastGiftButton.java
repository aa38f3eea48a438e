package com.bralefen.detail.refactor.livefeature.actionbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The bottom bar's gift button that shows the room's fast gift. Each time it comes on screen it
 * asks its listener (the room) for the fast gift again.
 */
public class FastGiftButton extends AppCompatImageView {
    public interface FastGiftListener {
        void onRefresh();
    }

    private FastGiftListener fastGiftListener;

    public FastGiftButton(Context context) {
        super(context);
    }

    public FastGiftButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFastGiftListener(FastGiftListener listener) {
        this.fastGiftListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (fastGiftListener != null) {
            fastGiftListener.onRefresh();
        }
    }
}
