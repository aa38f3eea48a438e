package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.qchat.model.Message;

/**
 * The menu that a long press on a chat row opens above the row: one entry per text, with its icon,
 * running its listener and closing. The three arrays are parallel.
 */
public class GroupItemPopup {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final PopupWindow popupWindow;
    private final LinearLayout content;
    private String[] textArray = new String[0];
    private Runnable[] listenerArray = new Runnable[0];
    private int[] iconArray = new int[0];
    private Message message;
    private OnDismissListener onDismissListener;

    public GroupItemPopup(Context context) {
        this.context = context;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(Color.parseColor("#CC000000"));
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setTextArray(String[] textArray) {
        this.textArray = textArray;
    }

    public void setListenerArray(Runnable[] listenerArray) {
        this.listenerArray = listenerArray;
    }

    public void setIconArry(int[] iconArray) {
        this.iconArray = iconArray;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public void show(View anchor) {
        content.removeAllViews();
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < textArray.length; i++) {
            TextView item = new TextView(context);
            item.setText(textArray[i]);
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            if (i < iconArray.length) {
                item.setCompoundDrawablesWithIntrinsicBounds(0, iconArray[i], 0, 0);
            }
            final Runnable listener = i < listenerArray.length ? listenerArray[i] : null;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (listener != null) {
                        listener.run();
                    }
                }
            });
            content.addView(item);
        }
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.showAsDropDown(anchor, (anchor.getWidth() - content.getMeasuredWidth()) / 2,
                -anchor.getHeight() - content.getMeasuredHeight());
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void hide() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void destroy() {
        hide();
        onDismissListener = null;
        message = null;
    }
}
