/*
 * Loads a bar's user list through BarNetManager with the current type, time range and filter.
 * load() passes the stored LoadListener itself as the request listener, so results reach
 * onSuccess, onError and onAsyncResult. refresh() sends only a successful response, to
 * onUsersUpdated, and drops failures. Both skip the request while BarStateManager reports an
 * update in progress, and only load() shows a toast when the network is down.
 */
package com.bralefen.bar.manager;

import android.text.TextUtils;

import com.bralefen.bar.R;
import com.bralefen.bar.bean.Users;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;

public class BarUsersLooper {

    public interface LoadListener<T extends Users> extends ModelRequestListener<T> {

        /**
         * Reached only through load(); results of refresh() arrive at onUsersUpdated instead.
         */
        void onSuccess(T users);
        void onError(HttpError error, int errno, String msg, T response);

        void onAsyncResult(T response);

        /**
         * 用户信息更新
         */
        void onUsersUpdated(T onlineUsers);

        /** The request's answers, under the names this listener gives them. */
        @Override
        default void onResponse(T bean) {
            onSuccess(bean);
        }

        @Override
        default void onFailure(HttpError e, int errno, String msg, T bean) {
            onError(e, errno, msg, bean);
        }

        @Override
        default void onAsyncResponse(T bean) {
            onAsyncResult(bean);
        }
    }

    private String barId;

    // 拉取列表的参数
    private String type = "all";
    private String timeRange = "259200"; // 三天
    private String filter = "all"; // 默认显示所有

    /**
     * Used for both paths: as the full request listener in load(), and only for its onUsersUpdated
     * in refresh().
     */
    private LoadListener<Users> loadListener;

    public BarUsersLooper(String barId, LoadListener<Users> listener) {
        this.barId = barId;

        loadListener = listener;
    }

    public String getBarId() {
        return barId;
    }


    public void load() {
        if(!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), R.string.bar_net_error_tips);
            return;
        }

        // While an update runs the call is dropped, not queued; the caller has to call load()
        // again later.
        if(BarStateManager.getInstance().updating.get()){
            return;
        }

        BarNetManager.getBarUsers(barId, type, timeRange, filter, loadListener);
    }

    public void setFilters(String type, String timeRange, String filter) {
        // Null or empty arguments fall back to the field defaults, so setFilters(null, null, null)
        // restores "all", "259200", "all". The new values are used from the next load() or
        // refresh().
        this.type = TextUtils.isEmpty(type) ? "all" : type;
        this.timeRange = TextUtils.isEmpty(timeRange) ? "259200" : timeRange;
        this.filter = TextUtils.isEmpty(filter) ? "all" : filter;
    }

    public void refresh() {
        if(!HttpUtils.isNetworkAvailable(AppEnvLite.getContext())) {
            return;
        }

        if(BarStateManager.getInstance().updating.get()){
            return;
        }

        // Unlike load(), this builds its own listener, so onSuccess and onError of loadListener
        // are not called here.
        BarNetManager.getBarUsers(barId, type, timeRange, filter, new ModelRequestListener<Users>() {
            @Override
            public void onAsyncResponse(Users response) {
                handleAsync(response);
            }

            @Override
            public void onFailure(HttpError error, int errnro, String msg, Users response) {
                handleError(error, errnro, msg, response);
            }

            @Override
            public void onResponse(Users response) {
                handleSuccess(response);
            }

            public void handleSuccess(Users response) {
                loadListener.onUsersUpdated(response);
            }

            // Failures are ignored, so the caller keeps its previous user list.
            public void handleError(HttpError error, int errnro, String msg, Users response) {

            }

            public void handleAsync(Users response) {

            }
        });
    }

}
