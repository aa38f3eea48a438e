/*
 * Image view that swaps between two fixed drawables, the store entry and the daily discount
 * picture. It starts from the store drawable id, but that picture only appears after the first
 * toggleImage call.
 */
package com.bralefen.view.payBean;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bralefen.gift.R;

public class StoreChangeImageView extends AppCompatImageView {

    private final int storeResId = R.drawable.store_gift_enter;
    private final int discountResId = R.drawable.daily_discount;
    /**
     * Tracks the id last passed to setImageResource; the initial value is not applied by any
     * constructor.
     */
    private int currentResId = storeResId;

    public StoreChangeImageView(Context context) {
        super(context);
    }

    public StoreChangeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreChangeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void toggleImage() {
        // Flips between the two ids, so two calls in a row return the view to the same picture.
        currentResId = (currentResId == storeResId) ? discountResId : storeResId;
        setImageResource(currentResId);
    }
}
