/*
 * Request callback for one search page that keeps the offset, keyword and showNodata flag of that
 * request. onResponse and onFailure hand off to handleResponse and handleFailure, which clear the
 * outer view's loading flag and update its list, empty view and paging state. onAsyncResponse does
 * nothing.
 */
package com.prinono.zego.lianmaipk.view;

import android.view.View;

import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.search.bean.SearchInfo;

// PK搜索列表请求的回调
class SearchPKResultView$2 implements ModelRequestListener<SearchInfo> {

    SearchPKResultView$2(SearchPKResultView outerView, String offset, boolean showNodata, String keyword) {
        super();
        outer = outerView;
        this.keyword = keyword;
        this.showNodata = showNodata;
        this.offset = offset;
    }

    @Override
    public void onAsyncResponse(SearchInfo response) {

    }

    @Override
    public void onResponse(SearchInfo data) {
        handleResponse(data);
    }

    @Override
    public void onFailure(HttpError error, int errno, String message,
                                 SearchInfo response) {
        handleFailure(error, errno, message, response);
    }

    public void handleResponse(SearchInfo response) {
        // Clearing loading first lets the next requestPage or load-more go through.
        outer.loading = false;
        if (outer.listView != null) {
            outer.listView.stopRefresh();
            outer.listView.stopLoadMore();
        }
        outer.loadingView.dismiss();
        outer.emptyView.setVisibility(View.GONE);
        // A non-zero errno shows the error screen only for the first page; the paging fields are
        // still taken from the response below.
        if (response.errno() != 0) {
            outer.showNoResult(offset);
        } else {
            // The empty view appears only on the first page, when showNodata is set and users,
            // lives and public rooms are all null or empty; results are appended to the adapter in
            // either case.
            if ("0".equals(offset)) {
                if (showNodata
                        && (response.users == null || response.users.size() == 0)
                        && (response.lives == null || response.lives.size() == 0)) {
                    if ((response.publicrooms == null || response.publicrooms.size() == 0)) {
                        outer.emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
            outer.adapter.appendSearchResult(response, keyword, offset);
        }
        // The server's more flag and offset drive the next page: a response with more true and
        // offset "20" makes the next load-more send offset "20".
        outer.hasMore = response.more;
        outer.offset = response.offset;
        // Without more results the list is marked as having no more data; with more, load-more is
        // switched on, which init had turned off.
        if (!outer.hasMore) {
            if (outer.listView != null) {
                outer.listView.setNoMoreData(true);
            }
        } else {
            if (outer.listView != null) {
                outer.listView.setPullLoadEnable(true);
                outer.listView.setNoMoreData(false);
            }
        }
    }

    public void handleFailure(HttpError error, int errno, String message,
                                 SearchInfo response) {
        outer.loading = false;
        outer.showNoResult(offset);
        outer.listView.stopRefresh();
        outer.listView.stopLoadMore();
        // When the list is visible and the network is down, the adapter's load-more item is
        // hidden.
        if (outer.listView.getVisibility() == View.VISIBLE
                && !HttpUtils.isNetworkAvailable(outer.getContext()
                .getApplicationContext())) {
            outer.adapter.hideLoadMore();
        }
    }
    final SearchPKResultView outer;
    final boolean showNodata;
    final String offset;
    final String keyword;
}
