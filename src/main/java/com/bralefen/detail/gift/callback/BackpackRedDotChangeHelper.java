package com.bralefen.detail.gift.callback;

import com.bralefen.detail.gift.model.backpack.Category;

import java.util.List;

/** The backpack's red dots: an observer hears a category whose dot changed, with the whole list. */
public class BackpackRedDotChangeHelper {

    public interface RedDotChangeObserver {
        void onRedDotChanged(Category category, List<Category> list);
    }
}
