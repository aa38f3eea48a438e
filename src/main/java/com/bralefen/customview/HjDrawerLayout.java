package com.bralefen.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main screen's drawer layout. Its callers (MainDrawerHelper) use only DrawerLayout's own
 * members: the drawer listener, scrim colour, open/close, open state and lock mode.
 */
public class HjDrawerLayout extends DrawerLayout {

    /** The listener as its callers name it: DrawerLayout's own. */
    public interface DrawerListener extends DrawerLayout.DrawerListener {
    }

    public HjDrawerLayout(Context context) {
        super(context);
    }

    public HjDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HjDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
