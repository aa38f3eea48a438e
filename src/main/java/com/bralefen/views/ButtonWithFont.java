package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.bralefen.R;

/** A Button set in a font file from the app's assets, named by the {@code textFont} attribute. */
public class ButtonWithFont extends AppCompatButton {

    public ButtonWithFont(Context context) {
        this(context, null);
    }

    public ButtonWithFont(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ButtonWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithFont);
            Typeface typeface = TextViewWithFont.loadTypeface(context, a.getString(R.styleable.ButtonWithFont_textFont));
            a.recycle();
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
    }
}
