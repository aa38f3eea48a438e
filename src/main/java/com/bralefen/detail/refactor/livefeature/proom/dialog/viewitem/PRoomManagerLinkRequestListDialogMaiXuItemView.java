/*
 * Shows the users currently linked in a room: it inflates a layout, fetches the room's live state
 * and hands its linking block to a PRoomManagerMXListView. Unlike the request panel there is no
 * paging and no selection, so every load shows the loading footer and replaces the whole list. The
 * loading flag keeps one request in flight. Responses are ignored when no callback is set or the
 * callback reports stopped. Set roomId before loading.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLXSQListView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerMXListView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomEmptyView;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.common.ViewError;

public class PRoomManagerLinkRequestListDialogMaiXuItemView implements View.OnClickListener {

    private ProomDialogManagerCallBack callBack = null;

    private Activity activity;
    private View rootView;

    /**
     * Receives the linking block on each load; setData replaces its contents rather than
     * appending.
     */
    private PRoomManagerMXListView listView;
    private View footerView;
    private ViewError errorView;
    private ProomEmptyView emptyView;
    private PRoomManagerLXSQListView.OnItemClickListener itemClickListener = null;

    private String roomId;

    /**
     * Blocks overlapping loads; cleared at the top of both response handlers.
     */
    private boolean loading;

    public PRoomManagerLinkRequestListDialogMaiXuItemView(Activity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * A missing callback counts as stopped, so results are discarded until a host is attached.
     */
    private boolean isStopped() {
        if (callBack == null) {
            return true;
        } else {
            return callBack.isStopped();
        }
    }

    public PRoomManagerLinkRequestListDialogMaiXuItemView setCallBack(ProomDialogManagerCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh_btn) {
            loadLinkRequests();
        } else if (id == R.id.reload_button) {
            loadLinkRequests();
        }
    }

    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.proom_manager_link_request_maixu, null);
        listView = (PRoomManagerMXListView) rootView.findViewById(R.id.link_list_view);
        footerView = rootView.findViewById(R.id.loading_view);
        errorView = (ViewError) rootView.findViewById(R.id.error_view);
        // The error view's refresh button goes to onClick, which retries the full load.
        errorView.findViewById(R.id.refresh_btn).setOnClickListener(this);
        emptyView = (ProomEmptyView) rootView.findViewById(R.id.empty_view);
        emptyView.iconView.setVisibility(View.GONE);
        emptyView.setText("暂无人连麦");
        emptyView.setEmptyBackgroundColor(activity.getResources().getColor(com.qihoo.qchatkit.R.color.transparent));


        listView.setTitleText(StringUtils.getString(R.string.proom_linking_title));

    }

    public View getView() {
        return rootView;
    }

    public PRoomManagerMXListView getListView() {
        return listView;
    }

    /**
     * Each call fetches from scratch with no offset. It returns at once while a request is
     * pending.
     */
    public void loadLinkRequests() {
        if (loading) {
            return;
        }
        loading = true;
        showLoadingState();

        ModelRequestListener listener = new ModelRequestListener<LinkUserListData>() {

            @Override
            public void onAsyncResponse(LinkUserListData linkUserListData) {

            }

            @Override
            public void onFailure(HttpError httpError, int statusCode, String responseString, LinkUserListData errorData) {
                // A failure always shows the error panel, even if rows were already listed, and
                // turns off the list's own loading indicator.
                loading = false;
                showErrorState();
                listView.setLoading(false);
            }

            @Override
            public void onResponse(LinkUserListData linkUserListData) {
                // Cleared before the stopped check so that later loads are not blocked after the
                // host stops.
                loading = false;

                if (isStopped()) {
                    return;
                }
                // A missing body or a missing linking block counts as an error. A linking block
                // that leaves the list with no rows after setData shows the empty panel.
                if (linkUserListData != null && linkUserListData.linking != null) {
                    listView.setData(linkUserListData.linking, itemClickListener);

                    if (listView.getDataCount() <= 0) {
                        showEmptyState();
                    } else {
                        showListState();
                    }
                } else {
                    listView.setLoading(false);
                    showErrorState();
                }
            }
        };

        ProomNetUtils.queryLiveState(roomId, listener);
    }

    /**
     * Delegates to the list's reset; the field is copied to a local before the null check.
     */
    public void clearList() {
        PRoomManagerMXListView listView = this.listView;
        if (listView != null) {
            listView.reset();
        }
    }

    public PRoomManagerLinkRequestListDialogMaiXuItemView setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    /**
     * Switches among the same four visibility states as the request panel, without a clear button.
     */
    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showErrorState() {
        listView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

    }

    private void showLoadingState() {
        listView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    private void showListState() {
        listView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public PRoomManagerLinkRequestListDialogMaiXuItemView setItemClickListener(PRoomManagerLXSQListView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }
}
