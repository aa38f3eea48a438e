/*
 * Feeds the joined fans-group list: fixed rows for an optional top bar, a header, fund information
 * and a divider, then one row per joined club or a single empty row. Club pages arrive through the
 * base RefreshAdapter's refresh and load-more callbacks, while setClubCard, setNotices and the
 * setters supply data for the fixed rows. Whether any club is joined decides if the base class's
 * count, view types, creation and binding are used, or this class's real-item methods are called
 * directly.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.fansgroup.bean.ClubCardData;
import com.bralefen.fansgroup.bean.ClubFundBean;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.bean.MyJoinedClubInfo;
import com.bralefen.fansgroup.bean.MyJoinedClubListData;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class JoinedFansGroupAdapter extends RecyclerListViewWrapper.RefreshAdapter {

    /**
     * View-type ids handed to JoinedFansGroupViewHolder.create to pick the holder for each row.
     */
    final static int TYPE_EMPTY = 0x1d1;

    final static int TYPE_MEMBER = 0x114;
    private final List<MyJoinedClubInfo> joinedClubs = new ArrayList<>();

    /**
     * True adds the top bar at position 0 and shifts every later row down by one; setTabMode
     * clears it for personal mode.
     */
    private boolean showRankHeader = true;


    private boolean showFooter = true;

    /**
     * Set only by replaceJoinedClubs; clearClubs leaves it as it is.
     */
    private boolean hasJoinedClubs = false;

    private ClubFundBean fundBean;

    private RecyclerView recyclerView;

    private String tabMode;
    private String topBarSubtitle;
    private String topBarTitle;

    /**
     * Personal mode drops the top bar row; any other value, including null, keeps it. It does not
     * notify, so the count changes at the next redraw.
     */
    public void setTabMode(String tabMode) {
        this.tabMode = tabMode;
        showRankHeader = !"personal".equals(this.tabMode);
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    final static int TYPE_TOP_BAR = 0x22e;
    final static int TYPE_HEADER = 0xdc;
    final static int TYPE_DIVIDER = 0x1bd;
    final static int TYPE_FUND_INFO = 0x12f;

    /**
     * Excludes positions 0 to 2 whatever showRankHeader is; the divider decoration calls it to
     * decide which rows get a line.
     */
    static boolean isMemberType(int position) {
        return position != 0
                && position != 1
                && position != 2;
    }

    @Override
    public int getRealItemCount() {
        // The divider row stands whether or not more pages follow (showFooter), as the view types
        // give it; counting it only with showFooter lost the first club of a last page.
        int footerSize = 1;
        if (!hasJoinedClubs) {
            footerSize += 1;
        }
        // Header, fund info and the footerSize rows plus the clubs, with one more for the top bar:
        // with the top bar and 3 clubs, 1+3+1+1+1 = 7, positions 0–3 fixed and 4–6 clubs; with no
        // clubs, 1+0+1+2+1 = 5, with position 4 the empty row.
        int count = 1 + joinedClubs.size() + 1 + footerSize + (showRankHeader ? 1 : 0);
        LivingLog.d("JoinedFansGroupAdapter", "mJoinedClubInfos.size() " + joinedClubs.size() + " totalItemCount " + count);
        return count;
    }

    @Override
    public int getRealItemViewType(int position) {
        // With the top bar, positions 0–3 are fixed rows and position 4 is the empty row when the
        // list is empty, else a club; without it, the same order starts at position 0.
        if (showRankHeader) {
            if (position == 0) {
                // top bar
                return TYPE_TOP_BAR;
            } else if (position == 1) {
                // header
                return TYPE_HEADER;
            } else if (position == 2) {
                // fund information
                return TYPE_FUND_INFO;
            } else if (position == 3) {
                // divider
                return TYPE_DIVIDER;
            } else if (position == 4) {
                // empty
                return joinedClubs == null || joinedClubs.isEmpty() ? TYPE_EMPTY : TYPE_MEMBER;
            }
            return TYPE_MEMBER;
        }
        if (position == 0) {
            // header
            return TYPE_HEADER;
        } else if (position == 1) {
            // fund information
            return TYPE_FUND_INFO;
        } else if (position == 2) {
            // divider
            return TYPE_DIVIDER;
        } else if (position == 3) {
            // empty
            return joinedClubs == null || joinedClubs.isEmpty() ? TYPE_EMPTY : TYPE_MEMBER;
        }
        return TYPE_MEMBER;
    }

    @Override
    protected FeedViewHolder onCreateRealViewHolder(ViewGroup parent, int viewType) {
        return JoinedFansGroupViewHolder.create(parent, viewType);
    }

    @Override
    protected void onRefreshData(Object o) {
        replaceJoinedClubs((MyJoinedClubListData) o);
    }

    /**
     * data.list must be non-null; an empty list sets hasJoinedClubs to false, which makes the
     * adapter use its own real-item methods. The server time is stored with
     * FansGroupServerTimestamp before the redraw.
     */
    protected void replaceJoinedClubs(MyJoinedClubListData data) {
        if (data.list.isEmpty()) {
            hasJoinedClubs = false;
        } else {
            hasJoinedClubs = true;
        }
        joinedClubs.clear();
        joinedClubs.addAll(data.list);
        FansGroupServerTimestamp.setServerTime(data.time);
        notifyDataSetChanged();
    }

    @Override
    protected void onLoadMoreData(Object o) {
        appendJoinedClubs((MyJoinedClubListData) o);
    }

    /**
     * Null or empty pages are ignored; a club already in the list, by equals, is skipped so
     * overlapping pages add no duplicate rows.
     */
    protected void appendJoinedClubs(MyJoinedClubListData data) {
        if (data == null || data.list == null || data.list.isEmpty()) {
            return;
        }
        for (MyJoinedClubInfo joinedClub : data.list) {
            if (!joinedClubs.contains(joinedClub)) {
                joinedClubs.add(joinedClub);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void onBindRealViewHolder(FeedViewHolder holder, int position) {
        final int type = getRealItemViewType(position);

        // Each fixed row casts the holder to its matching nested class, so onCreateRealViewHolder
        // must build that class for the type; TYPE_DIVIDER and TYPE_EMPTY bind nothing here.
        switch (type) {
            case TYPE_TOP_BAR:
                JoinedFansGroupViewHolder$JoinedFansGroupTopBarViewHolder topBarViewHolder =
                        (JoinedFansGroupViewHolder$JoinedFansGroupTopBarViewHolder) holder;
                topBarViewHolder.setTitle(tabMode);
                topBarViewHolder.setSubtitle(topBarTitle);
                topBarViewHolder.setTag(topBarSubtitle);
                topBarViewHolder.bindClubInfo(clubInfo);
                break;
            case TYPE_HEADER:
                JoinedFansGroupViewHolder$JoinedFansGroupHeaderViewHolder headerViewHolder =
                        (JoinedFansGroupViewHolder$JoinedFansGroupHeaderViewHolder) holder;
                headerViewHolder.bindRank(clubRank, clubInfo);
                headerViewHolder.bindTags(notices);
                headerViewHolder.setClickListeners(headerClickListener);
                break;
            case TYPE_FUND_INFO:
                JoinedFansGroupViewHolder$JoinedFansGroupFundInformationViewHolder fundInformationViewHolder =
                        (JoinedFansGroupViewHolder$JoinedFansGroupFundInformationViewHolder) holder;
                fundInformationViewHolder.bindClubInfo(clubInfo);
                fundInformationViewHolder.bindFundBean(fundBean);
                break;
            case TYPE_MEMBER:
                // Subtracts the fixed rows before the first club: with the top bar, position 4
                // maps to club 0; without it, position 3 does. Positions outside the list log an
                // error string and bind nothing.
                int memberPosition = position - (showRankHeader ? 1 : 0) - 1 - 1
                        - 1;
                if (memberPosition < 0 || memberPosition >= joinedClubs.size()) {
                    LogManagerLite.getInstance().e(StringUtils.getString(R.string.cus));
                    return;
                }
                ((JoinedFansGroupViewHolder) holder).bindJoinedClub(joinedClubs.get(memberPosition));
                break;
        }
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {
        // With clubs, binding, count, creation and view types go through the base class; without
        // clubs, the real-item methods are called directly.
        if (hasJoinedClubs) {
            super.onBindViewHolder(holder, position);
        } else {
            onBindRealViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        if (hasJoinedClubs) {
            return super.getItemCount();
        } else {
            return getRealItemCount();
        }
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (hasJoinedClubs) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            return onCreateRealViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (hasJoinedClubs) {
            return super.getItemViewType(position);
        } else {
            return getRealItemViewType(position);
        }
    }

    public JoinedFansGroupAdapter(RecyclerView recyclerView, AdapterLoadingView.Listener listener, Context context) {
        super(listener, context);
        this.recyclerView = recyclerView;
    }

    private ArrayList<String> notices;

    private ClubCardData.ClubRank clubRank;
    private ClubInfo clubInfo;
    private View.OnClickListener headerClickListener;

    public void clearClubs() {
        joinedClubs.clear();
        notifyDataSetChanged();
    }

    public void setClubCard(ClubCardData data) {
        if (data == null) {
            return;
        }
        // Null data is ignored. A club without anchor_info gets the logged-in user's info, and
        // only the first three positions are refreshed.
        clubRank = data.club_rank;
        clubInfo = data.club;
        fundBean = data.clubFundBean;
        if (clubInfo != null && clubInfo.anchor_info == null) {
            clubInfo.anchor_info =UserUtils.getUserInfo();
        }
        notifyItemRangeChanged(0, 3);
    }

    public void setNotices(List<String> notices) {
        // Null becomes an empty list, and the list is copied so later changes by the caller do not
        // reach the header.
        if (notices == null) {
            notices = new ArrayList<>();
        }
        this.notices = new ArrayList<>(notices);
        // Only the header row is refreshed: position 1 with the top bar, 0 without.
        if (showRankHeader) {
            notifyItemChanged(1);
        } else {
            notifyItemChanged(0);
        }
    }

    public void setHeaderClickListener(View.OnClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    public void setTopBarTitle(String topBarTitle) {
        this.topBarTitle = topBarTitle;
    }

    public void setTopBarSubtitle(String topBarSubtitle) {
        this.topBarSubtitle = topBarSubtitle;
    }
}
