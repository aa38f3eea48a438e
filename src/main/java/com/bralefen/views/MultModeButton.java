/*
 * An ImageView whose background comes from three parallel lists of three drawables: enabled,
 * pressed and disabled, read from styleable indices 0-2, 3-5 and 6-8 and indexed by the current
 * mode. setMode and setEnabled choose between the enabled and disabled entry, while touches switch
 * to the pressed entry on down and back to the enabled one on release or cancel. Detaching clears
 * all lists, after which every mode check fails and the background stays as it is.
 */
package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.Attrs;

import java.util.ArrayList;
import java.util.List;

public class MultModeButton extends ImageView {
    /**
     * Starts at 0; only setMode changes it, and only to an index below the list size, which is 0
     * to 2 after construction.
     */
    private int mode;
    private List<Drawable> enabledDrawables = new ArrayList<Drawable>();
    private List<Drawable> pressedDrawables = new ArrayList<Drawable>();
    private List<Drawable> disabledDrawables = new ArrayList<Drawable>();

    public MultModeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Attrs.modeButtonStyleable);

        // If an error occurs here, check the order of declarations in attrs.xml
        Drawable normal0 = typedArray.getDrawable(0);
        Drawable normal1 = typedArray.getDrawable(1);
        Drawable normal2 = typedArray.getDrawable(2);
        // An attribute absent from the layout gives a null entry, and every user of the lists
        // skips null entries, keeping the current background.
        enabledDrawables.add(normal0);
        enabledDrawables.add(normal1);
        enabledDrawables.add(normal2);

        Drawable pressed0 = typedArray.getDrawable(3);
        Drawable pressed1 = typedArray.getDrawable(4);
        Drawable pressed2 = typedArray.getDrawable(5);
        pressedDrawables.add(pressed0);
        pressedDrawables.add(pressed1);
        pressedDrawables.add(pressed2);

        Drawable disabled0 = typedArray.getDrawable(6);
        Drawable disabled1 = typedArray.getDrawable(7);
        Drawable disabled2 = typedArray.getDrawable(8);
        disabledDrawables.add(disabled0);
        disabledDrawables.add(disabled1);
        disabledDrawables.add(disabled2);
        typedArray.recycle();
    }

    /**
     * Removes each drawable's callback before emptying the list, so a detached view is no longer
     * invalidated by them.
     */
    private void clearDrawables(List<Drawable> list) {
        for (Drawable d : list) {
            if (d != null) {
                d.setCallback(null);
            }
        }
        list.clear();
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * According the selected mode to do the drawable switching
     * @param mode mode invalid then don't do anything
     */
    public void setMode(int mode) {
        // An out-of-range mode returns before mode is stored, so getMode still reports the
        // previous value.
        if (mode >= enabledDrawables.size() || mode < 0) {
            return;
        }

        this.mode = mode;
        Drawable drawable = null;
        if (isEnabled()) {
            drawable = enabledDrawables.get(mode);
        } else {
            drawable = disabledDrawables.get(mode);
        }

        if (drawable != null) {
            setBackgroundDrawable(drawable);
            invalidate();
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearDrawables(enabledDrawables);
        clearDrawables(pressedDrawables);
        clearDrawables(disabledDrawables);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag = false;
        if (!isEnabled()) {
            // A disabled button consumes every touch without changing the background or calling
            // ImageView.
            return true;
        }

        // The lists are empty after detach; touches then leave the background as it is.
        if (mode >= enabledDrawables.size() || mode < 0) {
            return super.onTouchEvent(ev);
        }

        Drawable drawable = null;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
                drawable = pressedDrawables.get(mode);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawable = enabledDrawables.get(mode);
                break;
        }
        /**
         * on down or move, if the parent is of ButtonLayout type and not
         * pressed, then back to normal mode
         */
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: mode 1, ACTION_DOWN, parent ButtonLayout not pressed: drawable goes from
            // pressed entry 1 to enabled entry 1, so no pressed look is shown.
            View parent = (View) getParent();
            if (parent instanceof ButtonLayout) {
                if (!parent.isPressed()) {
                    drawable = enabledDrawables.get(mode);
                }
            }
        }

        if (drawable != null) {
            setBackgroundDrawable(drawable);
        }

        flag = super.onTouchEvent(ev);
        return flag;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // super.setEnabled runs before the check, so after detach the enabled flag still changes
        // while the background does not.
        if (mode >= enabledDrawables.size() || mode < 0) {
            return;
        }

        Drawable drawable = null;
        if (enabled) {
            drawable = enabledDrawables.get(mode);
        } else {
            drawable = disabledDrawables.get(mode);
        }

        if (drawable != null) {
            setBackgroundDrawable(drawable);
        }
    }
}
