/*
 * Backs a paged fan score ranking inside RecyclerListViewWrapper. rankItems holds a placeholder
 * entry at index 0, drawn as a tips header, followed by the ranked entries, so an entry's index is
 * its rank. refreshData rebuilds the list from a first page. appendData merges later pages after
 * dropping repeated uids and stops at the server's maximum. updateLoadingView then shows a limit
 * message in the footer.
 */
package com.bralefen.fansgroup.fanslistnew.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.fanslistnew.FansRankViewHolder;
import com.bralefen.fansgroup.grouplist.viewholder.FansGroupRankTipsViewHolder;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.fansgroup.rank.RankClubItemBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.utils.StringUtilsLite;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FansScoreRankAdapter extends RecyclerListViewWrapper.RefreshAdapter<RankClubDataBean, RankClubDataBean> {

    protected static int TYPE_TIPS = 1000;
    protected static int TYPE_ITEM = 1010;

    protected List<RankClubItemBean> rankItems = new ArrayList<>();

    /**
     * Upper bound on ranked entries. It starts at 200, is replaced by the server's max on each
     * non-empty refresh, and footerText is reformatted to match.
     */
    private int maxCount = 200;
    /**
     * Set by appendData when a page reaches maxCount and cleared on refresh; updateLoadingView
     * reads it to choose the footer text.
     */
    private boolean reachedMax = false;
    private String footerText = StringUtilsLite.getString(R.string.e0, maxCount);
    protected String groupId;

    public FansScoreRankAdapter(AdapterLoadingView.Listener listener, Context context, String groupId) {
        super(listener, context);
        this.groupId = groupId;
    }


    public interface FansRankRefreshListener {
        void onRankRefreshed(boolean refreshed, RankClubDataBean data);
    }

    private FansRankRefreshListener refreshListener;
    public void setRefreshListener(FansRankRefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public int getDataViewType(int position) {
        if (position == 0) {
            return TYPE_TIPS;
        }
        return TYPE_ITEM;
    }


    @Override
    protected FeedViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TIPS) {
            return FansGroupRankTipsViewHolder.create(parent, groupId);
        }
        return FansRankViewHolder.create(parent);
    }

    @Override
    public int getDataCount() {
        // The count includes the header entry, so a refresh with 20 ranked entries gives 21.
        return rankItems.size();
    }

    @Override
    protected void refreshData(RankClubDataBean rankData) {
        // An empty or missing rank list leaves the current rows and limit as they were. Only a
        // non-empty page clears the list, re-adds the header placeholder and clears reachedMax.
        if (rankData != null && rankData.rank != null && rankData.rank.size() > 0) {
            rankItems.clear();
            rankItems.add(new RankClubItemBean("fans_tips_id"));
            rankItems.addAll(rankData.rank);
            maxCount = rankData.max;
            footerText = StringUtilsLite.getString(R.string.e0, maxCount);
            reachedMax = false;
            notifyDataSetChanged();
        }
        // The listener hears of every refresh that carries the viewer's own data, even one whose
        // rank list was empty.
        if (refreshListener != null && rankData != null && rankData.my != null) {
            refreshListener.onRankRefreshed(true, rankData);
        }
    }

    @Override
    protected void appendData(RankClubDataBean rankData) {
        if (rankData != null && rankData.rank != null && rankData.rank.size() > 0) {
            int startPosition = getDataCount();
            // Drops entries from the new page whose uid is already listed, so the sizes used below
            // count only new users.
            mergeRankList(this.rankItems, rankData.rank);
            int actualSize = rankData.rank.size();

            // Subtracting 1 leaves out the header. With 180 ranked rows, 30 new ones give 210,
            // which reaches a max of 200, so diff is 200 - 180 = 20 and only the page's first 20
            // are added.
            int wantedSize = this.rankItems.size() - 1 + rankData.rank.size();
            if (wantedSize >= maxCount) {
                // 超过上限时只补到 maxCount 条
                reachedMax = true;
                int diff = maxCount - (this.rankItems.size() - 1);
                if (diff > 0) {
                    for (int i = 0; i < diff; i++) {
                        this.rankItems.add(rankData.rank.get(i));
                    }
                }
                actualSize = diff;
            } else {
                reachedMax = false;
                this.rankItems.addAll(rankData.rank);
            }

            notifyItemRangeInserted(startPosition, actualSize);
        }
    }


    @Override
    protected void onBindDataViewHolder(FeedViewHolder holder, int position) {
        if (position > 0) {
            ((FansRankViewHolder) holder).bindScoreItem(rankItems.get(position), position);
        }
    }

    @Override
    protected void updateLoadingView(AdapterLoadingView footerView, boolean isLoadRefresh, boolean isEmptyData) {
        // At the limit, the footer stays visible with the max-count text and its load state is set
        // with the second flag false. Otherwise only the tip text is replaced, with a no-more
        // message.
        if (reachedMax) {
            footerView.setFooterVisible(true);
            footerView.setTipText(footerText);
            footerView.setLoadState(isLoadRefresh, false);
        } else {
            footerView.setTipText("没有更多了");
        }
    }


    /**
     * 从 listB 中移除 uid 与 listA 或 listB 前面条目重复的数据；listA 为空时直接把 listB 全部加入 listA
     */
    public static void mergeRankList(List<RankClubItemBean> listA, List<RankClubItemBean> listB) {
        // Null lists or an empty listB leave both lists unchanged.
        if (listA == null || listB == null || listB.size() == 0) {
            return;
        }
        if (listA.size() == 0) {
            listA.addAll(listB);
            return;
        }
        // The set is seeded with listA's uids and grows with each kept listB uid, so a uid
        // repeated within listB keeps only its first copy. Null entries, or entries without a uid,
        // are never removed.
        Set<String> hashSet = new HashSet<>();
        for (RankGiftItemBean gift : listA) {
            if (gift != null && gift.uid != null) {
                hashSet.add(gift.uid);
            }
        }
        Iterator<RankClubItemBean> iit = listB.iterator();
        while (iit.hasNext()) {
            RankGiftItemBean item = iit.next();
            if (item == null || item.uid == null) {
                continue;
            }
            if (hashSet.contains(item.uid)) {
                iit.remove();
            } else {
                hashSet.add(item.uid);
            }
        }
    }
}
