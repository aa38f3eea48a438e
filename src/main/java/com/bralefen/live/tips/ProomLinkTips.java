package com.bralefen.live.tips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

/**
 * The party room's bubble that tells a manager someone asks for the mic (written from the room's
 * call): it shows above the link button and a tap on it opens the request list.
 */
public class ProomLinkTips {

    public interface ProomLinkTipsListener {
        void onTipsClick();
    }

    private final PopupWindow popupWindow;
    private final TextView textView;

    public ProomLinkTips(Context context) {
        textView = new TextView(context);
        textView.setText(R.string.proom_link_request_tips);
        textView.setTextSize(14);
        textView.setTextColor(0xffffffff);
        textView.setBackgroundColor(0xcc333333);
        int padding = DisplayUtils.dip2px(8f);
        textView.setPadding(padding, padding, padding, padding);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
    }

    public void show(View anchor, final ProomLinkTipsListener listener) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onTipsClick();
                }
            }
        });
        if (anchor.getWindowToken() != null) {
            popupWindow.showAsDropDown(anchor, 0, -DisplayUtils.dip2px(80f));
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
