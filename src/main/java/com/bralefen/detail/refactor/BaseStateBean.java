package com.bralefen.detail.refactor;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * State of one watched room that the room's mode (live or game) reads and updates: the room and
 * its anchor, how it is watched (landscape or not), the room's watcher list, watch count and
 * seven-day income. Changes of count and income are told to the data-change listener.
 */
public class BaseStateBean {

    public String mRelateId;
    public AuchorBean mAuthorBean;
    public LiveFeed mLiveFeed;
    /** Extra parameters of the room's entry (join_from, new_join_from, distance...). */
    public TreeMap<String, String> treeMap = new TreeMap<>();

    public boolean watchLand;
    public boolean videoLand;
    public int maiXuListCap;
    public int realNameVerType;
    public boolean recordState;
    public boolean showDamu = true;

    public long mIncome;
    public long mIncomeDay;
    public long mWatches;
    public List<AuchorBean> mUserList = new ArrayList<>();
    public List<AuchorBean> mNamingList = new ArrayList<>();

    private boolean showBuff;
    private OnDataChangeListener dataChangeListener;

    public interface OnDataChangeListener {
        void onWatchesChange(int count);

        void onIncomeChange(long income);

        void onRefreshNeed();
    }

    /** A bean is usable once it names its room, its anchor and the feed it was opened on. */
    public boolean isValid() {
        return !TextUtils.isEmpty(mRelateId) && mAuthorBean != null && mLiveFeed != null;
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    public boolean isShowBuff() {
        return showBuff;
    }

    public void setShowBuff(boolean showBuff) {
        this.showBuff = showBuff;
    }

    public void setRecordState(boolean recording) {
        this.recordState = recording;
    }

    public void updateShowDamu(boolean show) {
        this.showDamu = show;
    }

    /**
     * Income of the day (yyyyMMdd as a number): a value of an older day than the one already held
     * is dropped, so a late message does not take the income back.
     */
    public void updateIncome(long day, long income) {
        if (day < mIncomeDay) {
            return;
        }
        mIncomeDay = day;
        mIncome = income;
        if (dataChangeListener != null) {
            dataChangeListener.onIncomeChange(income);
        }
    }

    public void updateWatches(long watches) {
        mWatches = watches;
        if (dataChangeListener != null) {
            dataChangeListener.onWatchesChange((int) watches);
        }
    }

    public long getWatches() {
        return mWatches;
    }

    /** Leaving the room: its watcher lists are dropped and the list owner asked to refresh. */
    public void releaseRoom() {
        mUserList.clear();
        mNamingList.clear();
        if (dataChangeListener != null) {
            dataChangeListener.onRefreshNeed();
        }
    }

    /** The bean is done: nothing is told any more. */
    public void destroy() {
        dataChangeListener = null;
    }
}
