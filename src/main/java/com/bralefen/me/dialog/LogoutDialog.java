/*
 * Shows a full-width dialog at the bottom of the window with three clickable views that forward to
 * an OnLogoutDialogListener: an account entry that also records an analytics event, a confirm
 * action and a cancel action. The constructor sets the layout, the window and the click bindings,
 * so setListener can be called afterwards.
 */
package com.bralefen.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.bralefen.R;
import com.bralefen.statistics.EventAgentWrapper;

public class LogoutDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnLogoutDialogListener listener;

    public LogoutDialog(@NonNull Context context) {
        super(context, R.style.lt);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout must be set first, because bindClickListeners looks views up in it and a
        // missing view would throw on setOnClickListener.
        setContentView(R.layout.m0);
        initWindow();
        bindClickListeners();
    }

    private void initWindow() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Full width and wrapped height with bottom gravity anchor it as a bottom sheet, and
        // adjust-resize lets the window shrink for the keyboard.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
    }

    private void bindClickListeners() {
        findViewById(R.id.d86).setOnClickListener(this);
        findViewById(R.id.dd5).setOnClickListener(this);
        findViewById(R.id.d92).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing, not even the account event.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.d86:
                    EventAgentWrapper.onEvent(context, "my_account_number_click");
                    listener.onAccountClick();
                    break;
                case R.id.dd5:
                    listener.onConfirm();
                    break;
                case R.id.d92:
                    listener.onCancel();
                    break;
            }
        }
    }

    public void setListener(OnLogoutDialogListener listener) {
        this.listener = listener;
    }

    public interface OnLogoutDialogListener {
        void onAccountClick();

        void onConfirm();

        void onCancel();
    }
}
