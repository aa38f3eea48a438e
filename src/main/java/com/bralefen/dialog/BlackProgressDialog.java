package com.bralefen.dialog;

import android.app.Activity;
import android.graphics.Color;

/** The spinner with a hint under it on a dark box, shown while a request runs (the pay loading). */
public class BlackProgressDialog extends ProgressDialog {

    public BlackProgressDialog(Activity activity) {
        super(activity);
    }

    public void showLoading(String hint) {
        setMessage(hint, false);
        if (getWindow() != null) {
            getWindow().getDecorView().setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
        }
        showLoading();
    }
}
