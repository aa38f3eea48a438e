package com.bralefen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.bralefen.bean.chat.ChatRoomBottomNoticeBean;

/**
 * The room's bottom notice: a dialog at the foot of the screen with the notice's text. Nothing is
 * shown for a notice without text.
 */
public class RoomBottomNoticeDialog {
    public interface BottomNoticeCallback {
        Activity getActivity();

        String getAuthorUid();

        String getRelateId();
    }

    public static Dialog create(Activity activity, ChatRoomBottomNoticeBean bean, BottomNoticeCallback callback) {
        if (activity == null || bean == null) {
            return null;
        }
        CharSequence text = bean.text_style != null && !TextUtils.isEmpty(bean.text_style.content)
                ? bean.text_style.content : bean.mChatText;
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Dialog dialog = new Dialog(activity);
        TextView view = new TextView(activity);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }
}
