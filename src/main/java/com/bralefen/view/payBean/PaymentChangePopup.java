package com.bralefen.view.payBean;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The short note that the IM chat gift panel's pay view shows above the pay icon after the pay
 * account was switched (the text names the account now paying).
 */
public class PaymentChangePopup {
    private final Activity activity;
    private PopupWindow popup;

    public PaymentChangePopup(Activity activity) {
        this.activity = activity;
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) popup.dismiss();
        popup = null;
    }

    /** Shows text above anchor, centred on the anchor's measured width. */
    public void showAt(View anchor, int anchorWidth, String text) {
        if (activity == null || activity.isFinishing() || anchor == null || anchor.getWindowToken() == null) return;
        dismiss();
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(0xFFFFFFFF);
        textView.setBackgroundColor(0xCC000000);
        textView.setPadding(16, 8, 16, 8);
        textView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        int x = (anchorWidth - textView.getMeasuredWidth()) / 2;
        popup.showAsDropDown(anchor, x, -(anchor.getHeight() + textView.getMeasuredHeight()));
    }
}
