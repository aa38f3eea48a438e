/*
 * Full-width dialog that pages through a ranking for one feed, loaded from the server. show resets
 * the paging state, cancels any pending request and calls loadRank. loadRank posts the offset,
 * viewer id, feed owner id, feed id and page size. Its callback appends entries whose uid has not
 * been seen, hands the whole list to the adapter and takes the next offset from the server. The
 * first page also fills the header from the feed bean and posts its rank on the event bus. Tapping
 * the root layout dismisses the dialog and clears the same state, and the list footer loads
 * further pages while hasMore is true.
 */
package com.bralefen.sunshine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.network.utils.EncryptBean;
import com.bralefen.sunshine.bean.SunMomentRankEventBean;
import com.bralefen.sunshine.bean.SunShineMomentDataBean;
import com.bralefen.sunshine.bean.SunShineMomentFeedsBean;
import com.bralefen.sunshine.bean.SunShineMomentItemRankBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.HostLevelView;
import com.bralefen.views.listview.RefreshAbsListView;
import com.bralefen.views.listview.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SunShineMomentListDialog extends Dialog implements View.OnClickListener {
    private Context context = null;
    private RelativeLayout rootLayout;
    private View errorView;
    private View emptyView;
    private View loadingView;
    private RefreshListView listView;
    /**
     * Set when a request starts and cleared in both callbacks. While it is true, loadRank returns
     * before building a new request.
     */
    private boolean loading = false;
    public SunShineMomentRankListAdapter adapter;
    /**
     * Paging cursor sent to the server; 0 marks the first page. It is replaced by result.offset
     * after each successful response rather than counted up locally.
     */
    private int offset = 0;
    /**
     * Sent as "total" and also used to work out the number shown in the footer once no more data
     * remains.
     */
    private int pageSize = 50;
    /**
     * Copied from result.more; footerRefresh only requests another page while it is true.
     */
    private boolean hasMore = false;
    private View footerView;
    private TextView footerText;

    /**
     * Handle of the latest request, so show and the dismiss tap can cancel it.
     */
    private HttpTask httpTask;

    private String uid, feedId;

    /**
     * Every page received so far, in arrival order. The adapter copies it, so changes reach the
     * screen only through replaceData.
     */
    private ArrayList<SunShineMomentItemRankBean> rankList = new ArrayList();
    /**
     * Uids already in rankList, so an entry that appears again on a later page is dropped.
     */
    private Set<String> uidSet = new HashSet<>();
    private TextView rankText;
    private GoldBorderRoundedView avatarView;
    private TextView nicknameText;
    private HostLevelView levelView;
    private TextView watchText;
    private TextView scoreText;
    private TextView gapText;

    /**
     * The feed's own ranking from the latest response; the header reads it only after the first
     * page.
     */
    private SunShineMomentFeedsBean feed;

    public SunShineMomentListDialog(Context context, String uid, String feedId) {
        super(context, R.style.gb);
        this.context = context;
        this.uid = uid;
        this.feedId = feedId;
        setContentView(R.layout.a85);
        rootLayout = (RelativeLayout) findViewById(R.id.bak);
        errorView = findViewById(R.id.bkh);
        emptyView = findViewById(R.id.ab2);
        listView = (RefreshListView) findViewById(R.id.bfn);
        loadingView = findViewById(R.id.btz);
        rankText = (TextView) findViewById(R.id.cbd);
        avatarView = (GoldBorderRoundedView) findViewById(R.id.ast);
        nicknameText = (TextView) findViewById(R.id.bv1);
        levelView = (HostLevelView) findViewById(R.id.au4);
        scoreText = (TextView) findViewById(R.id.cvo);
        gapText = (TextView) findViewById(R.id.b8j);
        watchText = (TextView) findViewById(R.id.dvj);
        findViewById(R.id.cdu).setOnClickListener(this);
        adapter = new SunShineMomentRankListAdapter(this.context, rankList);
        listView.setAdapter(adapter);
        // Pull-to-refresh at the top is off, so headerRefresh is left empty.
        listView.setPullRefreshEnable(false);
        listView.setRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {
            }

            @Override
            public void footerRefresh() {
                // With no further pages the footer spinner is just stopped, so no request is made.
                if (hasMore) {
                    loadRank();
                } else {
                    listView.stopLoadMore();
                }
            }
        });
        // Inflated once and added to or removed from the list as the end-of-data state changes.
        footerView = LayoutInflater.from(context).inflate(R.layout.abc, null);
        footerText = (TextView) footerView.findViewById(R.id.d9p);
        rootLayout.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Widens the dialog to the full screen width in pixels.
        wl.width = getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(wl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismisses the dialog and clears the paging state and header in the same order as
            // show, but makes no new request.
            case R.id.bak:
                this.dismiss();
                hasMore = false;
                if (httpTask != null) {
                    httpTask.cancel();
                }
                rankList.clear();
                uidSet.clear();
                listView.removeFooterView(footerView);
                listView.stopLoadMore();
                listView.setPullLoadEnable(true);
                listView.setNoMoreData(false);
                if (adapter != null) adapter.notifyDataSetChanged();
                offset = 0;
                resetHeader();
                break;
            case R.id.cdu:
                loadRank();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        hasMore = false;
        if (httpTask != null) {
            httpTask.cancel();
        }
        rankList.clear();
        uidSet.clear();
        listView.removeFooterView(footerView);
        listView.stopLoadMore();
        listView.setPullLoadEnable(true);
        listView.setNoMoreData(false);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        offset = 0;
        resetHeader();
        loadRank();
    }


    /**
     * isValue picks between format strings c5e and c5f. Both receive the value formatted by
     * NumberUtils.formatCount.
     */
    private String formatGap(boolean isValue, long value) {
        if (isValue) {
            return StringUtils.getString(R.string.c5e, NumberUtils.formatCount(value));
        } else {
            return StringUtils.getString(R.string.c5f, NumberUtils.formatCount(value));
        }
    }

    /**
     * Fills the header from feed. When pos is greater than 0 the number is shown: pos 1 gets the
     * fixed string c58, and pos 2 or more gets the gap through formatGap(true). When pos is 0 or
     * less, bdw is shown with formatGap(false). After that, a SunMomentRankEventBean carrying pos
     * and the feed owner's uid is posted.
     */
    private void bindFeedHeader() {
        loadingView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        // The two visibility changes above still happen when feed is null; in that case nothing
        // else runs and no event is posted.
        if (feed == null) return;
        if (feed.pos > 0) {
            rankText.setText(String.valueOf(feed.pos));
            if (feed.pos == 1) {
                gapText.setText(StringUtils.getString(R.string.c58));
            } else {
                gapText.setText(formatGap(true, feed.gap_score));
            }

        } else {
            rankText.setText(StringUtils.getString(R.string.bdw));
            gapText.setText(formatGap(false, feed.gap_score));
        }
        scoreText.setText(StringUtils.getString(R.string.c5d, NumberUtils.formatCount(feed.score)));

        // User fields are only set when the feed has a user; otherwise they keep whatever
        // resetHeader left.
        if (feed.user != null) {
            avatarView.setData(feed.user, null, 0, 0);
            nicknameText.setText(feed.user.nickname);
            levelView.setLevel(feed.user.charmlevel);
            watchText.setText(StringUtils.getString(R.string.c59, feed.watches));
        }
        SunMomentRankEventBean bean = new SunMomentRankEventBean();
        bean.rank = feed.pos;
        bean.uid = uid;
        EventBusManager.getInstance().getEventBus().post(bean);

    }

    /**
     * Used when the first page fails: shows emptyView and hides errorView and the list.
     */
    private void showErrorState() {
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Shows the list and hides emptyView and errorView; loadingView is not changed here.
     */
    private void showListState() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Used before the first page: shows errorView and hides emptyView, the list and loadingView.
     * bindFeedHeader later makes loadingView visible again.
     */
    private void showLoadingState() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Clears the rank, level, watch, score and gap fields; the avatar and nickname keep their
     * earlier values.
     */
    private void resetHeader() {
        rankText.setText(StringUtils.getString(R.string.bdw));
        levelView.setLevel(0);
        watchText.setText(null);
        scoreText.setText(null);
        gapText.setText(null);
    }

    private void loadRank() {
        // This view switch happens before the loading check, so a first-page call made while a
        // request is in flight still changes the visible views.
        if (offset == 0) {
            showLoadingState();
        }
        if (loading) {
            return;
        }
        loading = true;
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Drops the response once the activity is finishing; the cast requires context to
                // be an Activity.
                if (context == null || ((Activity) context).isFinishing()) return;
                loading = false;
                SunShineMomentDataBean result = new EncryptBean<SunShineMomentDataBean>().parseString(response, SunShineMomentDataBean.class);
                // A response that cannot be parsed ends here with loading already cleared, so the
                // views stay as they were.
                if (result == null) {
                    return;
                }
                List<SunShineMomentItemRankBean> newList = new ArrayList<>();
                feed = result.feeds;
                hasMore = result.more;
                // The loop condition also covers a null rank list, which adds nothing.
                for (int i = 0; result.rank != null && i < result.rank.size(); i++) {
                    SunShineMomentItemRankBean rankBean = result.rank.get(i);
                    if (!uidSet.contains(rankBean.uid)) {
                        uidSet.add(rankBean.uid);
                        newList.add(rankBean);
                    }
                }
                rankList.addAll(newList);
                // The whole accumulated list is copied into the adapter each time, not just the
                // new page.
                adapter.replaceData(rankList);
                listView.stopLoadMore();
                if (!hasMore) {
                    listView.setNoMoreData(true);
                    listView.setPullLoadEnable(false);
                    // The count uses all entries received so far, not just this page. For example,
                    // an empty list shows c5h. With pageSize 50 and 12 entries, delta is 50 - 12 =
                    // 38 and the footer is added; with 50 or more entries, delta is not positive
                    // and no footer is added.
                    int size = rankList.size();
                    if (size == 0) {
                        footerText.setText(StringUtils.getString(R.string.c5h));
                        listView.addFooterView(footerView);
                    } else {
                        int delta = pageSize - size;
                        footerText.setText(StringUtils.getString(R.string.c5i, delta));
                        if (delta > 0) {
                            listView.addFooterView(footerView);
                        }
                    }

                }
                // offset still holds the value this request sent, so the header is only bound for
                // the first page.
                if (offset == 0) {
                    bindFeedHeader();
                }
                showListState();
                // Updated last so that the first-page check above sees the offset of this request.
                offset = result.offset;
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject errorData) {
                if (context == null || ((Activity) context).isFinishing()) return;
                loading = false;
                listView.stopLoadMore();

                // A failed first page shows the empty state; a failed later page keeps the entries
                // already loaded.
                if (offset == 0) {
                    showErrorState();
                } else {
                    showListState();
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", "android_new");
        String url = HttpUtils.buildUrl(HttpConstant.Sun.a, params);
        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, listener);
        request.addSecurityPostParameter("offset", offset);

        // The viewer's id, or 0 if it does not parse; "uid" is only sent when it is non-zero. This
        // local shadows the field, so the feed owner is read through this.uid below.
        int uid = NumberUtils.parseIntOr(UserUtilsLite.getUserId(), 0);
        if (uid != 0) {
            request.addSecurityPostParameter("uid", uid);
        }
        request.addSecurityPostParameter("feed_uid", NumberUtils.parseIntOr(this.uid, 0));
        request.addSecurityPostParameter("feedid", feedId);
        request.addSecurityPostParameter("total", pageSize);
        // Kept so a later show or dismiss tap can cancel the request.
        httpTask = HttpClient.executeAsync(request);
    }

}
