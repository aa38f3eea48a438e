package com.bralefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The vote animation of the gift bar: the icon of the gift sent flies up from the repeat button.
 * It stops when paused or released.
 */
public class VoteTexture extends ImageView {
    private boolean landscape;

    public VoteTexture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void startVote(String icon, View anchor) {
        if (icon != null && !icon.isEmpty()) {
            Glide.with(getContext()).load(icon).into(this);
        }
        float startY = anchor != null ? anchor.getY() - getY() : 0f;
        setTranslationY(startY);
        setAlpha(1f);
        animate().cancel();
        animate().translationY(startY - (landscape ? getHeight() / 2f : getHeight())).alpha(0f)
                .setDuration(600L).start();
    }

    /** Back on screen: a vote cut off by onPause is not replayed, the texture stays hidden until the next one. */
    public void onResume() {
        setAlpha(0f);
    }

    public void onPause() {
        animate().cancel();
        setAlpha(0f);
    }

    public void release() {
        animate().cancel();
        setImageDrawable(null);
    }
}
