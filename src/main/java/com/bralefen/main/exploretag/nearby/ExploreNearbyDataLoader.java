/*
 * Loads pages of nearby focus feeds for a refreshable list, choosing between a request built from
 * the captured latitude and longitude and one built from Location.getLastLocation() when either
 * coordinate is zero. onRefresh clears the paging cursor and captures the coordinates and refresh
 * flag; onLoadMore reuses them together with the stored cursor, so onRefresh has to run first.
 * Both request paths share one completion rule: an empty cursor at completion means the page is
 * reported as a refresh (wrapped in FocusWithPengpeng), otherwise as a load-more, and the cursor
 * from each parsed page drives the next request.
 */
package com.bralefen.main.exploretag.nearby;

import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.location.Location;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.Request.ModelAdapterRequest;

public class ExploreNearbyDataLoader implements RecyclerListViewWrapper.RefreshListener<ExploreNearbyDataLoader.FocusWithPengpeng, FocusData> {
    /**
     * Paging cursor: null or empty makes the next completed page count as the first one; it is
     * replaced only by a parsed FocusData page.
     */
    String offset;
    /**
     * One parser instance is passed to every request this loader builds.
     */
    FocusData.FocusDataParser parser = new FocusData.FocusDataParser();

    private int gender;
    private final boolean showRedPacket;

    public ExploreNearbyDataLoader(int gender, boolean showRedPacket) {
        this.gender = gender;
        this.showRedPacket = showRedPacket;
    }

    private double latitude;
    private double longitude;
    /**
     * Captured by onRefresh and reused unchanged by every later onLoadMore request.
     */
    private boolean isRefresh;


    private void loadWithoutLocation(final RecyclerListViewWrapper.RefreshCallback<FocusWithPengpeng, FocusData> callback, boolean isRefresh) {

        // Ignores the captured coordinates and passes the last known location instead; the offset
        // read here is the cursor from the previous page.
        new ConcurrentDataLoader().loadAdapterModels(new ModelAdapterRequest[]{RequestUtils.createNearbyFeedRequest(parser, 50, gender, offset, Location.getLastLocation(), isRefresh)}, new Class[]{FocusData.class},
                new ConcurrentDataLoader.Callbacks() {
                    @Override
                    public void onComplete(Object[] list) {
                        // Read before offset is overwritten below, so the first page after
                        // onRefresh (offset null) goes to onRefreshResult.
                        boolean isFirst = TextUtils.isEmpty(offset);
                        // On error the cursor is left untouched, so the next load-more asks for
                        // the same page again.
                        if (ConcurrentDataLoader.hasError(list)) {
                            if (isFirst) {
                                callback.onRefreshResult(null, false, false);
                            } else {
                                callback.onLoadMoreResult(null, false, false);
                            }
                            return;
                        }

                        FocusData data = null;
                        // A missing or non-FocusData result leaves data null; it is still reported
                        // as success but with more false and the cursor unchanged.
                        if (list.length > 0 && list[0] instanceof FocusData) {
                            data = (FocusData) list[0];
                            markDistanceVisible(data);
                            offset = data.offset;
                        }

                        boolean more = data != null && data.more;
                        if (isFirst) {
                            FocusWithPengpeng fwp = new FocusWithPengpeng(data);
                            callback.onRefreshResult(fwp, true, more);
                        } else {
                            callback.onLoadMoreResult(data, true, more);
                        }
                    }

                });
    }

    private void loadWithLocation(final RecyclerListViewWrapper.RefreshCallback<FocusWithPengpeng, FocusData> callback, boolean isRefresh) {
        // Sends the coordinates captured by the last onRefresh.
        new ConcurrentDataLoader().loadAdapterModels(new ModelAdapterRequest[]{RequestUtils.createLocatedFeedRequest(parser, latitude, longitude, gender, 30, offset, isRefresh)}, new Class[]{FocusData.class},
                new ConcurrentDataLoader.Callbacks() {
                    @Override
                    public void onComplete(Object[] list) {
                        // Same completion rules as the last-location path.
                        boolean isFirst = TextUtils.isEmpty(offset);
                        if (ConcurrentDataLoader.hasError(list)) {
                            if (isFirst) {
                                callback.onRefreshResult(null, false, false);
                            } else {
                                callback.onLoadMoreResult(null, false, false);
                            }
                            return;
                        }

                        FocusData data = null;
                        if (list.length > 0 && list[0] instanceof FocusData) {
                            data = (FocusData) list[0];
                            markDistanceVisible(data);
                            offset = data.offset;
                        }

                        boolean more = data != null && data.more;
                        if (isFirst) {
                            FocusWithPengpeng fwp = new FocusWithPengpeng(data);
                            callback.onRefreshResult(fwp, true, more);
                        } else {
                            callback.onLoadMoreResult(data, true, more);
                        }
                    }

                });

    }

    /**
     * Distance is flagged per BaseFocusFeed only when hasLocation holds at completion time; other
     * feed types, null data and empty feed lists are left as they are.
     */
    private void markDistanceVisible(FocusData data){
        if (data == null){
            return;
        }

        if (data != null && data.feeds != null && data.feeds.size() > 0) {
            if (hasLocation()){
                for (BaseFeed feed : data.feeds) {
                    if (feed instanceof BaseFocusFeed) {
                        ((BaseFocusFeed) feed).showDistance = true;
                    }
                }
            }
        }
    }


    // Wraps the data of the first page.
    public static class FocusWithPengpeng {
        public FocusData data;

        public FocusWithPengpeng(FocusData data) {
            this.data = data;
        }
    }


    /**
     * Either coordinate at exactly zero counts as no location; for example latitude 0.0 with
     * longitude 114.1 returns false and the last-location request is used.
     */
    private boolean hasLocation() {
        return latitude != 0 && longitude != 0;
    }

    /**
     * Only changes the parameter of later requests; the cursor is kept, so a refresh is needed to
     * restart paging with the new value.
     */
    public void setGender(int g) {
        gender = g;
    }

    @Override
    public void onRefresh(RecyclerListViewWrapper.RefreshCallback<FocusWithPengpeng, FocusData> callback, boolean isRefresh) {
        // Clearing offset here is what makes the next completed page be reported through
        // onRefreshResult.
        latitude = 0;
        longitude = 0;
        this.offset = null;

        latitude = Location.getLatitude();
        longitude = Location.getLongitude();
        this.isRefresh = isRefresh;

        if (hasLocation()) {
            loadWithLocation(callback, isRefresh);
        } else {
            loadWithoutLocation(callback, isRefresh);
        }

    }

    @Override
    public void onLoadMore(RecyclerListViewWrapper.RefreshCallback<FocusWithPengpeng, FocusData> callback) {
        if (hasLocation()) {
            loadWithLocation(callback, isRefresh);
        } else {
            loadWithoutLocation(callback, isRefresh);
        }
    }

}
