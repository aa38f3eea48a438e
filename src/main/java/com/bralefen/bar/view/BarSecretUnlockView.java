package com.bralefen.bar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bar.message.BarSecretSyncMessage;

/**
 * The linked user's card tells here that a secret was unlocked: a note shown at the given left
 * edge for two seconds; reset hides it at once.
 */
public class BarSecretUnlockView extends TextView {

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public BarSecretUnlockView(Context context) {
        this(context, null);
    }

    public BarSecretUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void showUnlock(int left, BarSecretSyncMessage message) {
        removeCallbacks(hide);
        setX(left);
        setText("解锁了一个秘密");
        setVisibility(View.VISIBLE);
        postDelayed(hide, 2000);
    }

    public void reset() {
        removeCallbacks(hide);
        setVisibility(View.GONE);
    }
}
