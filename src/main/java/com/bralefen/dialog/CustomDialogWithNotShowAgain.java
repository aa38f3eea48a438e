package com.bralefen.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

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
        notShowAgainBox = new CheckBox(context);
        notShowAgainBox.setText("不再提示");
        notShowAgainBox.setTextColor(Color.GRAY);
        notShowAgainBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        ViewGroup root = (ViewGroup) contentView.getParent();
        root.addView(notShowAgainBox, root.indexOfChild(contentView) + 1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
