package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.dialog.viewitem.ProomDialogManagerCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * The party room's list of link requests ("连线申请") in the manager's dialog: the link request
 * list view with the members that the dialog's pages call. A row's avatar goes to the page's
 * {@link OnItemClickListener}; a row deleted by the page leaves the list.
 */
public class PRoomManagerLXSQListView extends PRoomManagerLinkRequestListView {

    /**
     * What the room does with the list's rows and the dialog's buttons. Each room implements the
     * members it handles; the others do nothing.
     */
    public interface OnItemClickListener {
        default void onAvatarClick(AuchorBean author) {
        }

        default Context getContext() {
            return null;
        }

        default PRoomPermission getPermission() {
            return null;
        }

        default boolean isAudience() {
            return false;
        }

        default void onCtrlClick(boolean isSupportCamera) {
        }

        default void onUnClickLianmai(int applyPosition, boolean isHostSeat) {
        }

        default void onControlClick(LinkUserListData.LinkUserItemBean bean) {
        }

        default LinkControlBean getControlBean(LinkUserListData.LinkUserItemBean bean) {
            return null;
        }

        default void onLinkUserClick(LinkUserListData.LinkUserItemBean bean) {
        }

        default void onApplyLink(int position) {
        }

        /** The manager confirmed the mic order, with the mic allowed or not. */
        default void onConfirmMaiXu(boolean micAllowed) {
        }

        /** The manager confirmed the link request at that index. */
        default void onConfirmLink(int selectedIndex, boolean isSelfHost) {
        }
    }

    /** Told whether every connected row is selected, each time the selection changes. */
    public interface SelectedListener {
        void onSelectedChanged(boolean toplimit);
    }

    public interface OnItemDeleteClickListener {
        void onDeleteClick(String linkid);
    }

    private OnItemDeleteClickListener deleteClickListener;
    private ProomDialogManagerCallBack managerCallBack;
    private final List<LinkUserListData.LinkUserItemBean> rows = new ArrayList<>();
    private String title;
    private PRoomManagerLinkRequestListView.OnItemClickListener rowListener;

    public PRoomManagerLXSQListView(Context context) {
        super(context);
    }

    public PRoomManagerLXSQListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTitle() {
        return title;
    }

    public void setTitleText(String title) {
        this.title = title;
        bind(title, null, null);
    }

    /** Shows the first page of rows under the title; the row avatars go to the listener. */
    public void setData(String title, LinkUserListData.LinkUserListBean data, final OnItemClickListener listener) {
        this.title = title;
        rows.clear();
        if (data != null && data.list != null) {
            rows.addAll(data.list);
        }
        rowListener = listener == null ? null : new PRoomManagerLinkRequestListView.OnItemClickListener() {
            @Override
            public void onAvatarClick(AuchorBean author) {
                listener.onAvatarClick(author);
            }

            @Override
            public Context getContext() {
                return listener.getContext();
            }

            @Override
            public void onItemClick(LinkUserListData.LinkUserItemBean data) {
                listener.onControlClick(data);
            }

            @Override
            public void onDismiss() {
            }

            @Override
            public void onSelectionChanged() {
            }
        };
        bind(title, data, rowListener);
    }

    /** Appends the next page. */
    public void addData(LinkUserListData.LinkUserListBean data) {
        if (data != null && data.list != null) {
            rows.addAll(data.list);
        }
        appendPage(data);
    }

    public boolean hasMore() {
        return isMore();
    }

    public int getDataCount() {
        return rows.size();
    }

    /** The users waiting on the link: the connected rows, which the page may clear. */
    public int getWaiterCount() {
        return getConnectedCount();
    }

    public void setSelectedListener(SelectedListener listener) {
        super.setSelectedListener(listener == null ? null : listener::onSelectedChanged);
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener listener) {
        deleteClickListener = listener;
    }

    public OnItemDeleteClickListener getOnItemDeleteClickListener() {
        return deleteClickListener;
    }

    /** The rows that were selected for deletion are gone on the server: they leave the list. */
    public void onDeleteSuccess() {
        List<LinkUserListData.LinkUserItemBean> left = new ArrayList<>();
        for (LinkUserListData.LinkUserItemBean row : rows) {
            if (!getSelectedLinkIds().contains(row.linkid)) {
                left.add(row);
            }
        }
        LinkUserListData.LinkUserListBean page = new LinkUserListData.LinkUserListBean();
        page.list = left;
        page.offset = getOffset();
        page.more = isMore();
        clearSelection();
        rows.clear();
        rows.addAll(left);
        bind(title, page, rowListener);
    }

    public void setManagerCallBack(ProomDialogManagerCallBack callBack) {
        managerCallBack = callBack;
    }

    public ProomDialogManagerCallBack getManagerCallBack() {
        return managerCallBack;
    }
}
