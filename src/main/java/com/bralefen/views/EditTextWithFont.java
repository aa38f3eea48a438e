package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.bralefen.R;

/** An EditText set in a font file from the app's assets, named by the {@code textFont} attribute. */
public class EditTextWithFont extends AppCompatEditText {

    public EditTextWithFont(Context context) {
        this(context, null);
    }

    public EditTextWithFont(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithFont);
            Typeface typeface = TextViewWithFont.loadTypeface(context, a.getString(R.styleable.EditTextWithFont_textFont));
            a.recycle();
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
    }
}
