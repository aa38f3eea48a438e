package com.qihoo.qchat.group;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;

import java.util.HashMap;
import java.util.List;

/**
 * Groups of the chat SDK as this device stores them: group infos and members, and listeners for
 * group notices and group info changes. Results of the async calls come through the
 * QChatCallback.
 */
public abstract class QHGroupManager {

    public abstract void asyncCreateSelfGroupIfNotExist(QHGroup tmpSelfGroup, QChatCallback callback);

    public abstract void asyncExitGroup(long groupId, QChatCallback callback);

    public abstract void asyncGetAllGroup(QChatCallback callback);

    public abstract HashMap<String, Integer> getMemberCount(List<Long> groupIds);

    public abstract void asyncGetAllNormalGroupCount(QChatCallback callback);

    public abstract int getAllGroupCachedCount();

    public abstract void asyncGetGroupInfo(long groupId, QChatCallback callback);

    public abstract void asyncGetGroupList(List<Long> groupIds, QChatCallback callback);

    public abstract void asyncGetGroupMembers(long groupId, QChatCallback callback);

    public abstract void asyncKickAndUpdateGroup(QHGroup group, List<Long> memberIds, QChatCallback callback);

    public abstract void asyncKickGroup(long groupId, List<Long> memberIds, QChatCallback callback);

    public abstract void asyncMergeGroupInfos(long belongUid, List<QHGroup> groups, QChatCallback callback);

    public abstract void asyncSaveGroupInfos(List<QHGroup> groups, QChatCallback callback);

    public abstract void asyncSaveGroupMembers(List<QHGroupMember> members, QChatCallback callback);

    public abstract void asyncUpdateGroupInfo(QHGroup group, QChatCallback callback);

    public abstract void asyncUpdateGroupMember(QHGroupMember groupMember, QChatCallback callback);

    public abstract void asyncUpdateGroupMembers(List<QHGroupMember> members, QChatCallback callback);

    public abstract void registGroupNoticeChangeListener(GroupNoticeChangeListener changeListener);

    public abstract void unregistGroupNoticeChangeListener(GroupNoticeChangeListener changeListener);

    public abstract void registGroupInfoChangeListener(GroupInfoChangeListener changeListener);

    public abstract void unregistGroupInfoChangeListener(GroupInfoChangeListener changeListener);

    public abstract QHGroup createGroup(String groupName, String[] userIds);

    protected abstract void destroy();

    public abstract List<QHGroup> getAllGroupBasicInfo();
}
