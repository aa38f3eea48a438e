/*
 * Turns group, messaging, file-URL and red-bag requests into string argument arrays and hands them
 * to the NetAction registered for each ActionType. Each public helper converts its numbers with
 * String.valueOf and calls doAction, which needs a non-null listener; a type with no registration
 * fails at once through onFailure. A NetAction serves one request at a time. Calls that arrive
 * while it is busy wait in a per-type FIFO, and the wrapper listener installed for the running
 * request forwards the outcome and then starts the next waiting call. State is static and shared,
 * and destroy halts callbacks and drops all registrations and queues.
 */
package com.qihoo.qchatkit.appintf.net;

import com.qihoo.qchat.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AsyncNetHelper {
    public enum ActionType {
        GetDownloadUrl, GetGroupInfo, GetGroupList, GetGroupMembers, GetGroupBanneds, GetGroupBannedables, GetUploadUrl, JoinGroup, KickGroup, QuitGroup, ModifyGroupInfo, SendGroupMsg, SetGroupProfile, GetLongLinkToken, GetFeedsInGroup, GetJoinRequestList, AcceptJoinRequest, DeleteJoinRequest, RequestJoinGroup, RefuseJoinGroup, SendRedBag, RobRedBag, GetRedBagDetail, GetRedBagStatus, GetRedBagRule, ReCall,
        EXCHANGE_OWNER,
        RECOVER_ADMIN,
        GRANT_ADMIN,
        BANNED_MEMBERS
    }

    /**
     * Pending requests per type in arrival order; a list is created on the first enqueue for its
     * type and drained from the front by doNext.
     */
    static HashMap<ActionType, List<ActionObject>> mActionQueue = new HashMap<ActionType, List<ActionObject>>();
    static HashMap<ActionType, NetAction> mActionMap = new HashMap<ActionType, NetAction>();
    /**
     * True between destroy and the next registAction; while set, the wrapper listeners drop
     * responses and failures without telling the caller or starting queued requests.
     */
    static boolean mIsStopped = false;

    /**
     * Used by doNext to re-dispatch a dequeued request with its saved listener and argument array.
     */
    static void runAction(ActionType action, NetActionListener listener, String[] params) {
        doAction(action, listener, params);
    }

    /**
     * The arguments go in the order group id, app id, expire time, extra data, and the registered
     * handler reads them by position.
     */
    public static void acceptJoinRequest(long appid, long groupid, int expiretime, String extdata, NetActionListener listener) {
        doAction(AsyncNetHelper.ActionType.AcceptJoinRequest, listener, String.valueOf(groupid), String.valueOf(appid), String.valueOf(expiretime), extdata);
    }

    public static void bannedMembers(long appId, String gid, int flag, NetActionListener listener) {
        doAction(ActionType.BANNED_MEMBERS, listener, String.valueOf(appId), gid, String.valueOf(flag));
    }

    public static void deleteJoinRequest(long appid, long groupid, String extdata, NetActionListener listener) {
        doAction(AsyncNetHelper.ActionType.DeleteJoinRequest, listener, String.valueOf(appid), String.valueOf(groupid), extdata);
    }

    /**
     * Callbacks of a request still in flight then hit mIsStopped and are swallowed, so neither the
     * caller's listener nor any queued listener is notified afterwards.
     */
    public static void destroy() {
        mIsStopped = true;
        mActionMap.clear();
        mActionQueue.clear();
    }

	/**
	 * The checks run in order. A null listener ends the call silently because there is no one to
	 * tell. An unregistered type reports code -10000001 through onFailure. A key mapped to null
	 * ends silently. Only after these checks does the request queue or start.
	 */
	private static void doAction(final ActionType action, final NetActionListener listener, final String... params) {
		if(listener==null){
			return ;
		}
		
		if(!mActionMap.containsKey(action)){
			listener.onFailure(null, -10000001, "method not regist", null);
			return ;
		}

        NetAction netAction = mActionMap.get(action);
        if (netAction == null) {
            return;
        }

        // A net action runs one request at a time; later ones wait in the queue
        if (netAction.isWorking) {
            // The queued entry keeps the same params array reference; put runs every time so that
            // a newly created list is stored in the map.
            List<ActionObject> actionList = mActionQueue.get(action);
            if (actionList == null) {
                actionList = new ArrayList<ActionObject>();
            }
            actionList.add(new ActionObject(listener, params));
            mActionQueue.put(action, actionList);
            return;
        }

        // Set before request so that any call made while this request is outstanding is queued
        // rather than started in parallel.
        netAction.isWorking = true;

        // A new wrapper replaces the previous one on each start. Both onFailure and onResponse
        // forward to the caller's listener first and then call doNext, so a failure advances the
        // queue just as a success does.
        netAction.mActionListener = new NetActionListener() {
            @Override
            public void onFailure(Throwable e, int code, String msg, Object obj) {

                if (mIsStopped) {
                    return;
                }

                listener.onFailure(e, code, msg, obj);
                doNext();
            }

            @Override
            public void onResponse(String response) {

                if (mIsStopped) {
                    return;
                }

                listener.onResponse(response);
                doNext();
            }

            private void doNext() {

                if (mIsStopped) {
                    return;
                }

                // Example: A is running and B then C are queued. A's outcome clears the flag,
                // removes B from the front and runs it, which sets the flag again; B's outcome
                // then starts C.
                netAction.isWorking = false;
                List<ActionObject> actionList = mActionQueue.get(action);
                if (actionList != null && !actionList.isEmpty()) {
                    ActionObject nextObj = actionList.remove(0);
                    runAction(action, nextObj.listener, nextObj.args);
                }
            }
        };

        // The params array reaches the handler unchanged, with its length and order set by the
        // helper that built it.
        netAction.request(params);
    }

    public static void exchangeOwner(long appId, long gid, NetActionListener listener) {
        doAction(ActionType.EXCHANGE_OWNER, listener, String.valueOf(appId), String.valueOf(gid));
    }

    public static void getDownloadUrl(int appid, long uid, int servertype, String fileid, long fileidex, String filePath, NetActionListener listener) {
        doAction(AsyncNetHelper.ActionType.GetDownloadUrl, listener, String.valueOf(appid), String.valueOf(uid), String.valueOf(servertype), fileid, String.valueOf(fileidex), filePath);
    }

    /**
     * Shares the GetFeedsInGroup type with getFeedsListInGroup, so the handler gets three
     * arguments here and one there, and both helpers share one queue and busy flag.
     */
    public static void getFeedsEnterInGroup(long lastStreamid, int direction, int num, NetActionListener listener) {
        doAction(ActionType.GetFeedsInGroup, listener, String.valueOf(lastStreamid), String.valueOf(direction), String.valueOf(num));
    }

    public static void getFeedsListInGroup(long lastFeedsId, NetActionListener listener) {
        doAction(ActionType.GetFeedsInGroup, listener, String.valueOf(lastFeedsId));
    }

    public static void getGroupBannedables(long appid, NetActionListener listener) {
        doAction(ActionType.GetGroupBannedables, listener, String.valueOf(appid));
    }

    public static void getGroupBanneds(long appid, NetActionListener listener) {
        doAction(ActionType.GetGroupBanneds, listener, String.valueOf(appid));
    }

    public static void getGroupInfo(long appId, long uid, NetActionListener listener) {
        doAction(ActionType.GetGroupInfo, listener, String.valueOf(appId), String.valueOf(uid));
    }

    public static void getGroupList(long appid, NetActionListener listener) {
        doAction(ActionType.GetGroupList, listener, String.valueOf(appid));
    }

    /**
     * Numbers are sent as decimal strings; extdata is passed through as given, so a null stays
     * null in the array.
     */
    public static void getGroupMembers(long appid, long groupid, int timestamp, int direction, String extdata, NetActionListener listener) {
        doAction(ActionType.GetGroupMembers, listener, String.valueOf(appid), String.valueOf(groupid), String.valueOf(timestamp), String.valueOf(direction), extdata);
    }

    public static void getJoinRequestList(long appid, long groupid, int timestamp, String extdata, NetActionListener listener) {
        doAction(AsyncNetHelper.ActionType.GetJoinRequestList, listener, String.valueOf(appid), String.valueOf(groupid), String.valueOf(timestamp), extdata);
    }

    public static void getLongLinkToken(long groupId, String qchatUserId, NetActionListener listener) {
        doAction(ActionType.GetLongLinkToken, listener, String.valueOf(groupId), qchatUserId);
    }

    public static void getRedBagDetail(int uid, String groupName, NetActionListener listener) {
        doAction(ActionType.GetRedBagDetail, listener, String.valueOf(uid), groupName);
    }

    public static void getRedBagRule(String rid, String groupName, NetActionListener listener) {
        doAction(ActionType.GetRedBagRule, listener, rid, groupName);
    }

    public static void getRedBagStatus(int uid, String rpKey, NetActionListener listener) {
        doAction(ActionType.GetRedBagStatus, listener, String.valueOf(uid), rpKey);
    }

    /**
     * Eight positional arguments: app id, user id, group id, server type, code type, file id,
     * media type, file path.
     */
    public static void getUploadUrl(int appid, long userId, long groupId, int serverType, int codeType, String fileId, long mediaType, String filePath, NetActionListener listener) {
        doAction(AsyncNetHelper.ActionType.GetUploadUrl, listener, String.valueOf(appid), String.valueOf(userId), String.valueOf(groupId), String.valueOf(serverType), String.valueOf(codeType), fileId, String.valueOf(mediaType), filePath);
    }

    public static void grantAdmin(long appId, final String accountIds, NetActionListener listener) {
        doAction(ActionType.GRANT_ADMIN, listener, String.valueOf(appId), accountIds);
    }

    public static void joinGroup(long appId, long groupId, long sequence, String totalOrderId, NetActionListener listener) {
        doAction(ActionType.JoinGroup, listener, String.valueOf(appId), String.valueOf(groupId), String.valueOf(sequence), totalOrderId);
    }

    public static void kickGroup(long appId, String userId, String groupName, long sequence, String totalOrderId, NetActionListener listener) {
        doAction(ActionType.KickGroup, listener, String.valueOf(appId), userId, groupName, String.valueOf(sequence), totalOrderId);
    }

    public static void modifyGroupInfo(long appId, String groupName, String groupNotice, boolean isPublic, NetActionListener listener) {
        // The boolean goes through CommonUtils.bool2int and then String.valueOf, so the handler
        // receives it as an int string.
        doAction(ActionType.ModifyGroupInfo, listener, String.valueOf(appId), groupName, groupNotice, String.valueOf(CommonUtils.bool2int(isPublic)));
    }

    public static void quitGroup(long appId, long groupId, String totalOrderId, NetActionListener listener) {
        doAction(ActionType.QuitGroup, listener, String.valueOf(appId), String.valueOf(groupId), totalOrderId);
    }

    public static void recall(long appId, String groupId, long sequence, String totalOrderId, int msgSequence, NetActionListener listener) {
        doAction(ActionType.ReCall, listener, String.valueOf(appId), groupId, String.valueOf(sequence), totalOrderId, String.valueOf(msgSequence));
    }

    public static void recoverAdmin(long appId, long gid, NetActionListener listener) {
        doAction(ActionType.RECOVER_ADMIN, listener, String.valueOf(appId), String.valueOf(gid));
    }

    public static void refuseJoinGroup(long appid, long groupid, String gruopName, long sequence, String totalOrderId, NetActionListener listener) {
        doAction(AsyncNetHelper.ActionType.RefuseJoinGroup, listener, String.valueOf(appid), String.valueOf(groupid), gruopName, String.valueOf(sequence), totalOrderId);
    }

    /**
     * Replaces any earlier handler for the type and clears mIsStopped; the queue for the type is
     * left as it was.
     */
    public static void registAction(ActionType type, NetAction action) {
        mIsStopped = false;
        mActionMap.put(type, action);
    }

    /**
     * Drops only the requests still waiting for this type, and their listeners are never called.
     * The registration and any running request are not touched, and that request still starts
     * nothing new when it finishes because the queue is gone.
     */
    public static void removeAction(ActionType action) {
        if (mActionQueue != null) {
            mActionQueue.remove(action);
        }
    }

    public static void requestJoinGroup(long appid, long groupid, String request, NetActionListener listener) {
        doAction(AsyncNetHelper.ActionType.RequestJoinGroup, listener, String.valueOf(appid), String.valueOf(groupid), request);
    }

    public static void robRedBag(String rid, int uid, int isPrivate, String rpKey, NetActionListener listener) {
        doAction(ActionType.RobRedBag, listener, rid, String.valueOf(uid), String.valueOf(isPrivate), rpKey);
    }

    /**
     * Eight arguments in this order: app id, account ids, bcast, text, private data, custom JSON
     * text, call bit mask, scallerror.
     */
    public static void sendMsg(final long appId, final String accountIds, final int bcast, final String text, final String privatedata, final String jsoncustomtext,
                               final long callbitmask, final int scallerror, NetActionListener listener) {
        doAction(ActionType.SendGroupMsg, listener, String.valueOf(appId), accountIds, String.valueOf(bcast), text, privatedata, jsoncustomtext, String.valueOf(callbitmask),
                String.valueOf(scallerror));
    }

    public static void sendRedBag(int uid, String gid, String sender, String wishing, String privateData, int isPrivate, int redBagType, NetActionListener listener) {
        doAction(ActionType.SendRedBag, listener, String.valueOf(uid), gid, sender, wishing, privateData, String.valueOf(isPrivate), String.valueOf(redBagType));
    }

    public static void setGroupProfile(long appId, String title, String privateData, NetActionListener listener) {
        doAction(ActionType.SetGroupProfile, listener, String.valueOf(appId), title, privateData);
    }

    /**
     * A request that arrived while its type was busy; it holds the caller's listener and the
     * argument array as passed, without copying it.
     */
    static class ActionObject {
        public NetActionListener listener;
        public String[] args;

        public ActionObject(NetActionListener listener, String[] params) {
            this.args = params;
            this.listener = listener;
        }

    }
}
