/*
 * Refresh listener for the search list: pull-to-refresh does nothing, and load-more asks for the
 * next page at the stored offset only when the server reported more results and no request is
 * loading.
 */
package com.prinono.zego.lianmaipk.view;

import com.bralefen.views.listview.RefreshListener;

class SearchPKResultView$1 implements RefreshListener {

    final SearchPKResultView outer;

    SearchPKResultView$1(SearchPKResultView outerView) {
        outer = outerView;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (outer.hasMore && !outer.loading) {
            outer.loadPage(outer.keyword, outer.offset);
        }
    }
}
