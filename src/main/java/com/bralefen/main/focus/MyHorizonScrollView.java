/*
 * A HorizontalScrollView that forwards every scroll position change to one optional listener, so
 * owners can react to scrolling without subclassing.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 自定义的横向滚动列表
 */
public class MyHorizonScrollView extends HorizontalScrollView {

    private OnScrollChangedListener scrollListener;

    public MyHorizonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizonScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any previous listener; passing null stops forwarding.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener listener){
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first, then the new and old offsets are passed on unchanged.
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null){
            scrollListener.onScrollChanged(l,t,oldl,oldt);
        }
    }

    public interface OnScrollChangedListener{
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
