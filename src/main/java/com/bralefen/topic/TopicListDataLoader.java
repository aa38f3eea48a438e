/*
 * Loads a topic list page by page for RecyclerListViewWrapper. onRefresh clears the offset and
 * fetches the category page, the header card and the tag list concurrently, packing them into a
 * CategoryBeanWithCardOrTags; onLoadMore then fetches further category pages alone. The offset
 * field carries the server cursor from each response into the next category request, so a refresh
 * must precede load-more, and the isRefresh flag from the last refresh is reused by later pages.
 */
package com.bralefen.topic;

import android.text.TextUtils;

import com.bralefen.bean.feed.CardBean;
import com.bralefen.bean.feed.IParser;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.topic.model.category.CategoryBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListDataLoader implements RecyclerListViewWrapper.RefreshListener<CategoryBeanWithCardOrTags, CategoryBean> {
    private String cardParam;
    private String categoryId;
    /**
     * Server cursor; null requests the first page, and each successful response replaces it.
     */
    private String offset;
    /**
     * Set only by the constructor; onRefresh passes fetched tags on only when it is true.
     */
    private boolean hasMore = false;
    private String extraParam;
    private boolean isFirstPage;
    private CategoryBean.CategoryBeanParser categoryParser = new CategoryBean.CategoryBeanParser();
    private CardBean.CardBeanParser cardParser = new CardBean.CardBeanParser();
    private TagParser tagParser = new TagParser();
    private boolean isRefresh = false;

    public TopicListDataLoader(String categoryId, boolean hasMore, boolean isFirstPage, String cardParam, String extraParam) {
        this.categoryId = categoryId;
        this.hasMore = hasMore;
        this.isFirstPage = isFirstPage;
        this.cardParam = cardParam;
        this.extraParam = extraParam;
    }

    private ModelAdapterRequest<CardBean> buildCardRequest() {
        ModelAdapterRequest<CardBean> request = RequestUtils.getCardRequest(cardParser, cardParam);
        return request;
    }

    private ModelAdapterRequest<CategoryBean> buildCategoryRequest() {
        // Page size 20; offset is read at build time, so it must be updated before this call.
        ModelAdapterRequest<CategoryBean> request = RequestUtils.getCategoryRequest(categoryParser, categoryId, offset, 20, isFirstPage, extraParam);
        return request;
    }

    private ModelAdapterRequest<List<String>> buildTagRequest() {
        // The tag request carries no parameters; tagParser turns its JSON into strings.
        ModelAdapterRequest<List<String>> request = new ModelAdapterRequest<List<String>>(HttpConstant.TOPIC.TAG_LIST);
        request.setParser(tagParser);
        return request;
    }

    @Override
    public void onRefresh(final RecyclerListViewWrapper.RefreshCallback<CategoryBeanWithCardOrTags, CategoryBean> callback, boolean isRefresh) {
        offset = null;
        this.isRefresh = isRefresh;

        ModelAdapterRequest categoryRequest = buildCategoryRequest();
        categoryRequest.setRefresh(isRefresh);
        // The order of reqs must match classes, since onComplete reads result[i] by position.
        ModelAdapterRequest[] reqs = new ModelAdapterRequest[]{
                categoryRequest,
                buildCardRequest(),
                buildTagRequest()
        };

        Class[] classes = new Class[]{
                CategoryBean.class,
                CardBean.class,
                List.class
        };
        ConcurrentDataLoader loader = new ConcurrentDataLoader();

        loader.loadAdapterModels(reqs, classes, new ConcurrentDataLoader.Callbacks() {

            @Override
            public void onComplete(Object[] result) {
                // Any failed request fails the whole refresh with no data and no further pages.
                if (result == null || ConcurrentDataLoader.hasError(result)) {
                    callback.onRefreshResult(null, false, false);
                    return;
                }

                CategoryBean categoryBean = null;
                CardBean cardBean = null;
                List<String> tags = null;
                if (result.length > 0 && result[0] instanceof CategoryBean) {
                    categoryBean = (CategoryBean) result[0];
                }
                if (result.length > 1 && result[1] instanceof CardBean) {
                    cardBean = (CardBean) result[1];
                }
                // Tags are dropped unless hasMore was set at construction.
                if (result.length > 2 && result[2] instanceof List && hasMore) {
                    tags = (List<String>) result[2];
                }

                CategoryBeanWithCardOrTags data = new CategoryBeanWithCardOrTags(categoryBean, cardBean, tags);

                boolean more = false;
                // More pages are offered only when the server says so and the first page holds
                // more than 6 feeds; 6 feeds with more set still ends paging.
                if (categoryBean != null && categoryBean.more && categoryBean.getAllFeeds().size() > 6) {
                    more = true;
                }
                if (categoryBean != null) {
                    offset = categoryBean.offset;
                }
                callback.onRefreshResult(data, true, more);
            }
        });
    }

    /**
     * Reads data.list[i].tag; entries blank after trimming are skipped but kept ones are stored
     * untrimmed, and any missing key or wrong type makes the whole result null rather than
     * partial.
     */
    private static List<String> parseTags(JSONObject json) {
        try {
            List<String> list = new ArrayList<>();
            JSONObject data = json.getJSONObject("data");
            JSONArray arr = data.getJSONArray("list");

            int count = arr.length();
            for (int i = 0; i < count; i++) {
                JSONObject j = arr.getJSONObject(i);
                String tag = j.getString("tag");
                if (!TextUtils.isEmpty(tag.trim())) {
                    list.add(tag);
                }
            }
            return list;

        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void onLoadMore(final RecyclerListViewWrapper.RefreshCallback<CategoryBeanWithCardOrTags, CategoryBean> callback) {
        // onAsyncResponse is left empty; results are handled in onResponse and onFailure.
        ModelRequestListener listener = new ModelRequestListener<CategoryBean>() {

            @Override
            public void onAsyncResponse(CategoryBean bean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, CategoryBean bean) {
                callback.onLoadMoreResult(null, false, false);
            }

            @Override
            public void onResponse(CategoryBean data) {
                if (data != null) {
                    offset = data.offset;
                    // Paging stops once a page comes back empty, even if more is set.
                    boolean more = data.more && data.getAllFeeds().size() > 0;
                    callback.onLoadMoreResult(data, true, more);
                } else {
                    callback.onLoadMoreResult(null, false, false);
                }
            }
        };
        ModelAdapterRequest<CategoryBean> request = buildCategoryRequest();
        request.setListener(listener);
        // Reuses the isRefresh flag of the last onRefresh.
        request.setRefresh(isRefresh);
        HttpClient.executeAsync(request);
    }

    /**
     * Exposes parseTags as the IParser set on the tag request.
     */
    public static class TagParser implements IParser<List<String>> {
        @Override
        public List<String> parse(JSONObject json) {
            return parseTags(json);
        }
    }

}
