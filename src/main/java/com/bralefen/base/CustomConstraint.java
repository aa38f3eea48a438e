package com.bralefen.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout that builds itself from a layout: the constructor inflates getLayoutId()
 * into this view and then calls initView() to bind the views.
 */
public abstract class CustomConstraint extends ConstraintLayout {

    public CustomConstraint(Context context) {
        this(context, null);
    }

    public CustomConstraint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomConstraint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this, true);
        }
        initView();
    }

    /** The layout of this view's content (0 for none). */
    protected abstract int getLayoutId();

    /** Binds the inflated views. */
    protected abstract void initView();
}
