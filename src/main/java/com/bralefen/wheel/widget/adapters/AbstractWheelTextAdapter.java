package com.bralefen.wheel.widget.adapters;

import android.content.Context;

/**
 * The items of a {@link com.bralefen.wheel.widget.WheelView} as texts, with the layout of an item
 * and the id of its text view.
 */
public abstract class AbstractWheelTextAdapter {
    protected final Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }
}
