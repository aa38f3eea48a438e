package com.bralefen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

/**
 * The confirm dialog with a "don't show again" box under its text: OK and cancel dismiss it and
 * tell the {@link DismissListener} whether the box was ticked; leaving it by back or a touch
 * outside tells {@link DismissListener#onDismiss(Object)}.
 */
public class CustomDialogWithNotShowAgain extends CustomDialogNew {

    public interface DismissListener {
        /** Left without a button; the argument is the box's state (Boolean). */
        void onDismiss(Object arg);

        void onConfirm(boolean checked);

        void onCancel(boolean checked);
    }

    public final CheckBox notShowAgainBox;
    private DismissListener listener;

    public CustomDialogWithNotShowAgain(Context context) {
        super(context);
        notShowAgainBox = addCheckBox("不再提示");
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss(isChecked());
                }
            }
        });
    }

    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        notShowAgainBox.setChecked(checked);
    }

    public boolean isChecked() {
        return notShowAgainBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        if (v == confirmButton) {
            listener.onConfirm(isChecked());
        } else if (v == cancelButton) {
            listener.onCancel(isChecked());
        }
    }
}
