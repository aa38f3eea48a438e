package com.bralefen.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * The confirm dialog with a check box under its text (the fly-screen card shortfall asks whether to
 * pay from the balance from now on); the caller reads {@link #isChecked()} in its
 * {@link CustomDialogNew.DismissListener}.
 */
public class CustomCheckDialog extends CustomDialogNew {

    public final CheckBox checkBox;

    public CustomCheckDialog(Context context) {
        super(context);
        checkBox = new CheckBox(context);
        checkBox.setText("以后自动使用余额");
        checkBox.setTextColor(Color.GRAY);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        ViewGroup root = (ViewGroup) contentView.getParent();
        root.addView(checkBox, root.indexOfChild(contentView) + 1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
