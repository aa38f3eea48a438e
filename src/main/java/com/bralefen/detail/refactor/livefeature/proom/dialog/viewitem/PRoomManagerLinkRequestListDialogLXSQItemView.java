/*
 * Builds and drives a panel of pending link requests: it inflates a layout, pages request data
 * from the network into a PRoomManagerLXSQListView, and lets the user delete requests one at a
 * time or as a selected batch. loadLinkRequests is the single fetch path. Its loading flag keeps
 * one request in flight, and each response switches the panel among loading, list, empty and error
 * visibility states. Selection lives in selectionMode and allSelected, which selectedListener and
 * updateSelectMode keep in step with the list's own selection. Set roomId before loading. Set a
 * callback too, since isStopped treats a missing callback as stopped and responses are then
 * ignored.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PRoomManagerLXSQListView;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomEmptyView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewError;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class PRoomManagerLinkRequestListDialogLXSQItemView implements View.OnClickListener {

    /**
     * Null until setCallBack is called; while it is null, isStopped returns true and both response
     * handlers drop their results.
     */
    private ProomDialogManagerCallBack callBack = null;

    private Activity activity;
    private View rootView;

    private PRoomManagerLXSQListView listView;
    private View footerView;
    private ViewError errorView;
    private ProomEmptyView emptyView;
    private TextView clearLinksButton;
    private TextView toggleIconView;
    private TextView confirmButton;
    private PRoomManagerLXSQListView.OnItemClickListener itemClickListener = null;

    private String roomId;

    /**
     * True while row checkboxes are shown. The clear button toggles it, and it is forced false
     * when the list runs out of waiters or resetSelection runs.
     */
    private boolean selectionMode = false;
    /**
     * Tracks whether every waiter is selected and drives the select-all icon; updateSelectMode
     * forces it false whenever selection mode is left.
     */
    private boolean allSelected = false;
    /**
     * Guards against overlapping fetches; set before the request is sent and cleared at the top of
     * both response handlers.
     */
    private boolean loading;

    /**
     * The list calls this whenever its selection changes; toplimit is stored as the all-selected
     * flag.
     */
    private PRoomManagerLXSQListView.SelectedListener selectedListener = new PRoomManagerLXSQListView.SelectedListener() {
        @Override
        public void onSelectedChanged(boolean toplimit) {
            // With waiters left, the clear button stays enabled and confirm is enabled only if at
            // least one id is selected, e.g. 3 waiters with 0 selected leaves confirm disabled.
            if (listView.getWaiterCount() > 0){
                clearLinksButton.setEnabled(true);
                allSelected = toplimit;
                updateToggleIcon(allSelected);
                if (listView.getSelectedLinkIds().size() > 0){
                    confirmButton.setEnabled(true);
                }else {
                    confirmButton.setEnabled(false);
                }

            }else {
                // No waiters left, so disable the clear button, show the unchecked icon and leave
                // selection mode here and in the list.
                clearLinksButton.setEnabled(false);
                toggleIconView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.proom_check_off, 0, 0, 0);
                selectionMode = false;
                updateSelectMode(selectionMode);
                if (listView != null){
                    listView.setSelectMode(false);
                }
            }
        }
    };

    public PRoomManagerLinkRequestListDialogLXSQItemView(Activity activity) {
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

    public PRoomManagerLinkRequestListDialogLXSQItemView setCallBack(ProomDialogManagerCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh_btn) {
            loadLinkRequests(true);
        } else if (id == R.id.reload_button) {
            loadLinkRequests(true);
        } else if (id == R.id.clear_links_button) {
            // The clear button toggles selection mode; updateSelectMode then swaps its label and
            // shows or hides the select-all and confirm buttons.
            selectionMode = !selectionMode;
            listView.setSelectMode(selectionMode);
            updateSelectMode(selectionMode);
        } else if (id == R.id.select_all_button) {
            // Flips every row at once; the list may report back through selectedListener, which
            // overwrites allSelected with its own value.
            allSelected = !allSelected;
            listView.selectAll(allSelected);
            updateToggleIcon(allSelected);
        } else if (id == R.id.confirm_button) {
            // Joins the selected ids with commas and no trailing separator, so {a, b, c} becomes
            // "a,b,c" in the set's iteration order. An empty set yields an empty string, which
            // requestDeleteLinks ignores.
            Set<String> selectedWaiters = listView.getSelectedLinkIds();
            StringBuffer linkids = new StringBuffer();
            Iterator<String> iterator = selectedWaiters.iterator();
            while (iterator.hasNext() ) {
                linkids.append(iterator.next());
                if (iterator.hasNext()){
                    linkids.append(",");
                }
            }
            requestDeleteLinks(linkids.toString());
        }
    }

    private void initViews() {
        // Inflated without a parent; the host gets it through getView and attaches it.
        rootView = LayoutInflater.from(activity).inflate(R.layout.proom_manager_link_request_lxsq, null);
        listView = (PRoomManagerLXSQListView) rootView.findViewById(R.id.link_list_view);
        footerView = rootView.findViewById(R.id.loading_view);
        errorView = (ViewError) rootView.findViewById(R.id.error_view);
        // The error view's refresh button goes to onClick, which reloads from the first page.
        errorView.findViewById(R.id.refresh_btn).setOnClickListener(this);
        emptyView = (ProomEmptyView) rootView.findViewById(R.id.empty_view);
        emptyView.iconView.setVisibility(View.GONE);
        emptyView.setText("暂无人申请连麦");
        emptyView.setEmptyBackgroundColor(activity.getResources().getColor(com.qihoo.qchatkit.R.color.transparent));

        clearLinksButton = (TextView) rootView.findViewById(R.id.clear_links_button);
        clearLinksButton.setOnClickListener(this);
        toggleIconView = (TextView) rootView.findViewById(R.id.select_all_button);
        toggleIconView.setOnClickListener(this);
        confirmButton = (TextView) rootView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);

        listView.setTitleText(StringUtils.getString(R.string.proom_link_request_title));
        listView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //判断滚动状态
                if (listView.hasMore()) {
                    if (!recyclerView.canScrollVertically(1)) {
                        loadLinkRequests(false);
                    }
                }
            }
        });

        listView.setSelectedListener(selectedListener);
        // A per-row delete sends a single id through the same request as the batch delete.
        listView.setOnItemDeleteClickListener(new PRoomManagerLXSQListView.OnItemDeleteClickListener() {
            @Override
            public void onDeleteClick(String linkid) {
                requestDeleteLinks(linkid);
            }
        });
    }

    public View getView() {
        return rootView;
    }

    public PRoomManagerLXSQListView getListView() {
        return listView;
    }

    /**
     * With refresh true the fetch starts at offset "0" and replaces the list; with false it
     * appends a page from the list's current offset. The call returns at once if a fetch is
     * running, so a scroll during a refresh is dropped, not queued.
     */
    public void loadLinkRequests(final boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        // Only a refresh shows the loading footer; paging leaves the visible rows in place.
        if (refresh) {
            showLoadingState();
        }

        ModelRequestListener listener = new ModelRequestListener<LinkUserListData>() {

            @Override
            public void onAsyncResponse(LinkUserListData linkUserListData) {

            }

            @Override
            public void onFailure(HttpError httpError, int statusCode, String responseString, LinkUserListData errorData) {
                // The error panel appears only for a refresh that leaves the list empty; otherwise
                // existing rows stay visible, or the empty panel shows if there are none.
                loading = false;
                if (refresh && listView.getDataCount() <= 0) {
                    showErrorState();
                } else {
                    if (listView.getDataCount() <= 0) {
                        showEmptyState();
                    } else {
                        showListState();
                    }
                }
            }

            @Override
            public void onResponse(LinkUserListData linkUserListData) {
                // Cleared before the stopped check so that later loads are not blocked after the
                // host stops.
                loading = false;
                if (isStopped()) {
                    return;
                }
                if (linkUserListData != null) {
                    LinkUserListData.LinkUserListBean linksListBean = linkUserListData.applies;
                    // total stays 0 when the response has no applies block, and it fills the count
                    // in the list title.
                    int total = 0;
                    if (linksListBean != null) {
                        total = linksListBean.total;
                    }
                    if (callBack != null) {
                        callBack.onDataLoaded();
                    }
                    String str = StringUtils.getString(R.string.proom_link_request_count, total);
                    // A refresh replaces the rows, the title and the click listener; a page only
                    // appends the applies block.
                    if (refresh) {
                        listView.setData(str, linksListBean, itemClickListener);
                    } else {
                        listView.addData(linkUserListData.applies);
                    }
                    if (listView.getDataCount() <= 0) {
                        showEmptyState();
                    } else {
                        showListState();
                    }
                    return;
                }

                // A null body is handled like a failure.
                if (refresh && listView.getDataCount() <= 0) {
                    showErrorState();
                } else {
                    if (listView.getDataCount() <= 0) {
                        showEmptyState();
                    } else {
                        showListState();
                    }
                }
            }
        };
        // The offset is "0" for a refresh and the list's own offset for a page; the third argument
        // is passed empty.
        ProomNetUtils.fetchLiveList(roomId, refresh ? "0" : listView.getOffset(), "", listener);
    }

    /**
     * Leaves selection mode and clears the list's selected rows; updateSelectMode also resets
     * allSelected and the icon.
     */
    public void resetSelection() {
        selectionMode = false;
        if (listView != null) {
            listView.clearSelection();
        }

        updateSelectMode(selectionMode);
    }

    public PRoomManagerLinkRequestListDialogLXSQItemView setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    /**
     * Each show*State method sets the list, footer, error and empty views and the clear button.
     * Only the list state shows the clear button.
     */
    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        clearLinksButton.setVisibility(View.GONE);
    }

    private void showErrorState() {
        listView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        clearLinksButton.setVisibility(View.GONE);
    }

    private void showLoadingState() {
        listView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        clearLinksButton.setVisibility(View.GONE);
    }

    private void showListState() {
        listView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        clearLinksButton.setVisibility(View.VISIBLE);
    }

    /**
     * Entering the mode shows select-all and confirm and marks the clear button selected. Leaving
     * it resets allSelected, hides and disables confirm, and restores the underlined label.
     */
    private void updateSelectMode(boolean mode) {
        if (mode) {
            toggleIconView.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            clearLinksButton.setText("取消");
            clearLinksButton.setSelected(true);
        } else {
            allSelected = false;
            updateToggleIcon(allSelected);
            toggleIconView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            confirmButton.setEnabled(false);
            clearLinksButton.setText(Html.fromHtml("<u>清空连线</u>"));
            clearLinksButton.setSelected(false);
        }
    }

    private void updateToggleIcon(boolean selected) {
        if (selected) {
            toggleIconView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.proom_check_on, 0, 0, 0);
        } else {
            toggleIconView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.proom_check_off, 0, 0, 0);
        }
    }

    public PRoomManagerLinkRequestListDialogLXSQItemView setItemClickListener(PRoomManagerLXSQListView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    /**
     * An empty id string sends nothing. On success the list is told through onDeleteSuccess and
     * the host through onLinksDeleted, unless the host has stopped. A failure shows the server
     * message as a toast.
     */
    private void requestDeleteLinks(String linkids) {
        if (TextUtils.isEmpty(linkids)) {
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {

                if (isStopped()) {
                    return;
                }
                listView.onDeleteSuccess();
                if (callBack != null) {
                    callBack.onLinksDeleted();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
                ToastUtils.showToast(AppEnvLite.getContext(), msg);
            }
        };

        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.Proom.DELETE_LINK_APPLY, listener);

        // linkids is one id or the comma-joined batch built in onClick, posted as a form
        // parameter.
        request.addPostParameter("linkids", linkids);

        // 执行请求
        HttpClient.executeAsync(request);
    }
}
