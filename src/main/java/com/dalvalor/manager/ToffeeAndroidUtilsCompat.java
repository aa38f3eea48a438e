package com.dalvalor.manager;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ToffeeAndroidUtilsCompat {

    /** Puts the drawable res, width x height px, above the text of view. */
    public static void setTextViewDrawable(TextView view, int res, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), res);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        view.setCompoundDrawables(null, drawable, null, null);
    }
}
