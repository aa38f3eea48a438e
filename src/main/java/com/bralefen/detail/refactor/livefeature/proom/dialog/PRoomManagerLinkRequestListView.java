/*
 * Shows a titled, paged list of link requests for a room in a RecyclerView, and lets the user act
 * on each row or, in select mode, pick rows. The outer view owns the shared state: room id,
 * editable and select flags, the connected and selected link-id sets, the paging cursor and a
 * detached flag. The nested adapter reads and changes that state directly when rows are bound or
 * clicked. bind replaces the rows and appendPage adds a page, and both recompute the selection
 * through refreshSelectAllState. Row actions call ProomNetUtils, report loading through
 * RequestListener, and ignore responses that arrive after the view has left the window.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every constructor ends in initView, so the adapter and child views exist before any setter or
 * bind call uses them.
 */
public class PRoomManagerLinkRequestListView extends LinearLayout {
    private TextView titleView;
    private View emptyView;
    private TextView hintView;
    private RecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    private PRoomManagerLinkRequestListAdapter adapter;

    /**
     * Kept so network callbacks can show toasts after the click that started them has finished.
     */
    Context context;

    String roomId;
    boolean editable;
    boolean selectMode;
    /**
     * Link ids of rows whose status is 1. setItems rebuilds it, appendItems adds to it, and
     * removals shrink it; toggleSelection refuses any id that is not in it.
     */
    Set<String> connectedLinkIds = new HashSet<>();
    /**
     * After each refreshSelectAllState this holds only ids that are also in connectedLinkIds.
     */
    Set<String> selectedLinkIds = new HashSet<>();

    /**
     * Paging cursor copied from the last bound or appended page, so a caller can read it through
     * getOffset and isMore to request the next page.
     */
    private String offset;
    private boolean more;

    /**
     * Set by window attach and detach. Every network callback returns at once when this is true,
     * which leaves the list, the toasts and the loading flag untouched.
     */
    boolean detached = false;

    public PRoomManagerLinkRequestListView(Context context) {
        super(context);
        initView(context);
    }

    public PRoomManagerLinkRequestListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PRoomManagerLinkRequestListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Leaving select mode drops the whole selection. The full rebind makes every row re-check
     * whether its select icon is shown; SelectedListener is not called here.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selectedLinkIds.clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the live set, not a copy, so changes made by the caller are what rows show on their
     * next bind.
     */
    public Set<String> getSelectedLinkIds() {
        return selectedLinkIds;
    }

    /**
     * Clears without rebinding or calling SelectedListener, so icons already on screen keep their
     * state until rows are bound again.
     */
    public void clearSelection() {
        selectedLinkIds.clear();
    }

    public int getConnectedCount() {
        return connectedLinkIds.size();
    }

    public String getOffset() {
        return offset;
    }

    public boolean isMore() {
        return more;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Besides storing the flag, this shows the empty view when editable and hides it otherwise.
     * The flag also greys the status-0 action text and makes acceptRequest return without sending
     * anything.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        setEmptyVisible(editable);
    }

    /**
     * Inflates the layout into this LinearLayout itself. The adapter gets a back-reference so it
     * can reach the shared id sets and flags.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.proom_link_request_list, this);
        titleView = findViewById(R.id.link_request_list_title);
        emptyView = findViewById(R.id.link_request_list_empty);
        hintView = findViewById(R.id.link_request_list_hint);
        recyclerView = findViewById(R.id.link_request_list_recycler);
        layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PRoomManagerLinkRequestListAdapter(this, this.context);
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The title is set even when data is null, and then nothing else changes. Otherwise the click
     * listener and paging cursor are replaced and the rows are swapped through setItems. data.list
     * must not be null, because it is passed to ArrayList.addAll.
     */
    public void bind(String title, LinkUserListData.LinkUserListBean data, OnItemClickListener itemClickListener) {
        titleView.setText(title);
        if (data == null) {
            return;
        }
        offset = data.offset;
        more = data.more;
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setItems(data.list);
    }

    public void setHintText(String text) {
        if (hintView != null) {
            hintView.setText(text);
        }
    }

    public void setHintVisible(boolean visible) {
        if (hintView != null) {
            if (visible) {
                hintView.setVisibility(VISIBLE);
            } else {
                hintView.setVisibility(GONE);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE, so the empty view keeps its space in the layout.
     */
    private void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            if (visible) {
                emptyView.setVisibility(VISIBLE);
            } else {
                emptyView.setVisibility(INVISIBLE);
            }
        }
    }

    public void setRequestListener(RequestListener listener) {
        if (adapter != null) {
            adapter.setRequestListener(listener);
        }
    }

    public void setSelectedListener(SelectedListener listener) {
        if (adapter != null) {
            adapter.setSelectedListener(listener);
        }
    }

    /**
     * Like bind, but keeps the title, the click listener and the existing rows. A null page
     * changes nothing, including the cursor.
     */
    public void appendPage(LinkUserListData.LinkUserListBean data) {
        if (data == null) {
            return;
        }
        offset = data.offset;
        more = data.more;
        adapter.appendItems(data.list);
    }

    /**
     * Clears both sets and select mode but does not rebind or call any listener. Rows already
     * shown keep their icons, and the paging cursor is kept.
     */
    public void reset() {
        selectedLinkIds.clear();
        connectedLinkIds.clear();
        selectMode = false;
    }

    /**
     * Example: connected {a,b} and selected {} become selected {a,b} with true, which reports true
     * (2 >= 2). selectAll(false) empties the selection, which reports false.
     */
    public void selectAll(boolean select) {
        if (select) {
            selectedLinkIds.addAll(connectedLinkIds);
        } else {
            selectedLinkIds.clear();
        }
        adapter.notifyDataSetChanged();
        adapter.refreshSelectAllState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    /**
     * Host callbacks. getContext supplies the context for the close-link confirm dialog, and
     * onAvatarClick receives a profile built from the row's user.
     */
    public interface OnItemClickListener {
        void onAvatarClick(AuchorBean author);
        Context getContext();
        void onItemClick(LinkUserListData.LinkUserItemBean data);
        void onDismiss();
        void onSelectionChanged();
    }

    /**
     * Called with true before each network request starts and with false when it ends, unless the
     * view was detached by then.
     */
    public interface RequestListener {
        void onLoadingChanged(boolean loading);
    }

    /**
     * Called after every refreshSelectAllState, with true only when every connected row is
     * selected.
     */
    public interface SelectedListener {
        void onSelectionChanged(boolean selected);
    }

    /**
     * Holds the row list. Selection and connection state live in the outer view and are reached
     * through listView.
     */
    static class PRoomManagerLinkRequestListAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private List<LinkUserListData.LinkUserItemBean> items;
        OnItemClickListener itemClickListener;
        RequestListener requestListener;
        private SelectedListener selectedListener;

        final PRoomManagerLinkRequestListView listView;

        public PRoomManagerLinkRequestListAdapter(PRoomManagerLinkRequestListView listView, Context context){
            this.listView = listView;
            inflater = LayoutInflater.from(context);
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void setRequestListener(RequestListener requestListener) {
            this.requestListener = requestListener;
        }

        // 去掉已不在连线中的选中ID，并通知是否已全选
        public void refreshSelectAllState() {
            // Stays false when the selection is empty, so a list with no connected rows reports
            // false, not true.
            boolean allSelected = false;
            if (listView.selectedLinkIds.size() > 0) {
                Set<String> invalidLinkIds = new HashSet<>();
                for (String item : listView.selectedLinkIds) {
                    if (!listView.connectedLinkIds.contains(item)) {
                        invalidLinkIds.add(item);
                    }
                }
                listView.selectedLinkIds.removeAll(invalidLinkIds);
                // After pruning, the selection is a subset of the connected set, so >= means the
                // two sets are equal. Example: connected {a,b,c} and selected {a,d} drops d, and 1
                // >= 3 gives false; selected {a,b,c} gives true.
                allSelected = listView.selectedLinkIds.size() >= listView.connectedLinkIds.size();
            }
            // 回调
            if (selectedListener != null) {
                selectedListener.onSelectionChanged(allSelected);
            }
        }

        public void setSelectedListener(SelectedListener listener) {
            this.selectedListener = listener;
        }

        public List<LinkUserListData.LinkUserItemBean> getItems() {
            return items;
        }

        /**
         * Reuses the same list object, copies the rows, and rebuilds the connected set from
         * status-1 rows. It then prunes the selection and rebinds. Example: ids x, y, z with
         * statuses 1, 0, 1 give connected {x,z}, and a stale selected w is removed.
         */
        public void setItems(List<LinkUserListData.LinkUserItemBean> list) {
            if (items == null) {
                items = new ArrayList<>();
            } else {
                items.clear();
            }
            items.addAll(list);
            listView.connectedLinkIds.clear();
            for (LinkUserListData.LinkUserItemBean item : items) {
                if (item.status == 1) {
                    listView.connectedLinkIds.add(item.linkid);
                }
            }
            refreshSelectAllState();
            notifyDataSetChanged();
        }

        /**
         * The loop scans every row, old and new, and adds each status-1 id to the connected set;
         * the Set ignores ids it already holds. The selection is then pruned and the list rebound.
         */
        public void appendItems(List<LinkUserListData.LinkUserItemBean> list) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(list);
            for (LinkUserListData.LinkUserItemBean item : items) {
                if (item.status == 1) {
                    listView.connectedLinkIds.add(item.linkid);
                    if (!listView.selectedLinkIds.contains(item.linkid)) {
                        listView.selectedLinkIds.remove(item.linkid);
                    }
                }
            }
            refreshSelectAllState();
            notifyDataSetChanged();
        }

        /**
         * Removes the row by equality. Only a status-1 row changes the id sets and triggers a
         * selection refresh; any other row just causes a rebind.
         */
        public void removeItem(LinkUserListData.LinkUserItemBean bean) {
            if (items != null) {
                items.remove(bean);
            }
            if (bean.status == 1) {
                listView.connectedLinkIds.remove(bean.linkid);
                listView.selectedLinkIds.remove(bean.linkid);
                refreshSelectAllState();
            }
            notifyDataSetChanged();
        }

        @Override
        public LinkRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.proom_link_request_item, parent, false);
            LinkRequestViewHolder viewHolder = new LinkRequestViewHolder(this, view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindItem((LinkRequestViewHolder) holder, position);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            recycleHolder((LinkRequestViewHolder) holder);
        }

        /**
         * Caches the row's child views. playing records whether the row should animate, for when
         * it is next attached.
         */
        static class LinkRequestViewHolder extends RecyclerView.ViewHolder {
            View root;
            LottieAnimationView animView;
            ImageView actorIcon;
            RoundedImageView avatarView;
            TextView nameView;
            TextView actionView;
            boolean playing = false;
            final PRoomManagerLinkRequestListAdapter listAdapter;
            ImageView selectIcon;

            public LinkRequestViewHolder(PRoomManagerLinkRequestListAdapter listAdapter, View itemView) {
                super(itemView);
                this.listAdapter = listAdapter;
                root = itemView;
                animView = itemView.findViewById(R.id.link_request_item_anim);
                actorIcon = itemView.findViewById(R.id.link_request_item_actor);
                avatarView = itemView.findViewById(R.id.link_request_item_avatar);
                nameView = itemView.findViewById(R.id.link_request_item_name);
                actionView = itemView.findViewById(R.id.link_request_item_action);
                selectIcon = itemView.findViewById(R.id.link_request_item_select);
                animView.loop(true);
            }

            /**
             * Turning on only shows the animation view; resumeAnimation runs later from
             * playAnimation when the row is attached. Turning off cancels it, rewinds to the first
             * frame and hides it, so a reused holder shows no leftover frame.
             */
            public void setAnimating(boolean animating) {
                playing = animating;
                if (playing) {
                    animView.setVisibility(VISIBLE);
                } else {
                    animView.cancelAnimation();
                    animView.setProgress(0.0F);
                    animView.setVisibility(INVISIBLE);
                }
            }

            public void playAnimation() {
                if (playing) {
                    animView.resumeAnimation();
                }
            }
        }

        /**
         * Handles all work for one row: style by status, select icon, user fields, then three
         * click listeners. The listeners are rebuilt on every bind and capture this holder and
         * bean.
         */
        public void bindItem(final LinkRequestViewHolder holder, int position) {
            if (holder == null || items == null) {
                return;
            }
            final LinkUserListData.LinkUserItemBean bean = items.get(position);
            if (bean == null) {
                return;
            }

            // 状态对应的样式
            switch (bean.status) {
                // A status outside 0, 1, 3 and 5 matches no case, so the holder keeps the
                // background, texts, colours and animation from its previous binding.
                case 0:
                    holder.root.setBackgroundResource(2131166649);
                    // Only status 0 changes the action colour with editable, matching
                    // acceptRequest, which does nothing while editable.
                    holder.actionView.setTextColor(listView.editable ?
                            Color.parseColor("#C6C7CF") : Color.parseColor("#333333"));
                    holder.actionView.setText(2131298942);
                    holder.nameView.setTextColor(Color.parseColor("#87888E"));
                    holder.setAnimating(false);
                    break;
                case 3:
                    holder.root.setBackgroundResource(2131166649);
                    holder.actionView.setTextColor(Color.parseColor("#C6C7CF"));
                    holder.actionView.setText(2131298943);
                    holder.nameView.setTextColor(Color.parseColor("#87888E"));
                    holder.setAnimating(false);
                    break;
                // Status 5 is the only style that animates and the only one with a different
                // background.
                case 5:
                    holder.root.setBackgroundResource(2131166648);
                    holder.actionView.setTextColor(Color.parseColor("#FF4E97"));
                    holder.actionView.setText(2131298941);
                    holder.nameView.setTextColor(Color.parseColor("#4A4A4A"));
                    holder.setAnimating(true);
                    break;
                case 1:
                    holder.root.setBackgroundResource(2131166649);
                    holder.actionView.setTextColor(Color.parseColor("#333333"));
                    holder.actionView.setText(2131298940);
                    holder.nameView.setTextColor(Color.parseColor("#87888E"));
                    holder.setAnimating(false);
                    break;
            }

            // 选中框
            if (bean.status == 1 && listView.selectMode) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
            // 是否选中
            holder.selectIcon.setSelected(listView.selectedLinkIds.contains(bean.linkid));

            // Without a user, the name and avatar are cleared; the click listeners are still set
            // for this row.
            // 用户属性
            if (bean.user == null) {
                // Clears the name and avatar so a reused holder does not show the previous user.
                holder.nameView.setText(null);
                holder.avatarView.setImageDrawable(null);
            } else {
                holder.nameView.setText(bean.user.nickname);
                FrescoImageLoader.getInstance().loadImage(holder.avatarView, bean.user.avatar);
            }
            holder.actorIcon.setVisibility(bean.actor ? VISIBLE : GONE);

            // 头像事件
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode an avatar tap toggles the row instead. Otherwise a profile is
                    // sent only when the user has a non-empty uid and a listener is set.
                    if (listView.selectMode) {
                        toggleSelection(holder, bean);
                        return;
                    }
                    if (bean != null && bean.user != null && !TextUtils.isEmpty(bean.user.uid)) {
                        if (itemClickListener != null) {
                            AuchorBean author = new AuchorBean();
                            author.uid = bean.user.uid;
                            author.nickname = bean.user.nickname;
                            author.avatar = bean.user.avatar;
                            itemClickListener.onAvatarClick(author);
                        }
                    }
                }
            });

            // 操作事件
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listView.selectMode) {
                        toggleSelection(holder, bean);
                        return;
                    }
                    // After dispatching, the id leaves both sets and the icon is cleared at once,
                    // whatever the status and before any request returns. Only kickUser's failure
                    // path adds the id back, and only to connectedLinkIds.
                    handleItemClick(bean);
                    // 去除连线用户
                    listView.connectedLinkIds.remove(bean.linkid);
                    listView.selectedLinkIds.remove(bean.linkid);
                    holder.selectIcon.setSelected(false);
                    refreshSelectAllState();
                }
            });

            // 选择事件
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggleSelection ignores the tap outside select mode, so a row tap does
                    // nothing in normal mode.
                    toggleSelection(holder, bean);
                }
            });
        }

        /**
         * Only connected rows can be toggled. The icon is flipped directly instead of rebinding,
         * then the all-selected state is reported. Example: selected {a}, tap a gives {}, and the
         * listener gets false.
         */
        private void toggleSelection(LinkRequestViewHolder holder, LinkUserListData.LinkUserItemBean bean) {
            if (!listView.selectMode || bean == null || holder == null) {
                return;
            }
            if (!listView.connectedLinkIds.contains(bean.linkid)) {
                return;
            }
            if (listView.selectedLinkIds.contains(bean.linkid)) {
                listView.selectedLinkIds.remove(bean.linkid);
                holder.selectIcon.setSelected(false);
            } else {
                listView.selectedLinkIds.add(bean.linkid);
                holder.selectIcon.setSelected(true);
            }
            refreshSelectAllState();
        }

        public void recycleHolder(@NonNull LinkRequestViewHolder holder) {
            // Passes the attach event to the base adapter before resuming the animation.
            super.onViewAttachedToWindow(holder);
            if (holder != null) {
                holder.playAnimation();
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until setItems or appendItems has created the list.
            return items != null ? items.size() : 0;
        }

        /**
         * Dispatches on status: 5 asks for confirmation and then closes the link, 1 ends the link,
         * and 0 sends an invite. Status 3 and any other value do nothing.
         */
        private void handleItemClick(LinkUserListData.LinkUserItemBean bean) {
            if (bean == null) {
                return;
            }
            if (bean.status == 5) {
                // 点击去处理取消连线
                showCloseDialog(bean);
            } else if (bean.status == 1) {
                // 点击连线中踢人
                kickUser(bean);
            } else if (bean.status == 0) {
                acceptRequest(bean);
            }
        }

        private void showCloseDialog(LinkUserListData.LinkUserItemBean bean) {
            // Without a listener that has a context, nothing is shown and the link stays open. An
            // outside tap cannot dismiss the dialog; only OK calls closeLink, and cancel does
            // nothing.
            if (itemClickListener != null && itemClickListener.getContext() != null) {
                CustomDialogNew dialog = new CustomDialogNew(itemClickListener.getContext());
                dialog.setContent("确定关闭视频连线？");
                dialog.setCanceledOnTouchOutside(false);
                dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void onCLickOk() {
                        closeLink(bean);
                    }

                    @Override
                    public void onClickCancel() {
                    }

                    @Override
                    public void Trigger(Object result) {

                    }
                });
                dialog.show();
            }
        }

        /**
         * Closes by link id alone. On success the row is removed from the list; on failure the
         * server message is shown and the row stays.
         */
        private void closeLink(LinkUserListData.LinkUserItemBean bean) {
            if (requestListener != null) {
                requestListener.onLoadingChanged(true);
            }
            ProomNetUtils.endLinkById(bean.linkid, new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean baseBean) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                    if (listView.detached) {
                        return;
                    }
                    ToastUtils.showToast(listView.context, msg);
                    if (requestListener != null) {
                        requestListener.onLoadingChanged(false);
                    }
                }

                @Override
                public void onResponse(BaseBean response) {
                    if (listView.detached) {
                        return;
                    }
                    removeItem(bean);
                    if (requestListener != null) {
                        requestListener.onLoadingChanged(false);
                    }
                }
            });
        }

        /**
         * Ends the link using the room id and link id. On success the row stays in the list but
         * becomes status 3. On failure the id is put back in the connected set that the action tap
         * had cleared.
         */
        private void kickUser(LinkUserListData.LinkUserItemBean bean) {
            String uid = bean == null || bean.user == null ? null : bean.user.uid;
            String linkId = bean.linkid;
            if (requestListener != null) {
                requestListener.onLoadingChanged(true);
            }
            ProomNetUtils.endLink(listView.roomId, linkId, new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean baseBean) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                    if (listView.detached) {
                        return;
                    }
                    // The id was removed when the action was tapped, so a failure restores it, and
                    // the selection state is reported again.
                    listView.connectedLinkIds.add(bean.linkid);
                    refreshSelectAllState();
                    ToastUtils.showToast(listView.context, msg);
                    if (requestListener != null) {
                        requestListener.onLoadingChanged(false);
                    }
                }

                @Override
                public void onResponse(BaseBean response) {
                    if (listView.detached) {
                        return;
                    }
                    // A row at status 3 is no longer counted as connected by the next setItems,
                    // and its action tap does nothing.
                    bean.status = 3;
                    notifyDataSetChanged();
                    if (requestListener != null) {
                        requestListener.onLoadingChanged(false);
                    }
                }
            });
        }

        /**
         * Sends nothing, and never reports loading, while editable.
         */
        private void acceptRequest(LinkUserListData.LinkUserItemBean bean) {
            if (listView.editable) {
                return;
            }

            String uid = null;
            if (bean != null && bean.user != null) {
                uid = bean.user.uid;
            }
            // The uid stays null when the row has no user and is passed to inviteLinkUser as null.
            // On success the row moves to status 3 and is rebound.
            String liveId = bean.liveid;
            if (requestListener != null) {
                requestListener.onLoadingChanged(true);
            }
            ProomNetUtils.inviteLinkUser(listView.roomId, liveId, uid, new ModelRequestListener<BaseBean>() {
                @Override
                public void onAsyncResponse(BaseBean baseBean) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                    if (listView.detached) {
                        return;
                    }
                    ToastUtils.showToast(listView.context, msg);
                    if (requestListener != null) {
                        requestListener.onLoadingChanged(false);
                    }
                }

                @Override
                public void onResponse(BaseBean response) {
                    if (listView.detached) {
                        return;
                    }
                    bean.status = 3;
                    notifyDataSetChanged();
                    if (requestListener != null) {
                        requestListener.onLoadingChanged(false);
                    }
                }
            });
        }
    }
}
