package com.bralefen.live;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.main.activedialog.manager.DialogShowListener;

/**
 * Invites a viewer to follow the room's anchor: it names the anchor and tells the listener when shown.
 */
public class LiveFollowDialog extends Dialog {
    private final DialogShowListener showListener;

    public LiveFollowDialog(Context context, AuchorBean author, String from, DialogShowListener showListener) {
        super(context);
        this.showListener = showListener;
        TextView name = new TextView(context);
        if (author != null) {
            name.setText(author.getVerifiedName());
        }
        setContentView(name);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public void showDialog() {
        show();
        if (showListener != null) {
            showListener.onShow();
        }
    }
}
