package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralefen.R;

import java.util.HashMap;
import java.util.Map;

import font.AssetTypefaceBuilder;

/**
 * A TextView set in a font file from the app's assets, named by the {@code textFont} attribute
 * (for example {@code fonts/DIN.ttf}) or by {@link #setFont(String)}. Each font file is read once.
 */
public class TextViewWithFont extends AppCompatTextView {

    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    public TextViewWithFont(Context context) {
        this(context, null);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);
            String font = a.getString(R.styleable.TextViewWithFont_textFont);
            a.recycle();
            setFont(font);
        }
    }

    /** Sets the text in the font at this asset path; a path that can't be read keeps the current font. */
    public void setFont(String assetPath) {
        Typeface typeface = loadTypeface(getContext(), assetPath);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    static Typeface loadTypeface(Context context, String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return null;
        }
        synchronized (TYPEFACES) {
            if (TYPEFACES.containsKey(assetPath)) {
                return TYPEFACES.get(assetPath);
            }
            Typeface typeface = null;
            try {
                typeface = AssetTypefaceBuilder.create(context.getAssets(), assetPath).build();
            } catch (RuntimeException e) {
                // a missing or broken font file leaves the default font
            }
            TYPEFACES.put(assetPath, typeface);
            return typeface;
        }
    }
}
