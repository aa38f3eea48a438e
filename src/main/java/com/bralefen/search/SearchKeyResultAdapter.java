package com.bralefen.search;

import com.bralefen.search.bean.SearchKeyItemInfo;

/**
 * The keyword suggestions of a search box. Only its listener is in the code: what a screen with a
 * search box hears (a suggestion or keyword chosen, the suggestion panel shown or hidden).
 */
public class SearchKeyResultAdapter {

    public interface OnItemClickLitener {
        void onSearchKeyItemClick(SearchKeyItemInfo info);

        void onSearchKeyword(String keyword, int itemType, String scheme);

        void onPanelShown();

        void onPanelHidden();
    }
}
