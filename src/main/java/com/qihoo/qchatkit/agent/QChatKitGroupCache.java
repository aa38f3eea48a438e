package com.qihoo.qchatkit.agent;

import com.qihoo.qchat.model.QHGroup;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A process-wide cache of the groups the user belongs to, keyed by group id. Being cached is what
 * "in the group" means to the kit.
 */
class QChatKitGroupCache {

    private static final ConcurrentHashMap<Long, QHGroup> mGroupCache = new ConcurrentHashMap<>();

    /** Replaces the whole cache with these groups (null entries are skipped). */
    static synchronized void set(List<QHGroup> groups) {
        mGroupCache.clear();
        if (groups == null) {
            return;
        }
        for (QHGroup group : groups) {
            if (group != null) {
                mGroupCache.put(group.getId(), group);
            }
        }
    }

    static synchronized void set(QHGroup group) {
        if (group != null) {
            mGroupCache.put(group.getId(), group);
        }
    }

    static synchronized void delete(long groupId) {
        mGroupCache.remove(groupId);
    }

    static QHGroup getGroup(long groupId) {
        return mGroupCache.get(groupId);
    }

    static boolean isCached(long groupId) {
        return mGroupCache.containsKey(groupId);
    }
}
