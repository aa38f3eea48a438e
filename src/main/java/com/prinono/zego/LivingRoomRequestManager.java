/*
 * Holds an anchor uid and a live id, set through setters, and issues two async requests built with
 * HttpUtils.buildUrlWithParams. The config request needs both ids and reports to the stored
 * RequestManagerCallBack. The tag request needs only the uid and reports to the callback passed to
 * that call. Both requests return without calling back when a required id is empty.
 */
package com.prinono.zego;

import android.text.TextUtils;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.prinono.zego.bean.RequestTakeTag;

import java.util.HashMap;

public class LivingRoomRequestManager {
    /**
     * Both ids start empty, so no request goes out until the setters provide values.
     */
    private String mAuchorUid="";
    private String mLiveId="";
    /**
     * Read only when a reply arrives. Replacing it before then routes the result to the new
     * callback, and null drops the result.
     */
    RequestManagerCallBack mRequestManagerCallBack=null;
    public void setmAuchorUid(String auchorUid) {
        this.mAuchorUid = auchorUid;
    }

    public void setmLiveId(String liveId) {
        this.mLiveId = liveId;
    }

    /**
     * Returns silently, with no failure callback, if either id is empty.
     */
    public void RequestConfiger() {

        if (TextUtils.isEmpty(mAuchorUid)||TextUtils.isEmpty(mLiveId)){
            return;
        }

        ModelRequestListener<LiveRoomConfigBean> modelRequestListener = new ModelRequestListener<LiveRoomConfigBean>() {
            @Override
            public void onAsyncResponse(LiveRoomConfigBean response) {

            }

            @Override
            public void onResponse(LiveRoomConfigBean response) {
                if (mRequestManagerCallBack!=null){
                    mRequestManagerCallBack.onSuccess(response);
                }

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, LiveRoomConfigBean response) {
                if (mRequestManagerCallBack!=null){
                    mRequestManagerCallBack.onFailure();
                }
            }
        };

        // Sent as author and relateid query parameters on the live room config URL.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("author", mAuchorUid);
        hashMap.put("relateid",mLiveId);
        String url= HttpUtils.buildUrlWithParams(HttpConstant.ACTIVITY.LIVE_ROOM_CONFIG,hashMap);
        ModelRequest<LiveRoomConfigBean> request = new ModelRequest<>(0, url, modelRequestListener);
        HttpClient.executeAsync(request);
    }



    public void setRequestManagerCallBack(RequestManagerCallBack requestManagerCallBack) {
        this.mRequestManagerCallBack = requestManagerCallBack;
    }

    /**
     * The callback is captured per call and not stored, so overlapping calls each reach their own
     * callback.
     */
    public void requestTakeTag(RequestTakeTagCallBack requestManagerCallBack) {

        if (TextUtils.isEmpty(mAuchorUid)){
            return;
        }
        ModelRequestListener<RequestTakeTag> modelRequestListener = new ModelRequestListener<RequestTakeTag>() {
            @Override
            public void onAsyncResponse(RequestTakeTag response) {

            }

            @Override
            public void onResponse(RequestTakeTag response) {
                if (requestManagerCallBack!=null){
                    // Only the boolean result field of the reply reaches the callback.
                    requestManagerCallBack.onSuccess(response.result);
                }

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, RequestTakeTag response) {
                if (requestManagerCallBack!=null){
                    requestManagerCallBack.onFailure();
                }
            }
        };

        HashMap<String, String> hashMap = new HashMap<>();
        // The anchor uid is sent under the parameter name uid.
        hashMap.put("uid", mAuchorUid);
        String url= HttpUtils.buildUrlWithParams(HttpConstant.ACTIVITY.TAKE_TAG,hashMap);
        ModelRequest<RequestTakeTag> request = new ModelRequest<>(0, url, modelRequestListener);
        HttpClient.executeAsync(request);
    }

    public interface RequestManagerCallBack{

        void onFailure();
        void onSuccess(LiveRoomConfigBean response);
    }

    public interface RequestTakeTagCallBack{

        void onFailure();
        void onSuccess(boolean result);
    }

}
