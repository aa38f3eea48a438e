/*
 * Remembers the latest incrid accepted per subtype to decide whether a ranking message is current;
 * reset clears all.
 */
package com.bralefen.bean.chat;

import android.util.SparseIntArray;

public class ChatExceedRankHelper {

    private final SparseIntArray mExceedRankVersion = new SparseIntArray();

    /**
     * Accepts and records the message when its subtype is new or its incrid is at least the stored
     * one; with 7 stored, incrid 7 passes and 6 fails.
     */
    public boolean isLatestMessage(ChatExceedRank chat) {
        if (chat == null) {
            return false;
        }
        int rankType = chat.subtype;
        int incr = chat.incrid;
        if (mExceedRankVersion.indexOfKey(rankType) < 0) {
            mExceedRankVersion.put(rankType, incr);
            return true;
        } else if (mExceedRankVersion.get(chat.subtype) <= incr) {
            mExceedRankVersion.put(rankType, incr);
            return true;
        }
        return false;
    }

    public void put(int type, int version) {
        mExceedRankVersion.put(type, version);
    }

    public void reset() {
        mExceedRankVersion.clear();
    }
}
