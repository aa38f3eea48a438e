/*
 * Finds the guide overlay views in a parent layout and relays the guide view's events. On show the
 * barkeeper image becomes visible. On hide it is removed, the visible flag is updated and the hide
 * flag is forwarded to the supplied listener.
 */
package com.bralefen.bar.widget;

import android.view.View;

import com.bralefen.bar.R;
import com.bralefen.bar.view.BarGuideView;
import com.bralefen.bar.view.FixedImageView;

public class BarGuideGroup {
    private FixedImageView barkeeperView;
    private View maskView;
    private BarGuideView guideView;
    private boolean visible;

    public interface OnBarGuideHideListener {
        void onHideStateChanged(boolean hide);
    }

    private OnBarGuideHideListener hideListener;

    public BarGuideGroup(View parentView, OnBarGuideHideListener listener) {
        hideListener = listener;
        maskView = parentView.findViewById(R.id.bar_guide_mask_bg);
        barkeeperView = (FixedImageView) parentView.findViewById(R.id.bar_barkeeper_iv);
        guideView = (BarGuideView) parentView.findViewById(R.id.bar_guide_view);
        // Field initializers run before the constructor body, so the listener field declared below
        // is already set when it is passed here.
        guideView.setBarGuideListener(this.listener);
        visible = true;
    }

    public void dismissGuide() {
        if (guideView != null) {
            guideView.hideGuide();
        }
    }

    public boolean isGuideVisible() {
        return visible;
    }

    public void onGuideDismissed() {

    }

    private BarGuideView.OnBarGuideListener listener = new BarGuideView.OnBarGuideListener() {
        @Override
        public void onGuideShow(boolean visible) {
            if (visible) {
                if (barkeeperView != null) {
                    barkeeperView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onGuideHide(boolean hide) {
            // visible is true at construction and changes only through this callback.
            visible = !hide;
            if (barkeeperView != null) {
                barkeeperView.setVisibility(View.GONE);
            }
            if (hideListener != null) {
                hideListener.onHideStateChanged(hide);
            }
        }
    };
}
