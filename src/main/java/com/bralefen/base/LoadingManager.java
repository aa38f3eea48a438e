package com.bralefen.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a loading state or an error state over a container: showLoading adds a centred progress
 * indicator, showError an icon with a message that calls the retry callback when tapped (and then
 * shows loading again). hideLoading and dismiss take the overlay away.
 */
public class LoadingManager {

    /**
     * Told when the user taps the error state to try again. Implementers override onRetry or
     * retryLoading (both names are in use); onRetry calls retryLoading unless overridden.
     */
    public interface LoadingRetryCallback {
        default void onRetry() {
            retryLoading();
        }

        default void retryLoading() {
        }
    }

    private final ViewGroup parent;
    private final LoadingRetryCallback callback;
    private View overlay;

    public LoadingManager(ViewGroup parent) {
        this(parent, null);
    }

    public LoadingManager(ViewGroup parent, LoadingRetryCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    private void setOverlay(View view) {
        dismiss();
        overlay = view;
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showLoading() {
        Context context = parent.getContext();
        FrameLayout frame = new FrameLayout(context);
        ProgressBar progress = new ProgressBar(context);
        frame.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOverlay(frame);
    }

    public void show() {
        showLoading();
    }

    /** The error state: icon (0 for none) and message; a tap retries. */
    public void showError(int iconRes, String message) {
        Context context = parent.getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            box.addView(icon);
        }
        TextView text = new TextView(context);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        box.addView(text);
        box.setOnClickListener(v -> {
            if (callback != null) {
                showLoading();
                callback.onRetry();
            }
        });
        setOverlay(box);
    }

    public void hideLoading() {
        dismiss();
    }

    public void dismiss() {
        if (overlay != null) {
            parent.removeView(overlay);
            overlay = null;
        }
    }
}
