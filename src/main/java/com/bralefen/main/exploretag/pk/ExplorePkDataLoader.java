/*
 * Loads the data for a tag's PK explore grid in pages. A refresh starts with no offset and fetches
 * the category page and the card list together, then joins them into one CategoryBeanWithCard.
 * Load-more fetches only the next category page, starting from the offset kept from the last
 * successful response. lastOffset and isRefresh are shared between the two paths, so onLoadMore
 * relies on an earlier onRefresh or setOffset to know where to continue.
 */
package com.bralefen.main.exploretag.pk;

import android.text.TextUtils;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.main.exploretag.CategoryBeanWithCard;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.topic.model.category.CategoryBean;

public class ExplorePkDataLoader implements RecyclerListViewWrapper.RefreshListener<CategoryBeanWithCard, CategoryBean> {

    private String sourceTag;
    private CardBean.CardBeanParser cardParser = new CardBean.CardBeanParser();
    private CategoryBean.CategoryBeanParser categoryParser = new CategoryBean.CategoryBeanParser();
    private String channelTag;

    protected String cardUrl;

    /**
     * Offset returned by the server with the latest page; null means start from the first page.
     */
    private String lastOffset;
    /**
     * Refresh flag from the latest onRefresh, reused by later load-more requests.
     */
    private boolean isRefresh;

    public ExplorePkDataLoader(String cardUrl, String channelTag,String sourceTag) {
        this.cardUrl = cardUrl;
        this.channelTag = channelTag;
        this.sourceTag = sourceTag;
    }

    @Override
    public void onRefresh(final RecyclerListViewWrapper.RefreshCallback<CategoryBeanWithCard, CategoryBean> callback,boolean isRefresh) {
        final String offset = null;
        // Cleared before the requests go out, so a failed refresh leaves paging at the start.
        lastOffset = null;
        final ModelAdapterRequest<CategoryBean> categoryRequest = createCategoryRequest(offset);
        this.isRefresh=isRefresh;
        categoryRequest.setRefresh(isRefresh);

        final ModelAdapterRequest<CardBean> cardRequest = createCardRequest();
        // Results come back in this order, so index 0 is the category page and index 1 is the card
        // list.
        ModelAdapterRequest[] requests = {categoryRequest, cardRequest};
        Class[] classes = {CategoryBean.class, CardBean.class};
        new ConcurrentDataLoader().loadAdapterModels(requests, classes, new ConcurrentDataLoader.Callbacks() {
            @Override
            public void onComplete(Object[] results) {
                if (callback == null) {
                    return;
                }
                // Any failed request fails the whole refresh, with no data.
                if (results == null || ConcurrentDataLoader.hasError(results)) {
                    callback.onRefreshResult(null, false, false);
                    return;
                }
                CategoryBean categoryBean = null;
                if (results.length > 0 && results[0] instanceof CategoryBean) {
                    categoryBean = (CategoryBean) results[0];
                }

                boolean more = false;
                if (categoryBean != null) {
                    lastOffset = categoryBean.offset;
                    more = categoryBean.more;
                }

                CardBean cardBean = null;
                if (results.length > 1 && results[1] instanceof CardBean) {
                    cardBean = (CardBean) results[1];
                }
                // A missing card result still produces a bean, with null cards.
                CategoryBeanWithCard bean = new CategoryBeanWithCard(categoryBean,
                        cardBean != null ? cardBean.cards : null);
                callback.onRefreshResult(bean, true, more);
            }
        });
    }

    @Override
    public void onLoadMore(final RecyclerListViewWrapper.RefreshCallback<CategoryBeanWithCard, CategoryBean> callback) {
        // Captured when the request is built, so a later change to lastOffset does not affect this
        // request.
        final String offset = lastOffset;
        ModelAdapterRequest<CategoryBean> categoryRequest = createCategoryRequest(offset);
        categoryRequest.setListener(new ModelRequestListener<CategoryBean>() {
            @Override
            public void onAsyncResponse(CategoryBean object) {
            }

            @Override
            public void onResponse(CategoryBean object) {
                if (callback != null) {
                    handleResponse(object);
                }
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String errorMsg,
                                  CategoryBean extra) {
                if (callback != null) {
                    handleFailure(error, errorNo, errorMsg, extra);
                }
            }

            private void handleResponse(CategoryBean object) {
                // A null page counts as a failure and leaves lastOffset unchanged.
                if (object == null) {
                    callback.onLoadMoreResult(null, false, false);
                } else {
                    // The offset advances only on success, so a failed page can be requested again
                    // with the same offset.
                    lastOffset = object.offset;
                    callback.onLoadMoreResult(object, true, object.more);
                }
            }

            private void handleFailure(HttpError error, int errorNo, String errorMsg,
                                       CategoryBean extra) {
                // On failure, the extra object from the error is passed through, with no more
                // pages.
                callback.onLoadMoreResult(extra, false, false);
            }
        });
        categoryRequest.setRefresh(isRefresh);
        HttpClient.executeAsync(categoryRequest);
    }

    /**
     * Returns null when no card URL is set.
     */
    protected ModelAdapterRequest<CardBean> createCardRequest() {
        ModelAdapterRequest<CardBean> request = null;
        if (!TextUtils.isEmpty(cardUrl)) {
            request = RequestUtils.createRequest(cardUrl);
            request.setParser(cardParser);
        }
        return request;
    }

    /**
     * Each page asks for 20 items for the channel tag and source tag, starting from the given
     * offset.
     */
    protected ModelAdapterRequest<CategoryBean> createCategoryRequest(String offset) {
        return RequestUtils.getCategoryRequest(categoryParser,
                channelTag, offset, 20,sourceTag);
    }


    /**
     * Clears the offset so the next load starts from the first page of the new channel; isRefresh
     * is kept.
     */
    public void updateParams(String cardUrl, String channelTag) {
        this.cardUrl = cardUrl;
        this.channelTag = channelTag;
        this.lastOffset = null;
    }

    public void release() {
    }

    /**
     * getOffset and setOffset let the paging position be saved and restored from outside.
     */
    public String getOffset() {
        return this.lastOffset;
    }

    public void setOffset(String offset) {
        this.lastOffset = offset;
    }

}
