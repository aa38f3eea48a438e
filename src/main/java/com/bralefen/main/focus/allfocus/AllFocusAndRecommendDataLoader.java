/*
 * Supplies pages for the full follow-and-recommend list through the wrapper's RefreshListener
 * contract. onRefresh clears the paging cursor and requests the first 30 entries; onLoadMore
 * requests the next 30 from the cursor saved by the last successful response. Each response
 * updates offset and reports success with the server's isMore flag, while a failure or a null
 * response reports null, false, false. Requests run asynchronously through HttpClient; if no
 * response has stored a cursor yet, load-more asks for the same first page as a refresh.
 */
package com.bralefen.main.focus.allfocus;

import com.bralefen.bean.feed.IParser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.focus.ExploreFocusDataLoader;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * 关注页更多取数文件
 */
public class AllFocusAndRecommendDataLoader implements RecyclerListViewWrapper.RefreshListener<ExploreFocusDataLoader.ExploreFocusAndRecommend, ExploreFocusDataLoader.ExploreFocusAndRecommend> {
    /**
     * One parser instance serves both refresh and load-more requests.
     */
    private IParser<ExploreFocusDataLoader.ExploreFocusAndRecommend> parser = new ExploreFocusDataLoader.ExploreFocusAndRecommendParser();
    /**
     * The server's paging cursor; null means start from the first page.
     */
    private String offset;

    @Override
    public void onRefresh(final RecyclerListViewWrapper.RefreshCallback<ExploreFocusDataLoader.ExploreFocusAndRecommend, ExploreFocusDataLoader.ExploreFocusAndRecommend> callback, boolean needCache) {
        // Cleared before the request is sent, so a failed refresh also sends the next load-more
        // back to the first page.
        offset = null;
        ModelAdapterRequest<ExploreFocusDataLoader.ExploreFocusAndRecommend> request = RequestUtils.focusAndRecommendRequest(parser,30,null);
        request.setListener(new ModelRequestListener<ExploreFocusDataLoader.ExploreFocusAndRecommend>() {
            @Override
            public void onAsyncResponse(ExploreFocusDataLoader.ExploreFocusAndRecommend response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ExploreFocusDataLoader.ExploreFocusAndRecommend response) {
                callback.onRefreshResult(null, false, false);
            }

            @Override
            public void onResponse(ExploreFocusDataLoader.ExploreFocusAndRecommend response) {
                // A null body is reported the same way as a network failure.
                if(response == null){
                    callback.onRefreshResult(null, false, false);
                    return;
                }
                // The cursor is saved before the callback, so a load-more started from that
                // callback already uses the new cursor.
                offset = response.getOffset();
                callback.onRefreshResult(response, true, response.isMore());
            }
        });
        HttpClient.executeAsync(request);
    }

    @Override
    public void onLoadMore(final RecyclerListViewWrapper.RefreshCallback<ExploreFocusDataLoader.ExploreFocusAndRecommend, ExploreFocusDataLoader.ExploreFocusAndRecommend> callback) {

        // Continues from the cursor saved by the last successful refresh or load-more.
        ModelAdapterRequest<ExploreFocusDataLoader.ExploreFocusAndRecommend> request = RequestUtils.focusAndRecommendRequest(parser,30,offset);
        request.setListener(new ModelRequestListener<ExploreFocusDataLoader.ExploreFocusAndRecommend>() {
            @Override
            public void onAsyncResponse(ExploreFocusDataLoader.ExploreFocusAndRecommend response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ExploreFocusDataLoader.ExploreFocusAndRecommend response) {
                callback.onLoadMoreResult(null, false, false);
            }

            @Override
            public void onResponse(ExploreFocusDataLoader.ExploreFocusAndRecommend response) {
                // As in refresh, a null body counts as a failure and leaves the cursor as it was.
                if(response == null){
                    callback.onLoadMoreResult(null, false, false);
                    return;
                }
                // Each successful page moves the cursor forward, so repeated load-mores step
                // through the results.
                offset = response.getOffset();
                callback.onLoadMoreResult(response, true, response.isMore());
            }
        });
        HttpClient.executeAsync(request);
    }

}
