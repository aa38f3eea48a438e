package com.bralefen.imchat.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows a chat text message alone over the whole screen; a tap closes it.
 */
public class ImChatTextInformationDialog extends Dialog {

    private final TextView textView;

    public ImChatTextInformationDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ScrollView scroll = new ScrollView(activity);
        textView = new TextView(activity);
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setTextIsSelectable(true);
        scroll.addView(textView);
        setContentView(scroll);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        scroll.setOnClickListener(close);
        textView.setOnClickListener(close);
    }

    public void setContent(CharSequence content) {
        textView.setText(content);
    }

    public void showInfo() {
        show();
    }
}
