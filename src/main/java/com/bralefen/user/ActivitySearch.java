/*
 * Searches users by keyword and shows the matches in a list whose rows can change a user's follow
 * state. doSearch swaps in a loading row, hides the keyboard and starts a SearchLoadTask with the
 * current keyword. SearchHandler reports back through the access bridge to onSearchResult, or to
 * onFollowResult and showEmptyState. Each result replaces the whole list, and items and userIds
 * are kept in step as in the paged follow list.
 */
package com.bralefen.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.bralefen.BaseFragmentActivity;
import com.bralefen.R;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.main.me.UserBean;
import com.bralefen.user.listener.ListActionListener;
import com.bralefen.user.task.SearchLoadTask;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearch extends BaseFragmentActivity implements View.OnClickListener, ListActionListener {

    private TextViewWithFont cancelButton = null;
    EditTextWithFont searchInput = null;

    private ListView resultList = null;

    private SearchAdapter adapter = null;

    /**
     * items and userIds are parallel lists: each user row's uid is in userIds, and placeholder
     * rows add none.
     */
    private List<FocusItem> items = null;
    private List<Integer> userIds = null;

    private FocusItem loadingItem = null;
    private FocusItem emptyItem = null;
    private FocusItem errorItem = null;

    private SearchHandler handler = null;

    boolean destroyed = false;
    /**
     * doSearch reads this keyword field, which is package-visible.
     */
    String keyword = "";

    private void onSearchResult(Message msg) {
        List<UserBean> list = (ArrayList<UserBean>)msg.obj;
        if (list == null || list.size() == 0) {
            // Because the first test uses ||, any single-row list is replaced, as is any list
            // holding a placeholder; an empty list stays empty.
            if (items.size() == 1 || items.contains(loadingItem) || items.contains(errorItem) || items.contains(emptyItem)) {
                items.clear();
                userIds.clear();
                items.add(emptyItem);
                adapter.notifyDataSetChanged();
            }
            return;
        }

        // Results are never appended; every non-empty result replaces all rows and uids.
        List<FocusItem> tmp = new ArrayList<FocusItem>();
        List<Integer> ids = new ArrayList<Integer>();

        for (int i = 0; i < list.size(); i++) {
            UserBean user = list.get(i);

            FocusItem item = new FocusItem(3);
            item.user = user;
            ids.add(user.getUid());
            tmp.add(item);
        }

        items.clear();
        userIds.clear();

        items.addAll(tmp);
        userIds.addAll(ids);

        adapter.notifyDataSetChanged();

    }

    final void onFollowResult(Message msg, boolean follow) {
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

            // Only the first row with that uid is updated, in place.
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
     * Static bridge that lets SearchHandler call the private onSearchResult.
     */
    static void access$2500(ActivitySearch search, Message msg) {
        search.onSearchResult(msg);
    }

    private void initData() {

        // The handler must exist before the adapter, because the adapter is built with it.
        handler = new SearchHandler(this);

        items = new ArrayList<FocusItem>();
        userIds = new ArrayList<Integer>();

        adapter = new SearchAdapter(this, handler, items);
        adapter.setListActionListener(this);

        loadingItem = new FocusItem(0);
        emptyItem = new FocusItem(1);
        errorItem = new FocusItem(2);
    }

    private void initView() {

        cancelButton = (TextViewWithFont) findViewById(R.id.tv_cancel);
        searchInput = (EditTextWithFont) findViewById(R.id.edit_content);
        resultList = (ListView) findViewById(R.id.list_search);

        resultList.setAdapter(adapter);

        cancelButton.setOnClickListener(this);

        // Editor actions on the search field go to a SearchEditorActionListener that holds this
        // activity.
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    final void doSearch() {

        // Old rows are cleared and the loading row is shown before the task starts, so a late
        // result always lands on a loading state.
        userIds.clear();
        items.clear();
        items.add(loadingItem);
        adapter.notifyDataSetChanged();

        onSearchStart();

        SearchLoadTask task = new SearchLoadTask(this, handler, keyword);
        task.start();
    }

    /** A search starts: the keyboard goes away. */
    public void onSearchStart() {
        InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /** The keyword of the current search. */
    public String getKeyword() {
        return keyword;
    }

    /**
     * Opens the live room {@code liveId} of anchor {@code uid} from a search result; {@code source}
     * and {@code from} tell where the user came from.
     */
    public static void jumpToLive(String source, Context context, String uid, String liveId, String from) {
        // The from value is passed twice, and null is passed as the last argument.
        ActivityJumpCenter.jumpToWatchLive(source, from, context, uid, liveId, from, null);
    }

    final void showEmptyState() {
        // Replaces a lone loading or empty row with the error row; real rows and an existing error
        // row stay.
        if (items.size() == 1 && (items.contains(loadingItem) || items.contains(emptyItem))) {
            items.clear();
            userIds.clear();
            items.add(errorItem);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void reloadList() {
        // A retry repeats the search with the current keyword.
        doSearch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

}
