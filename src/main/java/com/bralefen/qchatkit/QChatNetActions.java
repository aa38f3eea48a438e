package com.bralefen.qchatkit;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.qihoo.qchatkit.appintf.common.AppCommonAction;
import com.qihoo.qchatkit.appintf.common.AppCommonHelper;
import com.qihoo.qchatkit.appintf.net.AsyncNetHelper;
import com.qihoo.qchatkit.appintf.net.AsyncNetHelper.ActionType;
import com.qihoo.qchatkit.appintf.net.NetAction;

import org.json.JSONObject;

/**
 * The app's side of the group-chat kit's requests: each kind the kit sends through AsyncNetHelper
 * is posted to the group server ("https://" + GROUP_HOST + "/group/NAME", as the kit's other group
 * requests in GroupUtils are), its positional parameters under the names below, and the answer's
 * "data" is handed back to the kit, which reads it as JSON.
 */
public class QChatNetActions {

    /** A group-server request of one kind; names[i] is the post name of the kit's i-th parameter. */
    static class GroupAction extends NetAction {
        private final String path;
        private final String[] names;

        GroupAction(String path, String... names) {
            this.path = path;
            this.names = names;
        }

        @Override
        public void request(String... params) {
            JsonRequest request = new JsonRequest(1, "https://" + HttpConstant.GROUP_HOST + "/group/" + path, new JsonRequestListener() {
                @Override
                public void onFailure(HttpError e, int errno, String msg, JSONObject jsonObject) {
                    mActionListener.onFailure(e, errno, msg, jsonObject);
                }

                @Override
                public void onResponse(JSONObject jsonObject) {
                    mActionListener.onResponse(jsonObject.optString("data"));
                }
            });
            for (int i = 0; i < names.length && i < params.length; i++) {
                if (params[i] != null) {
                    request.addPostParameter(names[i], params[i]);
                }
            }
            HttpClient.executeAsync(request);
        }
    }

    /** Hands the kit every request kind the app serves, and the signed-in user's id. */
    public static void register() {
        AsyncNetHelper.registAction(ActionType.GetGroupInfo, new GroupAction("info", "gid", "version"));
        AsyncNetHelper.registAction(ActionType.GetGroupList, new GroupAction("list"));
        AsyncNetHelper.registAction(ActionType.SendGroupMsg, new GroupAction("send", "gid", "trace_id", "msg_type", "content", "content_bin", "at_uids", "sdk_version", "ice_break"));
        AsyncNetHelper.registAction(ActionType.GetLongLinkToken, new GroupAction("longLinkToken", "sdk_version", "trace_id"));
        AsyncNetHelper.registAction(ActionType.GetGroupMembers, new GroupAction("members", "gid", "version", "offset", "count"));
        AsyncNetHelper.registAction(ActionType.GetGroupBanneds, new GroupAction("bannedList", "gid"));
        AsyncNetHelper.registAction(ActionType.GetGroupBannedables, new GroupAction("bannedableList", "gid"));
        AsyncNetHelper.registAction(ActionType.KickGroup, new GroupAction("kick", "gid", "uids", "reason", "sdk_version", "trace_id"));
        AsyncNetHelper.registAction(ActionType.QuitGroup, new GroupAction("quit", "gid", "sdk_version", "trace_id"));
        AsyncNetHelper.registAction(ActionType.ModifyGroupInfo, new GroupAction("modify", "gid", "key", "value", "notify_all"));
        AsyncNetHelper.registAction(ActionType.SetGroupProfile, new GroupAction("setProfile", "gid", "key", "value"));
        AsyncNetHelper.registAction(ActionType.GRANT_ADMIN, new GroupAction("grantAdmin", "gid", "uid"));
        AsyncNetHelper.registAction(ActionType.RECOVER_ADMIN, new GroupAction("recoverAdmin", "gid", "uid"));
        AsyncNetHelper.registAction(ActionType.EXCHANGE_OWNER, new GroupAction("exchangeOwner", "gid", "uid"));
        AsyncNetHelper.registAction(ActionType.BANNED_MEMBERS, new GroupAction("banned", "gid", "uid", "action"));
        AsyncNetHelper.registAction(ActionType.GetJoinRequestList, new GroupAction("applyList", "gid", "last_id", "page_size", "trace_id"));
        AsyncNetHelper.registAction(ActionType.DeleteJoinRequest, new GroupAction("deleteApply", "gid", "apply_id", "trace_id"));
        // AsyncNetHelper sends this kind with its first two parameters swapped.
        AsyncNetHelper.registAction(ActionType.AcceptJoinRequest, new GroupAction("acceptApply", "apply_id", "gid", "sdk_version", "trace_id"));
        AsyncNetHelper.registAction(ActionType.RefuseJoinGroup, new GroupAction("refuseApply", "gid", "apply_id", "trace_id", "sdk_version", "nickname"));

        AppCommonHelper.registAction(AppCommonHelper.ActionType.GetLogonUserId, new AppCommonAction() {
            @Override
            public Object run(Object... params) {
                return UserUtilsLite.getUserId();
            }
        });
    }
}
