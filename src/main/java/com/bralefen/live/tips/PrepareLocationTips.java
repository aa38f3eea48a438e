/*
 * Shows a small image-only hint in a PopupWindow, horizontally centred under a given view. The
 * popup is built lazily on the first showAtView call and reused after that. dismissTips hides it
 * only if it exists and is showing, so calling it before any show does nothing.
 */
package com.bralefen.live.tips;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

public class PrepareLocationTips {

    private Context context;
    private ImageView imageView;
    private PopupWindow popupWindow;
    private int popupWidth;
    // the vertical offset of the popup
    private int verticalOffset;

    public PrepareLocationTips(Context context) {
        this.context = context;
        // Sizes are converted from dp once here, so the popup is 120dp wide and sits 5dp below the
        // anchor.
        this.popupWidth = DisplayUtils.dip2px(120.0f);
        this.verticalOffset = DisplayUtils.dip2px(5.0f);
    }

    private void createPopup() {
        // Without a context no popup is built, and showAtView then returns without showing
        // anything.
        if (context == null) {
            return;
        }
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.I5);
        popupWindow = new PopupWindow(imageView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
    }

    public void dismissTips() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void showAtView(final View view) {
        if (popupWindow == null) {
            createPopup();
        }
        // Checked again because createPopup can leave the field null.
        if (popupWindow == null) {
            return;
        }

        // Posting defers the show until the view's pending layout has run, so getMeasuredWidth
        // returns a real width instead of 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The x offset centres the popup on the anchor: with popupWidth 240px and a
                // 100px-wide view, -120 + 50 = -70, so the popup starts 70px left of the view's
                // left edge.
                popupWindow.showAsDropDown(view, -popupWidth / 2 + view.getMeasuredWidth()/2, verticalOffset);
            }
        });
    }

}
