/*
 * Shows a paged list of one user's fans and keeps the follow-by-me flag of each row up to date.
 * onViewCreated builds the empty list and adapter, then starts a FansListLoader at offset 0;
 * onLoadMore requests later pages at the running offset. The adapter and every loader share one
 * Handler. onFansLoaded takes Messages that carry loaded batches and appends unseen users;
 * onFocusChanged takes follow results and updates the flags.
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
import com.bralefen.user.loader.FansListLoader;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.listview.RefreshListView;
import com.bralefen.views.listview.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class DialogFansFragment extends Fragment implements RefreshListener {

    /**
     * Count of users received so far, duplicates included; it is the start position of the next
     * request.
     */
    int offset = 0;
    private int userId;
    RefreshListView listView = null;
    private FansAdapter adapter = null;
    private List<FocusItem> items = null;
    /**
     * Uids already shown, kept beside items so that a user returned twice is added only once.
     */
    private List<Integer> userIds = null;
    /**
     * Starts true, turns false after an empty or null batch and turns true again with any
     * non-empty batch.
     */
    private boolean hasMore = true;

    private Handler handler = new FansHandler(this);

    public static DialogFansFragment newInstance(int uid) {
        DialogFansFragment f = new DialogFansFragment();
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
        // Load-more stays off until the first non-empty batch arrives.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        loadFirstPage();
    }

    private void initList() {
        items = new ArrayList<FocusItem>();
        userIds = new ArrayList<Integer>();
        adapter = new FansAdapter(getActivity(), items, handler);
        adapter.setListActionListener(null);
    }

    void onFansLoaded(Message msg, int statusCode) {
        ArrayList<UserBean> fans = (ArrayList<UserBean>) msg.obj;
        if (fans == null || fans.size() == 0) {
            hasMore = false;
            listView.setNoMoreData(true);
        } else {
            hasMore = true;
            listView.setNoMoreData(false);
            // Grows by the full batch size even when some users are skipped as duplicates: offset
            // 20 plus a batch of 20 with 2 known uids gives offset 40 and 18 new rows.
            offset += fans.size();

            for (int i = 0; i < fans.size(); i++) {
                UserBean user = fans.get(i);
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
        // arg1 carries the status, where 0 means failure, and arg2 carries the uid whose follow
        // state changed; only the first matching row is updated.
        if (statusCode == 0) {
            ToastUtils.show(getActivity(), R.string.toast_operation_failed);
        } else {
            if (focus) {
                ToastUtils.show(getActivity(), R.string.toast_focus_success);
            } else {
                ToastUtils.show(getActivity(), R.string.toast_focus_cancel_success);
            }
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
        // The assignment inside the call resets offset to 0 before it is passed, so the first page
        // always starts from the beginning.
        new FansListLoader(getActivity(), handler, String.valueOf(userId), offset = 0).start();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // No request is made once a batch has come back empty.
        if (hasMore) {
            new FansListLoader(getActivity(), handler, String.valueOf(userId), offset).start();
        }
    }

}
