/*
 * Pages through nearby persons with one HTTP request that sends gender, timediff and, after the
 * first page, the offset cursor. A loading flag marks a request in flight, and pending lets a
 * caller ask for a refresh while one is running: retryPending, called first on both failure and
 * response, clears loading and, when pending is set, restarts through onRefresh and drops the
 * finished result. Successful pages are delivered on the UI thread, reported as a refresh while
 * the cursor is empty and as load-more otherwise, and the cursor then advances to the page's
 * offset.
 */
package com.bralefen.main.exploretag.nearby;

import android.text.TextUtils;

import com.bralefen.location.Location;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.home.bean.NearbyPersonData;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.JobWorker;

public class ExploreNearbyPersonDataLoader implements RecyclerListViewWrapper.RefreshListener<NearbyPersonData, NearbyPersonData> {
    /**
     * Empty or null means the next delivered page counts as the first one; advanced only after a
     * page has been delivered.
     */
    String offset;

    private int gender;
    /**
     * Sent with every request as the timediff parameter.
     */
    private int timeDiff;

    public ExploreNearbyPersonDataLoader(int gender, int timeDiff) {
        this.gender = gender;
        this.timeDiff = timeDiff;
    }

    private double latitude;
    private double longitude;
    private boolean isRefresh;
    /**
     * loading is true from requestPage until retryPending runs; pending asks for a refresh once
     * the current request finishes.
     */
    private boolean loading = false;
    private boolean pending = false;
    public boolean getLoading(){
        return loading;
    }
    public boolean getPending(){
        return pending;
    }
    /**
     * Meant to be set while getLoading is true so the running request ends in a fresh refresh
     * instead of delivering its own result.
     */
    public void setPending(boolean value){
        pending = value;
    }

    private void requestPage(final RecyclerListViewWrapper.RefreshCallback<NearbyPersonData, NearbyPersonData> callback, boolean isRefresh){
        this.loading = true;
        ModelRequestListener<NearbyPersonData> listener = new ModelRequestListener<NearbyPersonData>() {
            @Override
            public void onAsyncResponse(NearbyPersonData data) {

            }

            @Override
            public void onFailure(HttpError error,final int errno, final String error_msg,NearbyPersonData data) {
                // A pending refresh takes priority: the failure is not reported and the restarted
                // request reports instead.
                if (retryPending(callback,isRefresh)){
                    return;
                }
                if (callback != null) {
                    // The cursor decides the callback, so a failure before any page arrives is a
                    // refresh failure.
                    if (TextUtils.isEmpty(offset)){
                        callback.onRefreshResult(null,false,false);
                    }
                    else {
                        callback.onLoadMoreResult(null,false,false);
                    }
                }
            }

            @Override
            public void onResponse(final NearbyPersonData data) {
                if (retryPending(callback,isRefresh)){
                    return;
                }
                if (data != null){
                    // Delivery runs on the UI thread, and the cursor is checked there, at delivery
                    // time.
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>(){

                    @Override
                        public void onComplete(Object param) {
                            if (callback != null) {
                                if (TextUtils.isEmpty(offset)){
                                    callback.onRefreshResult(data,true,data.more);
                                }
                                else {
                                    callback.onLoadMoreResult(data,true,data.more);
                                }
                            }
                            // Advanced only after the callback, so the first page still sees an
                            // empty cursor; a page whose offset is empty makes the next page count
                            // as a first page again.
                            offset = data.offset;
                        }
                    });
                }
                else{
                    // A null body is reported as a failed result of the matching kind.
                    if (TextUtils.isEmpty(offset)){
                        callback.onRefreshResult(null,false,false);
                    }
                    else {
                        callback.onLoadMoreResult(null,false,false);
                    }
                }
            }
        };

        ModelRequest request = new ModelRequest(HttpConstant.MAP.NEARBY_PERSON, listener);
        request.addParam("gender", String.valueOf(gender));
        // The first page request carries no offset parameter at all.
        if (!TextUtils.isEmpty(offset)){
            request.addParam("offset", offset);
        }
        request.addParam("timediff", String.valueOf(timeDiff));

        request.setRefresh(isRefresh);
        HttpClient.executeAsync(request);

    }

    // Ends the current load; restarts with a refresh if one was requested meanwhile.
    final boolean retryPending(final RecyclerListViewWrapper.RefreshCallback<NearbyPersonData, NearbyPersonData> callback,boolean isRefresh){
        // loading is cleared before onRefresh sets it again through requestPage, and pending is
        // reset only after the restart has been issued; returning true tells the caller to drop
        // its own result.
        this.loading = false;
        if (pending){
            onRefresh(callback,isRefresh);
            pending = false;
            return true;
        }
        return false;
    }


    private boolean hasLocation() {
        return latitude != 0 && longitude != 0;
    }

    public void setGender(int g) {
        gender = g;
    }
    public void setTimeDiff(int timeDiff) {
        this.timeDiff = timeDiff;
    }

    @Override
    public void onRefresh(RecyclerListViewWrapper.RefreshCallback<NearbyPersonData, NearbyPersonData> callback, boolean isRefresh) {
        latitude = 0;
        longitude = 0;
        this.offset = null;

        latitude = Location.getLatitude();
        longitude = Location.getLongitude();
        this.isRefresh = isRefresh;


        requestPage(callback, isRefresh);

    }

    @Override
    public void onLoadMore(RecyclerListViewWrapper.RefreshCallback<NearbyPersonData, NearbyPersonData> callback) {
        requestPage(callback, isRefresh);
    }

}
