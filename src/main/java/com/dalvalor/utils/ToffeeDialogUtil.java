package com.dalvalor.utils;

import android.app.Dialog;

/** The editor's progress dialog: the one shown, dismissed when its work ends. */
public class ToffeeDialogUtil {
    private static ToffeeDialogUtil instance;
    private Dialog dialog;

    public static synchronized ToffeeDialogUtil getInstance() {
        if (instance == null) instance = new ToffeeDialogUtil();
        return instance;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
