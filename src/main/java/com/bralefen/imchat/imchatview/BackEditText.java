package com.bralefen.imchat.imchatview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The chat input is the keyboard panels' back-aware input ({@link com.bralefen.keybroad.view.BackEditText});
 * the chat's listener answers on the key's release whether to consume it at once (onBackKeyUp),
 * then whether it handled the back press (true consumes the key, otherwise the normal handling,
 * closing the keyboard, follows).
 */
public class BackEditText extends com.bralefen.keybroad.view.BackEditText {

    public interface OnBackPressedListener extends com.bralefen.keybroad.view.OnBackPressedListener {
        /** Asked first when the back key goes up: true consumes the key at once. */
        default boolean onBackKeyUp() {
            return false;
        }

        @Override
        default boolean shouldInterceptBack() {
            return onBackKeyUp();
        }
    }

    public BackEditText(Context context) {
        super(context);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
