/*
 * Shows a full-width popup at the top of a parent view that closes itself three seconds after
 * appearing or when tapped. The popup is built lazily on the first show call and reused
 * afterwards. Each step checks the weakly held activity and gives up if it has been cleared;
 * showing and dismissing also give up if it is finishing. Delayed dismissal goes through
 * WeakHandler message 99, which is routed back to handleMessage. A tap forwards to the listener
 * only when the latest show call allowed clicks.
 */
package com.bralefen.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;

import java.lang.ref.WeakReference;

public class CaptureToast implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Held weakly so the toast does not keep the activity alive; methods return early once the
     * reference has been cleared.
     */
    private WeakReference<Activity> activityRef = null;
    private PopupWindow popupWindow;
    private View popupView;
    private TextView titleView;
    private TextView hintView;

    private CaptureToastClickListener listener;
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Written by each show call and read by onClick, so a tap follows the most recent show call's
     * setting.
     */
    private boolean clickable = true;

    public interface CaptureToastClickListener {
        public void onCaptureClick();
    }

    public CaptureToast(Activity activity,
            CaptureToastClickListener listener) {
        activityRef = new WeakReference<Activity>(activity);
        this.listener = listener;
    }

    /**
     * Does nothing if the popup was never built or the activity is gone or finishing, so a late
     * delayed message after the activity closes has no effect.
     */
    private void dismissPopup() {
        if (popupWindow == null || activityRef == null) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Builds the popup only once because popupWindow stays non-null afterwards; if the activity is
     * already gone, nothing is built and a later show call tries again.
     */
    private void initPopup() {
        if (popupWindow == null) {
            if (activityRef == null) {
                return;
            }

            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            popupView = LayoutInflater.from(activity).inflate(
                    R.layout.captureToast, null);
            popupView.setOnClickListener(this);
            popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setAnimationStyle(R.style.popupAnimation);
            popupWindow.update();
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0x10000000);
            popupWindow.setBackgroundDrawable(dw);
            titleView = (TextView) popupView.findViewById(R.id.captureTitle);
            hintView = (TextView) popupView.findViewById(R.id.captureHint);

            Resources res = activity.getResources();
            titleView.setTextColor(res.getColor(com.bralefen.resources.R.color.titleColor));
            popupView.setBackgroundColor(res.getColor(com.bralefen.gift.R.color.popupBackground));
            hintView.setBackgroundResource(com.bralefen.basecomponent.R.drawable.hintBackground);
            hintView
                    .setTextColor(res.getColor(com.bralefen.baseui.R.color.hintTextColor));
        }
    }

    public void show(View parent, boolean clickable) {
        initPopup();
        if (activityRef == null) {
            return;
        }
        Activity act = activityRef.get();
        if (act == null || act.isFinishing()) {
            return;
        }
        // Clickability and hint visibility change before the isShowing check, so calling show on a
        // visible popup still toggles the hint without restarting the timer.
        this.clickable = clickable;
        if (hintView != null) {
            if (clickable) {
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);
            }
        }
        if (popupWindow == null || popupWindow.isShowing()) {
            return;
        }

        // message 99 dismisses the popup automatically after 3 seconds
        handler.removeMessages(99);
        // Clearing any pending message just before this keeps at most one dismissal scheduled.
        handler.sendEmptyMessageDelayed(99, 3000);
        int bottom = 0;


        // In portrait the vertical offset is the navigation bar height, so a 48 px bar puts the
        // popup 48 px down from the top; in landscape it stays 0.
        if (!DisplayUtils.isLandscape()) {
            bottom = DisplayUtils.getNavigationBarHeight(act);
        }
        popupWindow.showAtLocation(parent,
                Gravity.TOP, 0, bottom);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 99:
                dismissPopup();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The popup closes on any container tap, but the listener runs only when clicks were
        // allowed.
        if (v.getId() == R.id.captureContainer) {
            if (clickable) {
                if (listener != null) {
                    listener.onCaptureClick();
                }
            }
            dismissPopup();
        }
    }

}
