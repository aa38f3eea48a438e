package com.bralefen.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A view built from its own layout: the constructor inflates {@link #getLayoutId()} into the view
 * and then calls {@link #initViews()}, where subclasses look up their children.
 */
public abstract class CustomBaseView extends FrameLayout {

    public CustomBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();
}
