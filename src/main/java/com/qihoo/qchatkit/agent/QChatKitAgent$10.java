/*
 * Handles the reply to a group-list request. It parses the "created" and "joined" arrays into
 * groups marked NORMAL and merges them into local storage for userId through the group manager. It
 * then fetches members for every group and reports the whole list once all fetches succeed. A
 * failure at any step goes to the callback's error path, and parse exceptions map to -9002.
 */
package com.qihoo.qchatkit.agent;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchatkit.appintf.net.NetActionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class QChatKitAgent$10
implements NetActionListener
{

    public void onFailure(Throwable throwable, int i, String s, Object obj)
    {
        Logger.i("QChatKitAgent", (new StringBuilder()).append("asyncGetGroupList getGroupList onFailure errno :").append(i).append(", msg:").append(s).toString());
        // Network failures pass the server errno and message straight to the caller.
        CallbackUtils.onError(callback, i, s);
    }

    public void onResponse(String s)
    {
        Logger.i("QChatKitAgent", (new StringBuilder()).append("asyncGetGroupList getGroupList onResponse data:").append(s).toString());
        try
        {
            JSONObject jsonobject1 = new JSONObject(s);
            List<QHGroup> arraylist = new ArrayList<>();
            // optJSONArray yields null for a missing key, so an absent "created" or "joined" list
            // is treated as empty.
            JSONArray jsonarray = jsonobject1.optJSONArray("created");
            // i indexes only the "joined" loop below; the "created" loop uses its own j.
            int i = 0;
            if (jsonarray != null && jsonarray.length() > 0)
            {
                for (int j = 0; j < jsonarray.length(); j++)
                {
                    JSONObject jsonobject = jsonarray.getJSONObject(j);
                    QHGroup qhgroup1 = QChatKitAgent.parseQHGroup(jsonobject);
                    qhgroup1.setGroupStatus(QHGroup.GroupStatus.NORMAL);
                    arraylist.add(qhgroup1);
                }
            }
            // Joined groups are appended after created ones, so the list is ordered created first,
            // then joined.
            JSONArray jsonarray1 = jsonobject1.optJSONArray("joined");
            if (jsonarray1 != null && jsonarray1.length() > 0)
            {
                for (; i < jsonarray1.length(); i++)
                {
                    JSONObject jsonobject = jsonarray1.getJSONObject(i);
                    QHGroup qhgroup = QChatKitAgent.parseQHGroup(jsonobject);
                    qhgroup.setGroupStatus(QHGroup.GroupStatus.NORMAL);
                    arraylist.add(qhgroup);
                }
            }
            mergeLocalGroupInfos(arraylist);
        }
        catch (Throwable throwable)
        {
            String s1 = (new StringBuilder()).append("exception:").append(throwable.getMessage()).toString();
            // Any throwable inside this try, including ones raised synchronously by the merge
            // step, is reported once as -9002 with the exception message.
            onFailure(throwable, -9002, s1, null);
            Logger.i("QChatKitAgent", (new StringBuilder()).append("asyncGetGroupList getGroupList Throwable:").append(s1).toString());
        }
    }

    private void mergeLocalGroupInfos(final List<QHGroup> list)
    {
        Logger.i("QChatKitAgent", (new StringBuilder()).append("asyncGetGroupList mergeLocalGroupInfos groupList :").append(list).toString());
        // An empty list is reported as success immediately, skipping both the merge and the member
        // fetches.
        if (list == null || list.isEmpty())
        {
            callback.onSuccess(list);
            return;
        }
        if (QChatKitAgent.getGroupManager() != null)
        {
            // Member syncing starts only after the merge succeeds, so members are fetched for
            // groups already stored locally.
            QChatKitAgent.getGroupManager().asyncMergeGroupInfos(userId, list, new QChatCallback() {

                public void onError(int i, String s)
                {
                    CallbackUtils.onError(callback, i, s);
                }

                public void onSuccess(Object obj)
                {
                    syncMembers(list);
                }
                
            });
            return;
        }
        // Without a group manager nothing is merged and the caller gets -9002.
        CallbackUtils.onError(callback, -9002, "group manager unavailable");
    }

    private void syncMembers(final List<QHGroup> newGroupList)
    {
        // Group ids are collected first so their count can tell when every member fetch has
        // finished.
        final ArrayList<Long> gids = new ArrayList<>();
        for (QHGroup groupInfo : newGroupList) {
            gids.add(groupInfo.getId());
        }
        final ArrayList<Long> updatedGroups = new ArrayList<>();
        for (final Long groupId : gids) {
            // One request per group is issued at once, each starting from member version 0.
            QChatKitAgent.asyncGetGroupMembers(groupId, 0L, new QChatCallback() {

                public void onError(int i, String s)
                {
                    // Every failing fetch calls onError, so the caller may receive several errors
                    // for one request.
                    CallbackUtils.onError(callback, i, s);
                }

                public void onSuccess(Object obj)
                {
                    // updatedGroups is shared by all fetch callbacks. With 3 groups, success fires
                    // on the third onSuccess. If any fetch fails, the count never reaches the
                    // total, and only errors are reported.
                    updatedGroups.add(groupId);
                    // Report success once the members of every group have been fetched
                    if (updatedGroups.size() == gids.size())
                        callback.onSuccess(newGroupList);
                }
            });
        }
    }

    /**
     * Captured from the caller: the callback receives the final result or error, and userId scopes
     * the merge.
     */
    final QChatCallback callback;
    final long userId;

     QChatKitAgent$10(QChatCallback qchatcallback, long l)
    {
        callback = qchatcallback;
        this.userId = l;
    }
}
