/*
 * Handles the reply to a single-group info request. It parses the JSON into a group and stores it
 * through the group manager. It then force-fetches the members starting from the group's member
 * version, marks the group as synced, attaches the members and returns the group. Errors at any
 * stage reach the callback, and parse exceptions become -9002.
 */
package com.qihoo.qchatkit.agent;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchatkit.appintf.net.NetActionListener;

import java.util.List;

import org.json.JSONObject;

class QChatKitAgent$12
implements NetActionListener
{

    public void onFailure(Throwable throwable, int i, String s, Object obj)
    {
        CallbackUtils.onError(callback, i, s);
    }

    public void onResponse(String s)
    {
        Logger.i("QChatKitAgent", (new StringBuilder()).append("asyncGetGroupInfo onResponse data:").append(s).toString());
        try
        {
            JSONObject jsonobject = new JSONObject(s);
            updateGroupInfo(jsonobject);
        }
        catch (Throwable throwable)
        {
            String s2 = (new StringBuilder()).append("exception:").append(throwable.getMessage()).toString();
            // Malformed JSON, or any exception thrown synchronously while updating, is routed
            // through onFailure as -9002.
            onFailure(throwable, -9002, s2, null);
        }
    }

    private void updateGroupInfo(JSONObject jsonobject)
    {
        final QHGroup groupInfo = QChatKitAgent.parseQHGroup(jsonobject);
        // Without a group manager the group is not stored or fetched, and the caller gets -9002.
        if (QChatKitAgent.getGroupManager() != null)
        {
            QChatKitAgent.getGroupManager().asyncUpdateGroupInfo(groupInfo, new QChatCallback() {

                public void onError(int i, String s)
                {
                    CallbackUtils.onError(callback, i, s);
                }

                public void onSuccess(Object obj)
                {
                    // Members are fetched only after the local update succeeds.
                    getMembers(groupInfo);
                }

                
            });
        }
        else
        {
            CallbackUtils.onError(callback, -9002, "group manager unavailable");
        }
    }

    private void getMembers(final QHGroup groupInfo)
    {
        // The forced fetch uses the member version parsed from this reply, not a locally stored
        // one.
        QChatKitAgent.asyncGetGroupMembersForced(groupInfo.getId(), groupInfo.getMemberVersion(), new QChatCallback() {

            @Override
            public void onSuccess(Object object) {
                // The synced flag is set for the groupId given at construction, not the id parsed
                // from the reply.
                QChatKitAgent.setSyncedGroupInfo(QChatKitAgent.getAppContext(),
                        groupId);
                List memberList = (List) object;
                // A null member list leaves whatever members the parsed group already holds.
                if (memberList != null) {
                    groupInfo.setMembers(memberList);
                }

                Logger.i("QChatKitAgent",
                        (new StringBuilder())
                                .append("asyncGetGroupInfo onResponse memberList size:")
                                .append(memberList != null ? memberList.size() : 0).toString());
                // The caller receives the same group object that was stored, now with its members
                // attached.
                CallbackUtils.onSuccess(callback, groupInfo);
            }

            @Override
            public void onError(int i, String s) {
                CallbackUtils.onError(callback, i, s);
            }

        });
    }

    final QChatCallback callback;
    final long groupId;

     QChatKitAgent$12(QChatCallback qchatcallback, long l)
    {
        callback = qchatcallback;
        groupId = l;
    }
}
