/*
 * Process-wide in-memory cache of BizUser objects keyed by user id. init seeds it from group
 * members without replacing entries that are already present. set merges a map in, where a null
 * value removes that id. Reads through getUser take no lock.
 */
package com.qihoo.qchatkit.agent;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QHGroupMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class QChatKitUserCache {
    //用户缓存
    private static ConcurrentHashMap<Long, BizUser> mUserCache = new ConcurrentHashMap<>();

    static synchronized void init(List<QHGroupMember> groupMemberList) {
        if (groupMemberList == null || groupMemberList.isEmpty()) return;
        for (QHGroupMember member : groupMemberList) {
            // Existing entries win, so members seen again keep their cached user.
            if (!mUserCache.containsKey(member.getUserId())) {
                mUserCache.put(member.getUserId(), genBizUser(member));
            }
        }
    }

    private static BizUser genBizUser(QHGroupMember member) {
        if (member == null) {
            return null;
        }
        BizUser bizUser = member.copy();
        return bizUser;
    }

    static BizUser getUser(long uId) {
        return mUserCache.get(uId);
    }

    static synchronized void set(HashMap<Long, BizUser> userMap) {
        if (userMap == null || userMap.isEmpty()) {
            return;
        }
        for (Map.Entry<Long, BizUser> entry : userMap.entrySet()) {
            Long uid = entry.getKey();
            BizUser value = entry.getValue();
            // ConcurrentHashMap rejects null values, so a null value is turned into a removal
            // instead of a put.
            if (value == null) {
                mUserCache.remove(uid);
            } else {
                mUserCache.put(uid, value);
            }
        }
    }
}
