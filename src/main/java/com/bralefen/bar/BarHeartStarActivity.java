/*
 * Shows the people who sent the user hearts as a horizontal list that snaps to one card at a time,
 * with a filter and a gift panel for sending a heart back. Both refresh and loadMore go through
 * requestList. It tags each request with a sequence number and the filter in force, and drops
 * replies that no longer match. The shared loading flag blocks page requests while one is pending,
 * but refresh clears it first. When a card settles, the scroll listener selects it, updates the
 * sender panel through updateSenderInfo, and may fetch the next page. A static flag reports
 * whether an instance sits between onCreate and onDestroy.
 */
package com.bralefen.bar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.bar.bean.heartstar.BarHeartList;
import com.bralefen.bar.bean.heartstar.BarHeartSenderItem;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.widget.gift.BarGiftGroup;
import com.bralefen.bar.widget.gift.BarGiftPannel;
import com.bralefen.bar.widget.gift.BarGiftSender;
import com.bralefen.bar.widget.heartstar.BarHeartItemDecoration;
import com.bralefen.bar.widget.heartstar.BarHeartListFilterPopup;
import com.bralefen.bar.widget.heartstar.BarHeartStarAdapter;
import com.bralefen.bar.widget.helper.BarBitmapHelper;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.view.GiftMultiplyView;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.wallet.MyWalletCache;
import com.lidroid.xutils.BaseBean;

import java.util.List;

import org.json.JSONObject;

public class BarHeartStarActivity extends FragmentActivity implements WeakHandler.IHandler {
    private static final String TAG = "bar-heartlist";
    /**
     * Passed to startActivityForResult in start, so the caller can match this screen's result by
     * this code.
     */
    public static final int REQUEST_CODE = 10001;
    private RecyclerView recyclerView;
    private BarHeartStarAdapter adapter;
    private LinearLayoutManager layoutManager;
    private BarHeartItemDecoration itemDecoration;

    private GiftMultiplyView multiplyView;

    /**
     * Posted after each repeat and handled in handleMessage to clear and hide the multiplier.
     */
    private static final int MSG_HIDE_COUNT = 1001;
    private static final int HIDE_COUNT_DELAY_MS = 2000;
    /**
     * Delivers delayed messages back to handleMessage on this activity.
     */
    private WeakHandler handler = new WeakHandler(this);

    private TextView tipsView;
    private TextView countView;
    private TextView timeView;
    private TextView listCountView;
    private View statusLayout;
    private ImageView statusIcon;
    private TextView statusText;

    private ViewLoading loadingView;
    private View errorView;

    private View emptyView;
    private View emptyReturnView;

    private TextView filterView;
    private BarHeartListFilterPopup filterPopup;

    private BarGiftGroup giftGroup;

    /**
     * Stays 30 until the first refresh that returns senders replaces it with check_number; it
     * feeds the "n/total" label and stops paging in loadMore.
     */
    private int totalCount = 30;
    /**
     * Number of sender items received since the last refresh; a refresh resets it to 0.
     */
    private int loadedCount;
    /**
     * Paging cursor returned by the server; "0" asks for the first page.
     */
    private String offset = "0";
    private boolean hasMore = false;
    /**
     * 0 lists every sender and 1 lists only unread ones, as mapped from isUnread in the filter
     * popup.
     */
    private int filterType = 0;

    /**
     * True while a request from requestList is pending; loadMore and requestList both return early
     * while it is set.
     */
    private boolean loading = false;
    /**
     * Incremented for each request; a reply whose captured seq no longer equals this value is
     * stale.
     */
    private int requestSeq;
    /**
     * Static, so it is shared by every instance and read without an instance through isActive.
     */
    private static boolean active;

    /**
     * Launches the screen for a result, so the caller is told when it closes.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, BarHeartStarActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barheart);
        initViews();
        // Set after initViews, which has already started the first refresh.
        active = true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Wires every view and listener, then calls refresh last, because requestList uses adapter,
     * itemDecoration and listCountView, which must exist by then.
     */
    private void initViews() {
        ViewGroup root = (ViewGroup) findViewById(R.id.root_barheart);
        String bgUrl = BarResManager.getInstance().getResPath("bar_voicerecord_bg");
        // The background bitmap loads asynchronously and is applied to the background ImageView
        // under root once it arrives.
        BarBitmapHelper.getInstance().loadBitmap(bgUrl, new BarBitmapHelper.BarLoadBitmapTaskCallBack(root, bgUrl) {
            @Override
            public void onBitmapLoaded(String url, Bitmap resource) {
                ((ImageView)root.findViewById(R.id.bar_heart_bg)).setImageBitmap(resource);
            }
        });

        TopBarView topBarView = (TopBarView) findViewById(R.id.bar_heart_topbar);
        topBarView.setBackgroundColor(Color.TRANSPARENT);
        topBarView.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_back_white, 0, 0, 0);
        topBarView.titleView.setText(R.string.bar_heart_list_title);
        topBarView.titleView.setTextColor(Color.WHITE);

        filterView = topBarView.rightButton;
        filterView.setText(R.string.bar_heart_list_filter);
        filterView.setTextColor(Color.WHITE);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_LaunchHeartToMePage_FiltrateClick");
            }
        });

        multiplyView = (GiftMultiplyView) findViewById(R.id.bar_heart_multi_view);
        multiplyView.setTypeface(GlobalFunctionsLite.getTypeface());

        // Centers a 292dp card: on a 1080px-wide screen at density 3, 292dp is 876px, so margin is
        // 204 and containerMarginLR is 102; the labels add 8dp (24px), giving 126px.
        int margin = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(292);
        int containerMarginLR = margin / 2;
        int marginText = DisplayUtils.dip2px(8);

        tipsView = (TextView) findViewById(R.id.bar_heart_tips);
        countView = (TextView) findViewById(R.id.bar_heart_count);

        timeView = (TextView) findViewById(R.id.bar_heart_list_time);
        listCountView = (TextView) findViewById(R.id.bar_heart_list_count);

        RelativeLayout.LayoutParams timeLP = (RelativeLayout.LayoutParams)timeView.getLayoutParams();
        timeLP.leftMargin = containerMarginLR + marginText;
        timeView.setLayoutParams(timeLP);

        RelativeLayout.LayoutParams countLP = (RelativeLayout.LayoutParams)listCountView.getLayoutParams();
        countLP.rightMargin = containerMarginLR + marginText;
        listCountView.setLayoutParams(countLP);

        loadingView = (ViewLoading) findViewById(R.id.bar_heart_list_loading);
        errorView = findViewById(R.id.bar_heart_list_error);

        emptyView = findViewById(R.id.bar_heart_list_empty);
        emptyReturnView = findViewById(R.id.bar_heart_list_empty_return);
        emptyReturnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        giftGroup = new BarGiftGroup(root);
        giftGroup.setHeartRepeatListener(new BarGiftPannel.HeartSendRepeatListener() {
            @Override
            public void onRepeat(int count) {
                // Cancelling the pending hide first keeps the multiplier on screen until 2000 ms
                // after the last repeat, not the first.
                handler.removeMessages(MSG_HIDE_COUNT);
                multiplyView.setVisibility(View.VISIBLE);
                multiplyView.setText("" + count);
                handler.sendEmptyMessageDelayed(MSG_HIDE_COUNT, HIDE_COUNT_DELAY_MS);
            }
        });
        giftGroup.setHeartStarListener(new BarGiftSender.BarHeartStarListener() {
            @Override
            public void onHeartSent(String suid) {
                // A heart with no receiver id changes nothing.
                if (TextUtils.isEmpty(suid)) {
                    return;
                }
                BarHeartSenderItem item = adapter.getSelectedSender();
                // The status row flips to "hearted" only when the heart went to the card on screen
                // and that sender was not hearted yet; the adapter still marks every item with
                // that suid.
                if (item != null && TextUtils.equals(suid, item.sender_suid) && !item.isHearted()) {
                    //点赞成功
                    statusIcon.setSelected(true);
                    statusText.setText(R.string.bar_heart_list_yihuzan);
                }
                adapter.setHeartedBySuid(suid);
            }
        });

        statusLayout = findViewById(R.id.bar_heart_list_status_layout);
        statusIcon = (ImageView) findViewById(R.id.bar_heart_list_status_iv);

        // StateListDrawable uses the first state set that matches. The selected state must be
        // added before the empty set, which matches every state, or the selected icon would never
        // show.
        Bitmap selectedBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("ic_bar_huzan"));
        Bitmap unselectedBitmap = BitmapUtilsLite.loadBitmapFromPath(BarResManager.getInstance().getResPath("ic_bar_huizan"));
        BitmapDrawable selectedDrawable = new BitmapDrawable(getResources(), selectedBitmap);
        BitmapDrawable unselectedDrawable = new BitmapDrawable(getResources(), unselectedBitmap);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        stateListDrawable.addState(new int[]{}, unselectedDrawable);
        statusIcon.setImageDrawable(stateListDrawable);

        statusText = (TextView) findViewById(R.id.bar_heart_list_status_tv);

        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftGroup != null) {
                    giftGroup.setPannelVisible(true);
                }
                // The event reports whether the current sender was already hearted when the panel
                // was opened.
                boolean isHearted = statusIcon != null && statusIcon.isSelected();
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_LaunchHeartToMePage_LikeBtnClick",
                        "status", isHearted ? "1" : "0");
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.bar_heart_recyclerview);
        // A horizontal layout combined with the PagerSnapHelper below settles one card at a time.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BarHeartStarAdapter(this, new BarHeartStarAdapter.RetryLoadMoreListener() {
            @Override
            public void onRetryLoadMore() {
                loadMore();
            }
        });
        recyclerView.setAdapter(adapter);

        itemDecoration = new BarHeartItemDecoration(containerMarginLR);
        recyclerView.addItemDecoration(itemDecoration);

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (layoutManager == null) {
                        return;
                    }
                    // Returns -1 when no item is fully visible; that case leaves the selection
                    // unchanged.
                    int selectedPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (selectedPosition < 0) {
                        return;
                    }
                    adapter.setSelectedPosition(selectedPosition);
                    updateSenderInfo();
                    // The position is 0-based and the label is 1-based: position 4 of 30 shows
                    // "5/30".
                    listCountView.setText((selectedPosition + 1) + "/" + totalCount);

                    // Prefetches once the user reaches the last three loaded cards: with 20
                    // loaded, positions 17, 18 and 19 (and the footer at 20) trigger loadMore.
                    if (hasMore && selectedPosition >= loadedCount - 3) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.releaseVoicePlayer();
        }
        if (filterPopup != null) {
            filterPopup.dismiss();
        }
        if (giftGroup != null) {
            giftGroup.release();
        }
        active = false;
    }

    private void showFilter() {
        ensureFilterPopup();
        if (filterView != null) {
            filterPopup.show(filterView);
        }
    }

    /**
     * Creates the popup lazily on the first filter tap and reuses it afterwards.
     */
    private void ensureFilterPopup() {
        if (filterPopup == null) {
            filterPopup = new BarHeartListFilterPopup(this);
            filterPopup.setFilterListener(new BarHeartListFilterPopup.HeartListFilterListener() {
                @Override
                public void onFilterChanged(boolean isUnread) {
                    // A request for the old filter may still be in flight. Clearing loading lets
                    // the new refresh go out, and the old reply is dropped as stale.
                    if (filterType != (isUnread ? 1 : 0)) {
                        loading = false;//切换筛选后允许重新请求
                    }
                    // isUnread true selects 1 and false selects 0, the values requestList passes
                    // to the server.
                    filterType = isUnread ? 1 : 0;
                    refresh();
                }
            });
        }
    }

    /**
     * Syncs the time label, heart status row, gift receiver and unread count with the card the
     * adapter has selected. Its ordering depends on the caller selecting a card first, which the
     * scroll listener does before calling it.
     */
    private void updateSenderInfo() {
        BarHeartSenderItem sender = adapter.getSelectedSender();
        boolean show = false;
        if (sender != null) {
            boolean hasTime = false;
            boolean isHearted = false;
            // A sender without heart_info counts as having no time and not hearted, so the "heart
            // back" text with the sender's gender is shown.
            if (sender.heart_info != null) {
                hasTime = sender.heart_info.heart_time > 0;
                isHearted = sender.heart_info.is_hearted;
                if (hasTime) {
                    timeView.setText(StringUtilsLite.getString(R.string.bar_heart_list_zantime,
                            TimeUtils.formatShowTime(sender.heart_info.heart_time)));
                }
            }

            statusLayout.setVisibility(View.VISIBLE);
            if (isHearted) {
                statusIcon.setSelected(true);
                statusText.setText(R.string.bar_heart_list_yihuzan);
            } else {
                statusIcon.setSelected(false);
                String gender = sender.getGender();
                statusText.setText(StringUtilsLite.getString(R.string.bar_heart_list_huizan, gender));
            }

            // Only the unfiltered list asks for the sender's info. It stores the returned
            // uncheck_num in BarStateManager on every settle, and a reply without that key changes
            // nothing.
            if (filterType == 0) {
                BarNetManager.getSuidInfo(sender.sender_suid, new ModelRequestListener<BaseBean>() {
                    @Override
                    public void onAsyncResponse(BaseBean response) {

                    }

                    @Override
                    public void onResponse(BaseBean response) {
                        if (response != null) {
                            try {
                                // The reply's data string is parsed as JSON; a parse error is
                                // printed and otherwise ignored.
                                JSONObject jsonObject = new JSONObject(response.data);
                                if (jsonObject != null && jsonObject.has("uncheck_num")) {
                                    int count = jsonObject.optInt("uncheck_num");
                                    BarStateManager.getInstance().setUncheckNum(count);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errorNo, String msg, BaseBean response) {

                    }
                });
            }

            // The time label is shown only when heart_time is positive.
            show = hasTime;

            if (giftGroup != null) {
                // Points the gift panel at the selected sender, so a heart sent from it goes to
                // that card.
                giftGroup.setReceiverData(sender.sender_suid, null, sender.getGender(), "1");
            }
        } else {
            // With no selected sender, the status row is hidden here and the time label below,
            // since show stays false.
            statusLayout.setVisibility(View.GONE);
        }

        timeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts over from the first page with the current filter, showing the loading state until the
     * reply arrives.
     */
    private void refresh() {
        showLoading();
        offset = "0";
        // A pending request is superseded by this one; its reply is dropped as stale.
        loading = false;
        requestList(offset, filterType, true);
    }

    private void loadMore() {
        // A page or refresh is already pending, so this call is dropped; the scroll listener calls
        // again on the next settle.
        if (loading) {
            return;
        }

        // Once every counted sender is loaded, nothing is requested and the adapter is told there
        // is no more: with totalCount 25 and loadedCount 25, appendSenders(null, false) runs.
        if (loadedCount == totalCount) {
            adapter.appendSenders(null, false);
            return;
        }

        // Puts the trailing list item into its loading state until the reply arrives.
        adapter.setMoreItemLoading(true);
        requestList(offset, filterType, false);
    }

    /**
     * Sends one page request unless one is pending. The listener is bound to the request's refresh
     * flag and filter, and compares them with the live fields when the reply comes.
     */
    private void requestList(final String offset, final int filterType, final boolean isRefresh) {
        if (loading) {
            return;
        }

        loading = true;
        // Captured by the listener; any later request increments requestSeq and makes this reply
        // stale.
        final int seq = ++requestSeq;

        if (isRefresh) {
            // On a refresh the position label is hidden and voice playback stops, since the old
            // list is being replaced.
            listCountView.setVisibility(View.GONE);
            adapter.stopVoicePlayback();
        }

        BarNetManager.getHeartList(offset, filterType, new ModelRequestListener<BarHeartList>() {
            // Both fields are set by bind before the listener is handed to getHeartList, so
            // requestFilter holds the real filter, not -1, by the time any reply arrives.
            private boolean refresh;
            private int requestFilter = -1;

            @Override
            public void onAsyncResponse(BarHeartList response) {

            }

            @Override
            public void onResponse(BarHeartList response) {
                // A reply superseded by a newer request, or for a filter that is no longer
                // selected, is ignored. It also leaves loading alone, because that flag now
                // belongs to the newer request.
                if (seq != requestSeq || requestFilter != BarHeartStarActivity.this.filterType) {
                    return;
                }

                if (refresh) {
                    // Reset before the body is checked, so a refresh whose reply carries no list
                    // leaves loadedCount at 0.
                    loadedCount = 0;
                }

                if (response != null && response.sender_list != null) {
                    List<BarHeartSenderItem> sendList = response.sender_list;
                    int responseCount = sendList.size();
                    if (refresh) {
                        totalCount = response.check_number;
                        // The empty state is shown if the page has no senders or the server counts
                        // none.
                        if (responseCount == 0 || totalCount == 0) {
                            showEmpty();
                        } else {
                            showContent();
                            loadedCount = responseCount;
                            hasMore = response.more;
                            BarHeartStarActivity.this.offset = response.offset;

                            // When more pages exist, one extra slot is counted for the trailing
                            // item: 20 loaded with more gives 21, and 20 with no more gives 20.
                            int count = hasMore ? loadedCount + 1 : loadedCount;
                            itemDecoration.setItemCount(count);

                            adapter.setSenders(sendList, hasMore);
                            // A refresh always lands on the first card, so the label starts at
                            // "1/total".
                            listCountView.setText("1" + "/" + totalCount);
                            countView.setText(StringUtilsLite.getString(R.string.bar_heart_list_total, response.heart_number));
                            updateSenderInfo();
                            // Scrolling to 0 matches the label just set and the sender shown by
                            // updateSenderInfo.
                            layoutManager.scrollToPosition(0);
                        }
                    } else {
                        hasMore = response.more;
                        // A page adds to the running count and replaces the cursor with the
                        // server's new offset.
                        loadedCount += responseCount;
                        BarHeartStarActivity.this.offset = response.offset;

                        int count = hasMore ? loadedCount + 1 : loadedCount;
                        itemDecoration.setItemCount(count);

                        adapter.appendSenders(sendList, hasMore);
                        adapter.setMoreItemLoading(false);

                        updateSenderInfo();
                    }
                } else {
                    // A reply with no list shows the error screen on a refresh, or ends paging on
                    // a page load.
                    if (refresh) {
                        showError();
                    } else {
                        adapter.setMoreEnd();
                    }
                }

                // Cleared only after the reply is applied, so a settle during this handler cannot
                // start a second page.
                loading = false;
            }

            @Override
            public void onFailure(HttpError error, int errorNo, String msg, BarHeartList response) {
                if (seq != requestSeq || requestFilter != BarHeartStarActivity.this.filterType) {
                    return;
                }

                // Cleared before the UI changes, so tapping the error view or retrying from the
                // adapter can send again.
                loading = false;

                if (refresh) {
                    showError();
                } else {
                    adapter.setMoreEnd();
                }

                // The server's message is toasted only when it is non-empty.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), msg);
                }
            }

            // Stores the request's refresh flag and filter on the listener and returns it, so both
            // can be set inline where the listener is created.
            public ModelRequestListener<BarHeartList> bind(boolean refresh, int filter) {
                this.refresh = refresh;
                requestFilter = filter;
                return this;
            }
        }.bind(isRefresh, filterType));
    }

    /**
     * Empty state: only the empty message and its return button stay visible.
     */
    private void showEmpty() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        listCountView.setVisibility(View.GONE);

        emptyView.setVisibility(View.VISIBLE);
        emptyReturnView.setVisibility(View.VISIBLE);
    }

    /**
     * Error state: only the error view stays visible; tapping it calls refresh.
     */
    private void showError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);
        listCountView.setVisibility(View.GONE);

        emptyView.setVisibility(View.GONE);
        emptyReturnView.setVisibility(View.GONE);
    }

    /**
     * Content state: all list views are shown; updateSenderInfo then hides the time label or
     * status row when the selected sender has none.
     */
    private void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        tipsView.setVisibility(View.VISIBLE);
        countView.setVisibility(View.VISIBLE);
        timeView.setVisibility(View.VISIBLE);
        listCountView.setVisibility(View.VISIBLE);

        emptyView.setVisibility(View.GONE);
        emptyReturnView.setVisibility(View.GONE);
    }

    /**
     * Loading state: leaves listCountView unchanged, and requestList hides it on a refresh.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        tipsView.setVisibility(View.GONE);
        countView.setVisibility(View.GONE);
        timeView.setVisibility(View.GONE);

        emptyView.setVisibility(View.GONE);
        emptyReturnView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open gift panel and leaves the screen only on the next press.
        if (giftGroup != null && giftGroup.isPannelShown()) {
            giftGroup.setPannelVisible(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HIDE_COUNT:
                if (multiplyView != null) {
                    multiplyView.setText("");
                    multiplyView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the wallet cache each time the screen becomes visible, but only when
        // HttpConstant.enabled is set.
        if (HttpConstant.enabled) {
            MyWalletCache.getInstance().refresh();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            // Stops the voice clip the adapter is playing when the screen is no longer visible.
            adapter.stopPlayingHolderVoice();
        }
    }

    /**
     * True from onCreate until onDestroy of the most recent instance; the flag is static, so a
     * second instance's onDestroy clears it for all.
     */
    public static boolean isActive() {
        return active;
    }
}
