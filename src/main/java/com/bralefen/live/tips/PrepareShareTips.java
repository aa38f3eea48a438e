/*
 * Shows a short text tip in a popup above an anchor view and hides it after two seconds. showTips
 * builds the TextView and PopupWindow on first use, or dismisses a tip already showing. It then
 * centres the popup horizontally over the anchor and posts message 100 to the WeakHandler, and
 * handleMessage turns that message into dismissTips. Dismissal only happens while the context is a
 * FragmentActivity that is not finishing.
 */
package com.bralefen.live.tips;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.qihoo.qchatkit.R;

public class PrepareShareTips implements WeakHandler.IHandler {

    private TextView tipTextView;
    private PopupWindow popupWindow;
    private Context context;
    private WeakHandler handler = new WeakHandler(this);

    public PrepareShareTips(Context context) {
        this.context = context;
    }


    /**
     * 构建popup
     */
    private void buildPopup() {
        tipTextView = new TextView(context);
        tipTextView.setBackgroundResource(com.bralefen.R.drawable.T7);
        tipTextView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
        tipTextView.setTextSize(14);
        tipTextView.setGravity(Gravity.CENTER);
        popupWindow = new PopupWindow(tipTextView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that a touch outside the
        // popup can close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
    }

    public void dismissTips() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // No dismiss is attempted unless the context is a FragmentActivity that is still
            // running.
            if (context != null && context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
                popupWindow.dismiss();
            }
        }
    }

    public void showTips(View view, String content) {
        if (popupWindow == null) {
            buildPopup();
        } else {
            dismissTips();
        }
        tipTextView.setText(content);
        int anchorViewHeight = view.getMeasuredHeight();
        int anchorViewWeight = view.getMeasuredWidth();
        float textWidth = tipTextView.getPaint().measureText(content);
        // This is half the gap between the tip's width (measured text plus horizontal padding) and
        // the anchor's width. For example, 200px of text with 20px of padding on each side over a
        // 100px anchor gives (200+40-100)/2 = 70, so the popup shifts 70px left to sit centred.
        int hPos = ((int) textWidth + tipTextView.getPaddingLeft() + tipTextView.getPaddingRight() - anchorViewWeight) / 2;
        // showAsDropDown places the popup below the anchor, so a y offset of -2.5 anchor heights
        // lifts it above. For example, a 40px anchor gives -100.
        popupWindow.showAsDropDown(view, -hPos, anchorViewHeight * -5 / 2);
        popupWindow.update();
        // Removing the pending message first restarts the two-second timer when a new tip replaces
        // one that has not yet expired.
        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100, 2000);
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                dismissTips();
                break;
            default:
                break;
        }
    }

}
