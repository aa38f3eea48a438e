/*
 * Shows a paged list of the users one account follows, reusing FansAdapter for the rows. Once
 * onViewCreated has built the empty list, it asks FocusListLoader for the first page at offset 0;
 * onLoadMore asks for later pages at the running offset. The adapter and each loader share one
 * Handler. onFocusListLoaded takes Messages that carry loaded user batches, and onFocusChanged
 * takes those that carry follow or unfollow results.
 */
package com.bralefen.user.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.main.me.UserBean;
import com.bralefen.user.FocusItem;
import com.bralefen.user.FansAdapter;
import com.bralefen.user.loader.FocusListLoader;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.listview.RefreshListView;
import com.bralefen.views.listview.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class DialogFocusFragment extends Fragment implements RefreshListener {

    /**
     * Number of users received so far, skipped duplicates included; it is the start of the next
     * page.
     */
    int offset = 0;
    private int userId;
    RefreshListView listView = null;
    private FansAdapter adapter = null;
    private List<FocusItem> items = null;
    /**
     * Runs parallel to items and holds each shown uid, so repeats across pages are dropped.
     */
    private List<Integer> userIds = null;
    private boolean hasMore = true;
    private Handler handler = new FocusHandler(this);

    public static DialogFocusFragment newInstance(int uid) {
        DialogFocusFragment f = new DialogFocusFragment();
        Bundle args = new Bundle();
        args.putInt("uid", uid);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getInt("uid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_follow_list_view, container, false);
        return (ViewGroup) rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList();
        listView = (RefreshListView) view.findViewById(R.id.dialog_follow_listview);
        listView.setAdapter(adapter);
        listView.setRefreshListener(this);
        listView.setPullRefreshEnable(false);
        // Load-more is turned on only once a non-empty batch has been added.
        listView.setPullLoadEnable(false);
        loadFirstPage();
    }

    private void initList() {
        items = new ArrayList<FocusItem>();
        userIds = new ArrayList<Integer>();
        adapter = new FansAdapter(getActivity(), items, handler);
        adapter.setListActionListener(null);
    }

    void onFocusListLoaded(Message msg, int statusCode) {
        ArrayList<UserBean> users = (ArrayList<UserBean>) msg.obj;
        // A null or empty batch ends paging: hasMore is cleared and the list shows its
        // no-more-data state; a later non-empty batch sets both back.
        if (users == null || users.size() == 0) {
            hasMore = false;
            listView.setNoMoreData(true);
        } else {
            hasMore = true;
            listView.setNoMoreData(false);
            // Example: offset 0 and a batch of 15 in which 3 uids are already listed gives offset
            // 15 but only 12 appended rows.
            offset += users.size();

            for (int i = 0; i < users.size(); i++) {
                UserBean user = users.get(i);
                if (!userIds.contains(user.getUid())) {
                    userIds.add(user.getUid());
                    items.add(new FocusItem(3, user));
                }
            }
            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(true);
        }
    }

    void onFocusChanged(Message msg, boolean focus) {
        int statusCode = msg.arg1;
        int uId = msg.arg2;
        // A failure (arg1 == 0) only shows a toast. On success the toast depends on the follow
        // flag, and the row for uid arg2, if listed, gets the new flag and a redraw.
        if (statusCode == 0) {
            ToastUtils.show(getActivity(), R.string.toast_operation_failed);
        } else {
            if (focus) {
                ToastUtils.show(getActivity(), R.string.toast_focus_success);
            } else {
                ToastUtils.show(getActivity(), R.string.toast_focus_cancel_success);
            }
            // The uid list check skips the scan when the user is not shown; the loop can stop at
            // the first match because items never holds two rows with the same uid.
            if (userIds.contains(uId)) {
                for (int i = 0; i < items.size(); i++) {
                    UserBean user = items.get(i).user;
                    if (user.getUid() == uId) {
                        user.setFocusedByMe(focus);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    private void loadFirstPage() {
        adapter.notifyDataSetChanged();
        // The assignment in the argument sets offset to 0, so this always requests the first page.
        new FocusListLoader(getActivity(), handler, String.valueOf(userId), offset = 0).start();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // While hasMore is true, each call starts a new loader at the current offset.
        if (hasMore) {
            new FocusListLoader(getActivity(), handler, String.valueOf(userId), offset).start();
        }
    }
}
