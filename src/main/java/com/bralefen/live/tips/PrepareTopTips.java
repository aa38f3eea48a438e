/*
 * Displays a focusable text popup just below an anchor view and dismisses it after three seconds.
 * showTips builds the popup on first use, and nothing is shown when the context is null. It then
 * measures the tip to position it and schedules message 1234 on the WeakHandler, which
 * handleMessage routes to dismissTips.
 */
package com.bralefen.live.tips;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.DisplayUtils;
import com.qihoo.qchatkit.R;

public class PrepareTopTips implements WeakHandler.IHandler {

    private TextView tipTextView;
    private PopupWindow popupWindow;
    private Context context;
    private WeakHandler handler = new WeakHandler(this);

    public PrepareTopTips(Context context) {
        this.context = context;
    }


    /**
     * 构建popup
     */
    private void buildPopup() {
        if (context == null) {
            return;
        }
        tipTextView = new TextView(context);
        tipTextView.setBackgroundResource(com.bralefen.R.drawable.w8);
        tipTextView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
        tipTextView.setTextSize(14);
        // The fourth argument makes the popup focusable, so it takes input focus while shown.
        popupWindow = new PopupWindow(tipTextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
    }

    public void dismissTips() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void showTips(View mView, String tips) {
        if (popupWindow == null) {
            buildPopup();
        }
        // The popup is still null here only when buildPopup returned early because the context was
        // null.
        if (popupWindow == null) {
            return;
        }
        tipTextView.setText(tips);
        popupWindow.update();

        // Measuring with unspecified specs (0) gives the text view's natural width before it is
        // laid out in the popup.
        tipTextView.measure(0, 0);
        int popupWidth = tipTextView.getMeasuredWidth();

        // Shifting left by half the popup width minus 10dp puts its centre about 10dp right of the
        // anchor's left edge. For example, a 200px tip with 10dp = 30px gives xOff 70. yOff pulls
        // the popup 2dp up over the anchor's bottom edge.
        int xOff = popupWidth / 2 - DisplayUtils.dpToPx(10);
        int yOff = DisplayUtils.dpToPx(2);
        popupWindow.showAsDropDown(mView, -xOff, -yOff);
        // Clearing any pending 1234 first makes each call restart the three-second timer.
        handler.removeMessages(1234);
        handler.sendEmptyMessageDelayed(1234, 3000);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1234:
                dismissTips();
                break;
            default:
                break;
        }
    }

}
