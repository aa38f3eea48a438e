package com.bralefen.utils;

import android.view.View;
import android.view.ViewGroup;

/** Changes a view's layout size and margins and asks for a new layout. Null views are ignored. */
public class ViewUtilsLite {

    /** Places the view at the top right of the sibling anchorId in their RelativeLayout (a badge on a card's part). */
    public static void alignTo(View view, int anchorId) {
        if (view != null && view.getLayoutParams() instanceof android.widget.RelativeLayout.LayoutParams) {
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
            params.addRule(android.widget.RelativeLayout.ALIGN_TOP, anchorId);
            params.addRule(android.widget.RelativeLayout.ALIGN_RIGHT, anchorId);
            view.setLayoutParams(params);
        }
    }

    /** Sets the margins when the view's layout params have margins. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    /** Sets width and height (px) of a view that has layout params. */
    public static void setSize(View view, int width, int height) {
        if (view != null && view.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public static void setViewSize(View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void setWidth(View view, int width) {
        if (view != null && view.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            view.setLayoutParams(params);
        }
    }

    /** Sets the top margin to the window's top inset (px), keeping the other margins. */
    public static void applyWindowInsets(View view, int topInset) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = topInset;
            view.setLayoutParams(params);
        }
    }
}
