package com.bralefen.imgift.manager.center.gift;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.views.GiftBaseViewPager;

/** The IM chat gift panel's pager of gift pages, which its tab strip follows. */
public class ImChatGiftViewPager extends GiftBaseViewPager {

    /** Keeps the one selected gift cell across the pager's pages. */
    public interface OnGiftItemViewListener {
        void setSelectedItemView(GiftBaseItemView itemView);

        GiftBaseItemView getSelectedItemView();
    }

    public ImChatGiftViewPager(Context context) {
        super(context);
    }

    public ImChatGiftViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
