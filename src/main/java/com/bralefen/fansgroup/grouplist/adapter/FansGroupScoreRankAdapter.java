/*
 * Backs a paged rank list whose first row is a tips header and whose other rows are
 * RankClubItemBean entries. refreshData replaces the list with a fresh header plus the first page,
 * and records the server's row cap. appendData drops entries whose uid is already shown and stops
 * adding once the cap is reached. After that, the loading footer shows the cap tip. markFollowed
 * flags a row's anchor as followed and redraws just that row.
 */
package com.bralefen.fansgroup.grouplist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.grouplist.viewholder.FansGroupRankTipsViewHolder;
import com.bralefen.fansgroup.grouplist.viewholder.FansGroupRankViewHolder;
import com.bralefen.fansgroup.rank.RankClubDataBean;
import com.bralefen.fansgroup.rank.RankClubItemBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtilsLite;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FansGroupScoreRankAdapter extends RecyclerListViewWrapper.RefreshAdapter<RankClubDataBean, RankClubDataBean>
        implements FansRankUpdateDelegate {
    /**
     * After a refresh, index 0 holds the synthetic header, so data rows start at 1 and
     * getDataCount includes the header.
     */
    protected List<RankClubItemBean> items = new ArrayList<>();
    /**
     * Cap on data rows, header excluded. It is 200 until a refresh replaces it with data.max.
     */
    private int maxCount = 200;
    private boolean isFullOfData = false;
    /**
     * Footer tip text, rebuilt whenever maxCount changes.
     */
    private String loadingString = StringUtilsLite.getString(R.string.fans_group_rank_max_tips, new Object[]{maxCount});
    protected String clubId;
    //header view type and item view type
    protected static int tipsViewType = 1000;
    protected static int itemViewType = 1010;

    public FansGroupScoreRankAdapter(AdapterLoadingView.Listener listener, Context context, String clubId) {
        super(listener, context);
        this.clubId = clubId;
    }

    @Override
    protected FeedViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == tipsViewType) {
            return FansGroupRankTipsViewHolder.create(parent, clubId);
        } else {
            return FansGroupRankViewHolder.create(parent);
        }
    }

    @Override
    public int getDataViewType(int position) {
        // Only position 0 gets the tips type, so every adapter position maps one to one onto
        // items.
        if (position == 0) {
            return tipsViewType;
        } else {
            return itemViewType;
        }
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    protected void refreshData(RankClubDataBean data) {
        // An empty or missing page leaves the current rows in place.
        if (data == null || data.rank == null || data.rank.size() <= 0) {
            return;
        }
        items.clear();
        RankClubItemBean header = new RankClubItemBean("fans_tips_id");
        items.add(header);
        items.addAll(data.rank);
        maxCount = data.max;
        loadingString = StringUtilsLite.getString(R.string.fans_group_rank_max_tips, new Object[]{maxCount});
        isFullOfData = false;
        notifyDataSetChanged();
    }

    /**
     * 只做上拉操作，其宗旨是以显示的所有条目总数 = max 为准
     */
    @Override
    protected void appendData(RankClubDataBean data) {
        if (data == null || data.rank == null || data.rank.size() <= 0) {
            return;
        }
        // The previous size, header included, is where the new rows start.
        int oldRank = items.size();
        // Strips from data.rank, in place, each row whose uid is already listed or repeated
        // earlier in the page, so the counts below use only new rows.
        mergeUnique(items, data.rank);
        //判断插入后是否已经满max个了
        int currentSize = items.size() - 1;
        int sum = currentSize + data.rank.size();
        if (sum >= maxCount) {
            int left = maxCount - currentSize;
            isFullOfData = true;
            if (left > 0) {
                for (int i = 0; i < left; i++) {
                    items.add(data.rank.get(i));
                }
            }
            notifyItemRangeInserted(oldRank, left);
        } else {
            isFullOfData = false;
            items.addAll(data.rank);
            notifyItemRangeInserted(oldRank, data.rank.size());
        }
    }

    @Override
    protected void onBindDataViewHolder(FeedViewHolder holder, int position) {
        if (position > 0) {
            FansGroupRankViewHolder rankViewHolder = (FansGroupRankViewHolder) holder;
            // The base adapter binds rows with bindRankWithLikes. Subclasses replace only this
            // call.
            rankViewHolder.bindRankWithLikes(items.get(position), position);
        }
    }

    @Override
    protected void updateLoadingView(AdapterLoadingView loadingView, boolean isEmpty, boolean isError) {
        // Once the cap is reached, the footer shows the cap tip instead of the plain end text.
        if (isFullOfData) {
            loadingView.setShowTips(true);
            loadingView.setTips(loadingString);
            loadingView.setLoadState(isEmpty, false);
        } else {
            loadingView.setTips("没有更多了");
        }
    }

    /**
     * Entries with a null uid are never treated as duplicates. When targetList is empty, every
     * result is copied into it and resultList is left as it was.
     */
    public static void mergeUnique(List<RankClubItemBean> targetList, List<RankClubItemBean> resultList) {
        if (targetList == null || resultList == null || resultList.size() == 0) {
            return;
        }
        if (targetList.size() == 0) {
            targetList.addAll(resultList);
            return;
        }
        Set<String> theOldListUids = new HashSet<>();
        for (RankGiftItemBean item : targetList) {
            if (item != null && item.uid != null) {
                theOldListUids.add(item.uid);
            }
        }
        for (Iterator<RankClubItemBean> it = resultList.iterator(); it.hasNext(); ) {
            RankGiftItemBean bean = it.next();
            if (bean == null || bean.uid == null)
                continue;
            if (theOldListUids.contains(bean.uid)) {
                it.remove();
            } else {
                // Recording the new uid also removes later repeats within the same page.
                theOldListUids.add(bean.uid);
            }
        }
    }

    @Override
    public void markFollowed(UserBean user) {
        if (user == null) {
            return;
        }
        boolean isUpdate = false;
        String followUid = user.mUserId;
        int index = -1;
        // Stops at the first row whose club anchor uid matches the user's id. Only a change from
        // unfollowed to followed redraws that one position, counted from items[0], header
        // included.
        for (RankClubItemBean obj : items) {
            index++;
            if (obj == null || obj.club == null) {
                continue;
            }

            if (TextUtils.equals(obj.club.anchor_uid, followUid)) {
                if (!obj.isFollowed) {
                    obj.isFollowed = true;
                    isUpdate = true;
                }
                break;
            }
        }
        if (isUpdate && index > -1 && index < items.size()) {
            notifyItemChanged(index);
        }
    }
}
