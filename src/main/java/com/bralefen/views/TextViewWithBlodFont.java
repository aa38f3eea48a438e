package com.bralefen.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView whose text is bold (the share sheets' titles). */
public class TextViewWithBlodFont extends AppCompatTextView {

    public TextViewWithBlodFont(Context context) {
        this(context, null);
    }

    public TextViewWithBlodFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
