/*
 * HorizontalScrollView that ignores touch: onTouchEvent always returns false, so finger drags
 * never scroll it and only code-driven scrolling moves it.
 */
package com.bralefen.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyNoScrollHorizontalScrollView extends HorizontalScrollView
{
    public MyNoScrollHorizontalScrollView(Context context)
    {
        super(context);
    }

    public MyNoScrollHorizontalScrollView(Context context,AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyNoScrollHorizontalScrollView(Context context,AttributeSet attrs,int defStyle)
    {
         super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning false also leaves the event unconsumed.
        return false;

    }
}
