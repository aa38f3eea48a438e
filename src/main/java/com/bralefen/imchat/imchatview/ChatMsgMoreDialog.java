package com.bralefen.imchat.imchatview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.ui.onclicklistener.DialogOnclickListener;

/**
 * Menu of a long-pressed chat message. Items report their index to the listener: 0 copy,
 * 1 delete, 2 withdraw. Menu type 0 offers copy and delete, 1 delete only, 2 copy, delete and
 * (for own messages) withdraw.
 */
public class ChatMsgMoreDialog extends Dialog {

    private final LinearLayout menu;
    private DialogOnclickListener menuListener;
    private int menuType;
    private int msgId;

    public ChatMsgMoreDialog(Activity activity) {
        super(activity);
        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        setContentView(menu);
        setCanceledOnTouchOutside(true);
    }

    public void setOnMenuClickListener(DialogOnclickListener listener) {
        menuListener = listener;
    }

    public void setMenuType(int type) {
        menuType = type;
    }

    public void showForMessage(int msgId, boolean isMine) {
        this.msgId = msgId;
        menu.removeAllViews();
        if (menuType == 0 || menuType == 2) {
            addItem(0, R.string.imchat_menu_copy);
        }
        addItem(1, R.string.imchat_menu_delete);
        if (menuType == 2 && isMine) {
            addItem(2, R.string.imchat_menu_withdraw);
        }
        show();
    }

    private void addItem(final int which, int textRes) {
        TextView item = new TextView(getContext());
        item.setText(textRes);
        item.setGravity(Gravity.CENTER);
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        item.setPadding(pad * 2, pad, pad * 2, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (menuListener != null) {
                    menuListener.onClick(which, msgId);
                }
            }
        });
        menu.addView(item);
    }
}
