package com.bralefen.keybroad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input of the keyboard panels that reports the back key while the keyboard is up, so that the
 * panel layout can close its panel first; a consumed key does not reach the normal handling.
 */
public class BackEditText extends AppCompatEditText {

    private OnBackPressedListener onBackPressedListener;

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnBackPressedListener getOnBackPressedListener() {
        return onBackPressedListener;
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.onBackPressedListener = listener;
    }

    /** The listener is asked once per press, when the key goes up. */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackPressedListener != null
                && (onBackPressedListener.shouldInterceptBack() || onBackPressedListener.onBackPressed())) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
