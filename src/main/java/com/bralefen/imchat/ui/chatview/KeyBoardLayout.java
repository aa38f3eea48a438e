package com.bralefen.imchat.ui.chatview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Root of the chat screen. It tells when the soft keyboard shows or hides, read from its own
 * height: when the height drops by more than a quarter of the largest height seen, the keyboard is
 * shown with that difference as its height; when it grows back, the keyboard is hidden (told with
 * the height it had, which a panel taking its place can use). Touch
 * dispatch to the children can be switched off (setDispatch(false)).
 */
public class KeyBoardLayout extends RelativeLayout {

    public interface OnSoftKeyboardStateChangedListener {
        void onSoftKeyboardStateChanged(boolean shown, int keyboardHeight);
    }

    private OnSoftKeyboardStateChangedListener mOnSoftKeyboardStateChangedListener;
    private int maxHeight;
    private boolean keyboardShown;
    private int keyboardHeight;
    private boolean dispatch = true;

    public KeyBoardLayout(Context context) {
        super(context);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmOnSoftKeyboardStateChangedListener(OnSoftKeyboardStateChangedListener listener) {
        mOnSoftKeyboardStateChangedListener = listener;
    }

    public void setDispatch(boolean dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!dispatch) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > maxHeight) {
            maxHeight = h;
        }
        int difference = maxHeight - h;
        boolean shown = difference > maxHeight / 4;
        if (shown) {
            keyboardHeight = difference;
        }
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (mOnSoftKeyboardStateChangedListener != null) {
                mOnSoftKeyboardStateChangedListener.onSoftKeyboardStateChanged(shown, keyboardHeight);
            }
        }
    }
}
