/*
 * Shows a pull-to-refresh, paged list of users and lets the user change a user's follow state from
 * a row. onCreate builds the lists and adapter, then the view, then starts a FocusLoadTask for
 * page 0. Results come back through FocusHandler, which reaches the private handlers through the
 * static access methods; the what codes 10020 and 10021 tell a first page from a later page. items
 * and userIds are shared by every handler and must stay in step. Loading, empty and error rows are
 * shown only as the sole row of the list.
 */
package com.bralefen.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bralefen.BaseFragmentActivity;
import com.bralefen.R;
import com.bralefen.main.me.UserBean;
import com.bralefen.user.listener.ListActionListener;
import com.bralefen.user.task.FocusLoadTask;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.listview.RefreshListView;
import com.bralefen.views.listview.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityFocus extends BaseFragmentActivity implements ListActionListener, RefreshListener {

    private RefreshListView listView = null;
    private FocusAdapter adapter = null;

    /**
     * items and userIds are parallel: userIds holds the uid of each user row, so later pages can
     * skip duplicates and follow results can find their row; placeholder rows add no uid.
     */
    private List<FocusItem> items = null;
    private List<Integer> userIds = null;

    /**
     * Index of the last page received: 0 after a first page, and onLoadMore asks for page + 1.
     */
    int page = 0;

    /**
     * Placeholder rows use types 0, 1 and 2, while user rows use type 3.
     */
    private FocusItem loadingItem = null;
    private FocusItem emptyItem = null;
    private FocusItem errorItem = null;

    /**
     * Once false, onLoadMore starts no task until onRefresh or reloadList sets it back to true.
     */
    private boolean hasMore = true;

    boolean destroyed = false;

    private Handler handler = new FocusHandler(this);

    // what: 10020 for the first page, 10021 for the following pages
    private void onError(int what) {
        if (what == 10020) {
            listView.stopRefresh(false);
        } else {
            listView.stopLoadMore();
        }

        // An error replaces only a lone placeholder, so rows already loaded stay visible; for
        // example [loadingItem] becomes [errorItem].
        if (items.size() == 1 && (items.contains(loadingItem) || items.contains(emptyItem) || items.contains(errorItem))) {
            items.clear();
            items.add(errorItem);
            adapter.notifyDataSetChanged();
        }

    }

    private void onListLoaded(Message msg, int what) {
        if (what == 10020) {
            listView.stopRefresh(true);
        } else {
            listView.stopLoadMore();
        }

        // msg.obj must be an ArrayList of UserBean or null, or this cast throws.
        List<UserBean> list = (ArrayList<UserBean>)msg.obj;
        if (list == null || list.size() == 0) {
            // An empty result follows the same placeholder rule, so an empty refresh leaves the
            // rows already shown in place.
            if (items.size() == 1 && (items.contains(loadingItem) || items.contains(emptyItem) || items.contains(errorItem))) {
                items.clear();
                userIds.clear();
                items.add(emptyItem);
                adapter.notifyDataSetChanged();
            }

            // An empty later page ends paging.
            if (what == 10021) {
                hasMore = false;
                listView.setNoMoreData(true);
            }

            return;
        }

        boolean hasNew = false;

        // A first page replaces every row; the new rows are built in tmp before the lists are
        // cleared and refilled.
        if (what == 10020) {

            List<FocusItem> tmp = new ArrayList<FocusItem>();
            List<Integer> ids = new ArrayList<Integer>();

            for (int i = 0; i < list.size(); i++) {
                FocusItem item = new FocusItem(3);
                item.user = list.get(i);
                tmp.add(item);
                ids.add(list.get(i).getUid());
            }

            items.clear();
            userIds.clear();

            items.addAll(tmp);
            userIds.addAll(ids);

            adapter.notifyDataSetChanged();
            // Load more is switched on only here, after a first page that has users, since
            // initView starts with it off.
            page = 0;


            listView.setPullLoadEnable(true);

        } else {

            // page advances even when every user turns out to be a duplicate; for example, a
            // request for page 1 makes page 1 here.
            page++;
            for (int i = 0; i < list.size(); i++) {
                UserBean user = list.get(i);
                if (!userIds.contains(user.getUid())) {
                    userIds.add(user.getUid());
                    items.add(new FocusItem(3, user));
                    hasNew = true;
                }
            }

            // A later page that holds only known uids counts as the end, e.g. 10 users already
            // listed give hasNew false and setNoMoreData(true).
            hasMore = hasNew;

            if (hasMore) {
                listView.setNoMoreData(false);
            } else {
                listView.setNoMoreData(true);
            }

            if (hasNew) {
                adapter.notifyDataSetChanged();
            }
        }


    }

    private void onFollowResult(final Message msg, boolean follow) {
        // arg1 is the result flag, where 0 means failure, and arg2 is the uid of the user acted
        // on.
        int result = msg.arg1;

        int uid = msg.arg2;

        if (result == 0) {
            ToastUtils.show(getApplicationContext(), R.string.toast_operation_failed);
            return;
        } else {
            if (follow)
                ToastUtils.show(getApplicationContext(), R.string.toast_focus_success);
            else
                ToastUtils.show(getApplicationContext(), R.string.toast_focus_cancel_success);

            // Only the first row with that uid is updated; its UserBean is changed in place and
            // the adapter is refreshed.
            if (userIds.contains(uid)) {
                for (int i = 0; i < items.size(); i++) {
                    UserBean user = items.get(i).user;
                    if (user.getUid() == uid) {
                        user.setFocusedByMe(follow);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Static bridges that let FocusHandler call the private result handlers.
     */
    static void access$2500(ActivityFocus focus, int what) {
        focus.onError(what);
    }

    static void access$2600(ActivityFocus focus, Message msg, int what) {
        focus.onListLoaded(msg, what);
    }

    static void access$2700(ActivityFocus focus, Message msg, boolean follow) {
        focus.onFollowResult(msg, follow);
    }

    private void initData() {

        items = new ArrayList<FocusItem>();
        userIds = new ArrayList<Integer>();

        // The adapter shares the items list, so the view changes only when a list change is
        // followed by notifyDataSetChanged; it also receives the handler.
        adapter = new FocusAdapter(this, items,handler);
        adapter.setListActionListener(this);

        loadingItem = new FocusItem(0);
        emptyItem = new FocusItem(1);
        errorItem = new FocusItem(2);
    }

    private void initView() {
        listView = (RefreshListView) findViewById(R.id.list_focus);
        listView.setAdapter(adapter);
        listView.setRefreshListener(this);
        listView.setPullRefreshEnable(true);
        // Load more stays off until onListLoaded gets a first page with users.
        listView.setPullLoadEnable(false);
    }

    private void loadFirstPage() {
        items.add(loadingItem);
        adapter.notifyDataSetChanged();


        page = 0;
        // Page argument 0 requests the first page.
        FocusLoadTask task = new FocusLoadTask(this, handler, 0);
        task.start();
    }

    @Override
    public void reloadList() {

        items.clear();
        userIds.clear();
        items.add(loadingItem);
        adapter.notifyDataSetChanged();

        page = 0;
        hasMore = true;
        listView.setNoMoreData(false);
        FocusLoadTask task = new FocusLoadTask(this, handler, 0);
        task.start();
    }

    @Override
    public void onRefresh() {
        // Unlike reloadList, a refresh keeps the current rows visible while page 0 loads.
        hasMore = true;
        listView.setNoMoreData(false);
        FocusLoadTask task = new FocusLoadTask(this, handler, 0);
        task.start();
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            FocusLoadTask task = new FocusLoadTask(this, handler, page + 1);
            task.start();
        }
    }

    public void close(View v) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.push_up_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry transition is set before the layout is inflated.
        ActivityTransition2 transditon2 = new ActivityTransition2(this);
        transditon2.overrideTransition(ActivityFocus.this,R.anim.push_up_in,R.anim.push_down_out);
        setContentView(R.layout.activity_focus);

        // initData must come first, because initView hands the adapter to the list and
        // loadFirstPage adds to items.
        initData();
        initView();
        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
}
