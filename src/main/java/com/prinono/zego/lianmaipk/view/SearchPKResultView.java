/*
 * Runs the PK search and shows its paged results. search and doSearch reset state for a keyword,
 * requestPage blocks overlapping loads, and sendRequest posts the keyword, offset and flags.
 * SearchPKResultView$1 asks for later pages and SearchPKResultView$2 applies each response; the
 * loading, hasMore, offset and keyword fields are package-private because those two listeners read
 * and write them. The context must be an ActivitySearch, since doSearch and onShow cast it.
 */
package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.BaseView;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.network.HttpClient;
import com.bralefen.R;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.ActivitySearch;
import com.bralefen.search.bean.SearchInfo;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.listview.RefreshListView;
import com.prinono.zego.lianmaipk.adapter.SearchPkResultAdapter;

import java.util.HashMap;
import java.util.List;

public class SearchPKResultView extends BaseView {
    private final String TAG = SearchPKResultView.class.getSimpleName();
    RefreshListView listView;
    SearchPkResultAdapter adapter;
    public boolean suggest;
    public TextView emptyView;
    /**
     * Keyword and offset of the current search; offset is replaced by the server's next offset
     * after each response.
     */
    String keyword;
    boolean loading;
    boolean hasMore = false;
    String offset;
    private boolean detached;
    private Context context;
    /**
     * Only the latest request is kept; it is cancelled when a new one is sent or the view
     * detaches.
     */
    private HttpTask request;

    public SearchPKResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void init() {
        super.init();
        detached = false;
        inflateLayout(R.layout.search_pk_result_view);
        initLoadingView((ViewGroup) findViewById(R.id.search_pk_result_content));

        emptyView = (TextView) findViewById(R.id.search_pk_result_empty);

        listView = (RefreshListView) findViewById(R.id.search_pk_result_list);
        // Both pull gestures start off; the response callback turns load-more on once the server
        // reports more results.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setRefreshListener(new SearchPKResultView$1(this));
        adapter = new SearchPkResultAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Re-runs the search with the activity's keyword each time this is shown, so the context
        // must be a ActivitySearch.
        search(((ActivitySearch) getContext()).getKeyword(), suggest);
    }

    public void hideLoading() {
        loadingView.dismiss();
    }

    @NonNull
    private String getString2(int resId) {
        return getContext().getString(resId);
    }

    public void search(String keyword, boolean suggest) {
        doSearch(keyword, suggest, true);
    }

    public void doSearch(String keyword, boolean suggest, boolean showNodata) {
        // A repeat of the keyword that is already loading is ignored. A different keyword goes
        // ahead: with "a" loading, "ab" makes sendRequest cancel the "a" request and send "ab" at
        // offset "0".
        if (loading && keyword != null && keyword.equals(this.keyword)) {
            return;
        }
        this.suggest = suggest;
        ((ActivitySearch) getContext()).onSearchStart();
        // Reset so requestPage does not bail out on the flag left by the superseded request.
        loading = false;
        this.keyword = keyword;
        if (adapter != null) {
            adapter.setKeyword(keyword);
        }
        // Without a network the error screen is shown and no request is made.
        if (HttpUtils.isNetworkAvailable(getContext().getApplicationContext())) {
            requestPage(keyword, "0", showNodata);
        } else {
            emptyView.setVisibility(View.GONE);
            loadingView.showError(2131167919, getString2(2131299487));
        }
    }

    public void loadPage(String keyword, String offset) {
        // Later pages always allow the empty view check, which only applies at offset "0" anyway.
        requestPage(keyword, offset, true);
    }

    public void requestPage(final String keyword, final String offset, final boolean showNodata) {
        if (loading) return;
        // The full-screen loading state shows only when the adapter is empty, so paging keeps the
        // current list visible.
        if (adapter.getCount() <= 0) {
            emptyView.setVisibility(View.GONE);
            loadingView.showLoading();
        }
        loading = true;
        adapter.markLoadingFor(keyword);
        sendRequest(keyword, offset, new SearchPKResultView$2(this, offset, showNodata, keyword));
    }

    private void sendRequest(String keyword, String offset,
                             ModelRequestListener<SearchInfo> listener) {
        if (request != null) {
            request.cancel();
        }
        String url = HttpConstant.SEARCH.URL;
        HashMap<String, String> pLoadItems = new HashMap<String, String>();
        pLoadItems.put("keyword", keyword);
        pLoadItems.put("offset", offset);
        pLoadItems.put("privacy", "Y");
        // suggest is read from the field, which the most recent doSearch set.
        if (suggest) {
            LivingLog.e(TAG, "suggest = " + suggest);
            pLoadItems.put("suggest", "1");
        }
        ModelAdapterRequest<SearchInfo> getfocuspRequest = new ModelAdapterRequest<SearchInfo>(
                1, url, listener);
        getfocuspRequest.setParser(new SearchInfo.SearchInfoParser());
        getfocuspRequest.setPostParameters(pLoadItems);
        request = HttpClient.executeAsync(getfocuspRequest);
    }

    // 首页请求失败时显示无结果
    void showNoResult(String offset) {
        // Only a failed first page shows the error screen; a failed later page keeps the list as
        // it is.
        if ("0".equals(offset)) {
            emptyView.setVisibility(View.GONE);
            loadingView.showError(2131167919, getString2(2131299487));
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public void updateAdapterFilter(String uid, boolean isFollowd) {
        if (adapter != null) {
            adapter.updateFollowState(uid, isFollowd);
        }
    }

    public List<AnchorProomBean> getAnchors() {
        return adapter.getPublicRooms();
    }

    public List<AuchorBean> getUsers() {
        return adapter.getUsers();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        if (request != null) {
            request.cancel();
            request = null;
        }
        loading = false;
    }
}
