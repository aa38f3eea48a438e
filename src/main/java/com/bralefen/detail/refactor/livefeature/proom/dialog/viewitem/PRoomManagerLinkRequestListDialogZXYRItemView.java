/*
 * Builds and drives a paged list of invite candidates with loading and error states, fetching its
 * rows from ProomNetUtils.fetchLiveList. loadData(true) restarts from cursor "0" and replaces the
 * list; loadData(false) continues from the list's own offset and appends, triggered when the list
 * is scrolled to its bottom while more pages exist. A single requesting flag lets only one fetch
 * run at a time, and responses are dropped once the callback is absent or reports stopped. Room
 * id, mode, callback and item listener should be set before the first refresh, since the request
 * and the adapter read them then.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLXSQListView;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerZXYRListView;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.common.ViewError;

/**
 * 连麦-主席邀人连麦条目视图
 */
public class PRoomManagerLinkRequestListDialogZXYRItemView implements View.OnClickListener, ItemViewIMP {
    private Activity activity;

    private String roomId;
    private PRoomManagerZXYRListView listView;
    private View rootView;
    private View loadingView;
    private ViewError errorView;

    /**
     * When null, isCallBackDismissed() treats the dialog as gone and successful responses are
     * ignored.
     */
    private ProomDialogManagerCallBack callBack = null;
    /**
     * Handed to the adapter only during a refresh, so a later change takes effect after the next
     * loadData(true).
     */
    private PRoomManagerLXSQListView.OnItemClickListener itemClickListener = null;

    //是否请求中
    private boolean requesting;
    /**
     * Applied to the list only on refresh, not when a page is appended.
     */
    private boolean standardMode;


    public View getRootView() {
        return this.rootView;
    }

    public PRoomManagerLinkRequestListDialogZXYRItemView setItemClickListener(PRoomManagerLXSQListView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public PRoomManagerLinkRequestListDialogZXYRItemView setCallBack(ProomDialogManagerCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public PRoomManagerZXYRListView getListView() {
        return listView;
    }

    public PRoomManagerLinkRequestListDialogZXYRItemView(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        // Inflating with a null parent means the root's own layout_ attributes are not applied
        // here; the caller gets the view from getRootView().
        rootView = LayoutInflater.from(activity).inflate(R.layout.proommanagerlinkrequestlistdialogmiclistitemview_zxyr_layout, null);
        listView = (PRoomManagerZXYRListView) rootView.findViewById(R.id.zxyr_list);

        loadingView = rootView.findViewById(R.id.loading_view);
        errorView = (ViewError) rootView.findViewById(R.id.error_view);
        // The retry button sits inside the error view; its clicks reach onClick and start a full
        // refresh.
        View viewRefresh = errorView.findViewById(R.id.refresh_btn);
        viewRefresh.setOnClickListener(this);

        listView.setEmptyText(StringUtils.getString(R.string.proom_link_no_invite));

        //列表翻页
        RecyclerView recyclerView = listView.getRecyclerView();
        // Fetches the next page only when listView.hasMore() holds and the list cannot scroll further
        // down (direction 1).
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Runs on scroll state changes rather than every pixel, and loadData's requesting
            // guard drops any repeat while a page is still loading.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (listView.hasMore()) {
                    if (!recyclerView.canScrollVertically(1)) {
                        loadData(false);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.refresh_btn) {
            loadData(true);
        }
    }

    /**
     * A missing callback counts as dismissed, so results are discarded rather than shown.
     */
    private boolean isCallBackDismissed() {
        return callBack == null ? true : callBack.isStopped();
    }

    public PRoomManagerLinkRequestListDialogZXYRItemView setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public PRoomManagerLinkRequestListDialogZXYRItemView setStandardMode(boolean standardMode) {
        this.standardMode = standardMode;
        return this;
    }


    /**
     * 加载数据
     * refresh = true 刷新，false = 加载更多
     */
    public void loadData(final boolean refresh) {
        // Any call during an in-flight request is dropped, including a refresh issued while a
        // load-more is pending.
        if (requesting) {
            return;
        }
        requesting = true;

        // Only a refresh shows the spinner; loading more keeps the current rows on screen.
        if (refresh) {
            showLoading();
        }

        ModelRequestListener listener = new ModelRequestListener<LinkUserListData>() {
            @Override
            public void onAsyncResponse(LinkUserListData dataResponse) {
                handleAsyncData(dataResponse);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LinkUserListData data) {
                handleError(error, errno, msg, data);
            }

            @Override
            public void onResponse(LinkUserListData data) {
                handleData(data);
            }

            public void handleData(LinkUserListData data) {
                // Cleared before the dismissed check so a discarded response still frees later
                // loads.
                requesting = false;
                if (isCallBackDismissed()) {
                    return;
                }

                if (data != null) {
                    // With no livings block the header count falls back to 0 and the adapter
                    // receives a null bean.
                    int total = 0;
                    LinkUserListData.LinkUserListBean liveInternal = null;
                    if (data.livings != null) {
                        total = data.livings.total;
                        liveInternal = data.livings;
                    }
                    String header = StringUtils.getString(R.string.proom_link_invite_title, total);


                    // Refresh replaces all rows and the header; otherwise the new page, possibly
                    // null, is appended to existing rows.
                    if (refresh) {
                        listView.setStandardMode(standardMode);
                        listView.setAdapterData(header, liveInternal, itemClickListener);
                    } else {
                        listView.addData(data.livings);
                    }

                    showList();
                } else {
                    // A null body shows the error screen only for a refresh with nothing listed;
                    // otherwise the old rows stay visible.
                    if (refresh && listView.getDataCount() <= 0) {
                        showError();
                    } else {
                        showList();
                    }
                }
            }

            public void handleAsyncData(LinkUserListData data) {

            }

            // Same outcome rule as a null body: the error screen only when a refresh finds the
            // list empty.
            public void handleError(HttpError error, int errno, String msg, LinkUserListData data) {
                requesting = false;

                if (refresh && listView.getDataCount() <= 0) {
                    showError();
                } else {
                    showList();
                }
            }
        };

        String code = "";
        // A refresh always starts at "0"; a next page resumes from the offset the list tracks.
        String cursor = refresh ? "0" : listView.getOffset();
        ProomNetUtils.fetchLiveList(roomId, cursor, code, listener);
    }


    /**
     * The list stays visible under the loading view, so rows already shown are not hidden by a
     * refresh.
     */
    private void showLoading() {
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // With zero rows the list's hint, the empty text set in initView, replaces the content.
        if (listView.getDataCount() <= 0) {
            listView.setHintVisible(true);
        } else {
            listView.setHintVisible(false);
        }
    }

    private void showError() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
}
