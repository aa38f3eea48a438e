/*
 * A permission-rejection prompt that can't be cancelled by touching outside it. The constructor
 * inflates layout M0 and wires the two buttons. A click on t5 reports onConfirm to the listener
 * and opens the permission settings through PermissionManager. A click on X4 reports onCancel.
 * Both buttons then dismiss the dialog, so each tap gives the listener two callbacks in order:
 * onConfirm or onCancel first, then onDismiss.
 */
package com.bralefen.base.permission.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bralefen.base.permission.PermissionManager;
import com.bralefen.baseui.R;

public class RejectPermissionDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * The listener type is borrowed from RejectAgainPermissionDialog; while this is null, no
     * callbacks are sent.
     */
    private RejectAgainPermissionDialog.DismissListener dismissListener = null;
    public TextView confirmButton;
    public TextView titleView;
    public TextView contentView;
    public TextView cancelButton;

    public RejectPermissionDialog(Context context) {
        super(context, com.bralefen.basecomponent.R.style.a);
        this.context = context;
        setCanceledOnTouchOutside(false);
        initView();
    }

    public void setDismissListener(RejectAgainPermissionDialog.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // This runs before super.dismiss(), so the listener is told while the dialog is still
        // showing; null is passed because no DialogInterface is handed over.
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
        super.dismiss();
    }

    public void bindViews() {
        // This must run after setContentView, otherwise findViewById returns null and
        // setOnClickListener throws.
        confirmButton = findViewById(R.id.t5);
        confirmButton.setOnClickListener(this);
        titleView = findViewById(R.id.x5);
        contentView = findViewById(R.id.Y4);
        cancelButton = findViewById(R.id.X4);
        cancelButton.setOnClickListener(this);
    }

    public void initView() {
        setContentView(R.layout.M0);
        bindViews();
    }

    // Back key is ignored so the dialog can only be closed through its buttons
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.t5) {
            if (null != dismissListener) {
                dismissListener.onConfirm();
            }
            // Settings are opened before dismiss, so onConfirm fires before the settings screen is
            // launched and onDismiss fires after.
            PermissionManager.openPermissionSettings(context);
            dismiss();
        } else if (id == R.id.X4) {
            if (null != dismissListener) {
                dismissListener.onCancel();
            }
            dismiss();
        }
    }
}
