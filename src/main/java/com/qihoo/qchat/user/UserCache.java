/*
 * Holds process-wide static caches of users by id, and of the current user's active mark and role
 * per group id. Only the user map is guarded, by synchronizing on the map itself; the two
 * per-group arrays are read and written without a lock.
 */
package com.qihoo.qchat.user;

import android.annotation.SuppressLint;
import android.util.LongSparseArray;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCache {
    @SuppressLint("UseSparseArrays")
    private static HashMap<Long, BizUser> mUserCache = new HashMap<>();
    private final static LongSparseArray<QHGroupMemberActiveMark> mSelfActiveMarkCache = new LongSparseArray<>();
    private final static LongSparseArray<Integer> mSelfRoleCache = new LongSparseArray<>();

    public static BizUser getUser(long id) {
        synchronized (mUserCache) {
            return mUserCache.get(id);
        }
    }

    public static QHGroupMemberActiveMark getActiveMark(long gid) {
        return mSelfActiveMarkCache.get(gid);
    }

    public static int getRole(long gid) {
        // Returns 0 when no role was stored for the group.
        return mSelfRoleCache.get(gid, 0);
    }

    /**
     * Returns null for a null member, else the member's copy() result.
     */
    private static BizUser genBizUser(QHGroupMember user) {
        if (user == null) {
            return null;
        }
        return user.copy();
    }

    /**
     * Merges entries into the cache: a null value removes that id and a non-null one replaces it;
     * a null or empty map changes nothing.
     */
    public static void set(HashMap<Long, BizUser> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        synchronized (mUserCache) {
            for (Map.Entry<Long, BizUser> entry : map.entrySet()) {
                long id = entry.getKey();
                BizUser user = entry.getValue();
                if (user != null) {
                    mUserCache.put(id, user);
                } else {
                    mUserCache.remove(id);
                }
            }
        }
    }

    /**
     * Adds only ids not already cached, so entries stored earlier through set are never
     * overwritten here.
     */
    public static synchronized void init(List<QHGroupMember> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        synchronized (mUserCache) {
            for (QHGroupMember user : users) {
                if (!mUserCache.containsKey(user.getUserId())) {
                    mUserCache.put(user.getUserId(), genBizUser(user));
                }
            }
        }
    }

    public static void setActiveMark(long gid, QHGroupMemberActiveMark activeMark) {
        mSelfActiveMarkCache.put(gid, activeMark);
    }

    public static void setRole(long gid, int role) {
        mSelfRoleCache.put(gid, role);
    }
}
