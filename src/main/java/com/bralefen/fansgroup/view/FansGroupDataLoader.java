/*
 * Loads the joined-fan-clubs screen as a refresh listener with paging. A refresh fetches a page
 * from offset 0, and each load-more continues from the offset the server returned last. The club
 * card takes two requests: first the card, then its fund. `ClubFundListener` attaches the fund to
 * the card before passing it to the `LoadListener`. The shared `offset` and the adapter footer are
 * updated from each successful page.
 */
package com.bralefen.fansgroup.view;

import com.engine.utils.JSONUtils;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.bean.ClubCardData;
import com.bralefen.fansgroup.bean.ClubFundBean;
import com.bralefen.fansgroup.bean.MyJoinedClubListData;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshCallback;
import com.bralefen.main.feed.RecyclerListViewWrapper.RefreshListener;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;

import org.json.JSONObject;

/**
 * @desc 数据loader
 */
public class FansGroupDataLoader implements RefreshListener<MyJoinedClubListData, MyJoinedClubListData> {

    /**
     * Its footer is switched on refresh, and its clubs are cleared when a refresh fails.
     */
    final JoinedFansGroupAdapter adapter;
    private static final int PAGE_SIZE = 20;
    /**
     * Server-returned position after the last successful page; a failed load leaves it unchanged,
     * so the next load-more asks for the same page again.
     */
    int offset = 0;

    /**
     * `onLoadError` reports failures of both the card request and the fund request.
     */
    public interface LoadListener {
        void onClubListLoaded(MyJoinedClubListData result);

        void onClubCardLoaded(ClubCardData result);

        void onRefreshError(String message);

        void onLoadError(String message);
    }

    public FansGroupDataLoader(JoinedFansGroupAdapter adapter) {
        this.adapter = adapter;
    }

    LoadListener loadListener;

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Success needs both requests, so `onClubCardLoaded` fires only after the fund arrives.
     */
    public void loadClubCard() {
        FansGroupManager.getInstance().getClubCard(UserUtils.getUserId(), new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONObject result = response.optJSONObject("data");
                        ClubCardData data = JSONUtils.fromJson(ClubCardData.class, result.toString());
                        // A card without a club ends here with no listener call.
                        if (data == null || data.club == null) {
                            return;
                        }

                        FansGroupManager.getInstance().getClubFund(data.club.club_id, data.club.anchor_uid, new ClubFundListener(
                                data, loadListener));
                    } catch (Exception e) {
                        // Parse errors are reported through the same path as HTTP errors, with
                        // status -1 and the exception message.
                        onFailure(null, -1, e.getMessage(), null);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int status, String result, JSONObject response) {
                if(loadListener != null){
                    loadListener.onLoadError(result);
                }
            }
        });
    }

    public void onListRefreshed(MyJoinedClubListData result, boolean success, boolean hasNext) {

    }

    public void onListAppended(MyJoinedClubListData result, boolean success, boolean hasNext) {

    }

    @Override
    public void onRefresh(final RefreshCallback<MyJoinedClubListData, MyJoinedClubListData> callback, final boolean fromPushGuide) {
        FansGroupManager.getInstance().getJoinedClubList(0, PAGE_SIZE, new ModelRequestListener() {
            @Override
            public void onResponse(Object o) {
                onLoaded((MyJoinedClubListData) o);
            }

            public void onLoaded(MyJoinedClubListData result) {
                // A null page or list counts as a failure, using a string resource for the
                // message.
                if (result == null || result.list == null) {
                    onError(null, 0, StringUtils.getString(2131297070, new Object[0]), null);
                    return;
                }

                // The listener sees the page before the refresh callback does.
                if(loadListener != null){
                    loadListener.onClubListLoaded(result);
                }

                boolean hasNext = result.more;
                // The footer follows the server's "more" flag: it is shown only when another page
                // exists.
                if (!hasNext) {
                    adapter.setShowFooter(false);
                } else {
                    adapter.setShowFooter(true);
                }
                // Stored before the callback, so a following onLoadMore continues after this page.
                offset = result.offset;

                callback.onRefreshResult(result, true, hasNext);
            }

            @Override
            public void onFailure(HttpError error, int errno, String error_desc, Object response) {
                onError(error, errno, error_desc, (MyJoinedClubListData) response);
            }

            // A failed refresh empties the adapter and reports no result and no next page.
            public void onError(HttpError error, int errno, String error_desc, MyJoinedClubListData data) {
                if(loadListener != null){
                    loadListener.onRefreshError(error_desc);
                }
                adapter.clearClubs();
                callback.onRefreshResult(null, false, false);
            }

            @Override
            public void onAsyncResponse(Object o) {

            }
        });
    }

    @Override
    public void onLoadMore(final RefreshCallback<MyJoinedClubListData, MyJoinedClubListData> callback) {
        // Continues from the offset stored by the last successful refresh or load-more.
        FansGroupManager.getInstance().getJoinedClubList(offset, PAGE_SIZE, new ModelRequestListener() {
            @Override
            public void onResponse(Object o) {
                onLoaded((MyJoinedClubListData) o);
            }

            public void onLoaded(MyJoinedClubListData result) {
                if (result == null || result.list == null) {
                    onError(null, 0, StringUtils.getString(2131297070, new Object[0]), null);
                    return;
                }

                offset = result.offset;
                callback.onLoadMoreResult(result, true, result.more);
            }

            @Override
            public void onFailure(HttpError error, int errno, String error_desc, Object response) {
                onError(error, errno, error_desc, (MyJoinedClubListData) response);
            }

            // Unlike a refresh failure, this leaves the adapter and listener untouched and only
            // reports the failure to the callback.
            public void onError(HttpError error, int errno, String error_desc, MyJoinedClubListData data) {
                callback.onLoadMoreResult(null, false, false);
            }

            @Override
            public void onAsyncResponse(Object o) {

            }
        });
    }

    /**
     * Holds the card and the listener captured when the fund request was made, so a later
     * `setLoadListener` does not redirect a request already in flight.
     */
    class ClubFundListener implements ModelRequestListener {
        private ClubCardData clubCard;
        private LoadListener listener;

        ClubFundListener(ClubCardData clubCard, LoadListener listener){
            this.clubCard = clubCard;
            this.listener = listener;
        }

        @Override
        public void onResponse(Object o) {
            onFundLoaded((ClubFundBean) o);
        }

        public void onFundLoaded(ClubFundBean result) {
            // A null fund or a missing listener ends the chain without any report.
            if (listener == null || result == null || clubCard == null) {
                return;
            }
            clubCard.clubFundBean = result;

            listener.onClubCardLoaded(clubCard);
        }

        @Override
        public void onFailure(HttpError error, int errno, String error_desc, Object response) {
            onFundError(error, errno, error_desc, (ClubFundBean) response);
        }

        public void onFundError(HttpError error, int errno, String error_desc, ClubFundBean response) {
            if (listener == null) {
                return;
            }
            listener.onLoadError(error_desc);
        }

        @Override
        public void onAsyncResponse(Object o) {
            onFundAsync((ClubFundBean) o);
        }

        /**
         * Async responses are ignored; only `onResponse` delivers the fund.
         */
        public void onFundAsync(ClubFundBean response) {

        }
    }
}
