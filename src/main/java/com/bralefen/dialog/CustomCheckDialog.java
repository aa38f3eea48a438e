package com.bralefen.dialog;

import android.content.Context;
import android.widget.CheckBox;

/**
 * The confirm dialog with a check box under its text (the fly-screen card shortfall asks whether to
 * pay from the balance from now on); the caller reads {@link #isChecked()} in its
 * {@link CustomDialogNew.DismissListener}.
 */
public class CustomCheckDialog extends CustomDialogNew {

    public final CheckBox checkBox;

    public CustomCheckDialog(Context context) {
        super(context);
        checkBox = addCheckBox("以后自动使用余额");
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
