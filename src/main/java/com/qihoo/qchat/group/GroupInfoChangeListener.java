package com.qihoo.qchat.group;

import com.qihoo.qchat.model.QHGroup;

import java.util.HashMap;

/**
 * Told when groups changed: group id to its new info, or to null when the group is gone.
 */
public interface GroupInfoChangeListener {
    void onChange(HashMap<Long, QHGroup> groups);
}
