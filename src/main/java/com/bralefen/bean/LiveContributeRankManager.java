/*
 * Process-wide holder of a uid ranking: updateRank and setRankList swap in a new list, and isShow
 * and getRank look a uid up in it.
 */
package com.bralefen.bean;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveContributeRankManager {

    /**
     * Volatile, so other threads see a list swapped in by updateRank at once; the copy-on-write
     * list lets clear run during reads.
     */
    private volatile CopyOnWriteArrayList<String> sendGiftRankList = new CopyOnWriteArrayList<>();

    private LiveContributeRankManager() {
    }

    private static volatile LiveContributeRankManager mInstance;

    public static LiveContributeRankManager getInstance() {
        if (mInstance == null) {
            synchronized (LiveContributeRankManager.class) {
                // The second check under the lock stops two threads that both saw null from each
                // creating an instance.
                if (mInstance == null) {
                    mInstance = new LiveContributeRankManager();
                }
            }
        }
        return mInstance;
    }

    public void updateRank(ArrayList<String> list) {
        // A null argument makes the copy constructor throw NullPointerException; setRankList turns
        // null into an empty list first.
        sendGiftRankList = new CopyOnWriteArrayList<>(list);
    }

    public boolean isShow(String uid) {
        return sendGiftRankList.contains(uid);
    }

    public int getRank(String uid) {
        // The rank counts from one: the first uid gives 1, and a uid not in the list gives -1 + 1
        // = 0.
        return sendGiftRankList.indexOf(uid) + 1;
    }

    public void resetRank() {
        sendGiftRankList.clear();
    }

    /** The room's contribution rank from its sync: the uids, first place first. */
    public void setRankList(java.util.List<String> list) {
        updateRank(list == null ? new ArrayList<>() : new ArrayList<>(list));
    }
}
