package com.qihoo.qchatkit.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.bean.GroupActiveListResultBean;
import com.qihoo.qchatkit.bean.GroupJoinResultBean;
import com.qihoo.qchatkit.manager.GroupManagerController;
import com.qihoo.qchatkit.view.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers of the group chat screens: group kinds, member names as the lists show them, the
 * placeholder cells of member grids, and the way to the group screens (each screen reads the
 * group as "chat_id").
 */
public class GroupUtils {

    static final String PKG = "com.qihoo.qchatkit.activity.";

    public static boolean isNormalGroup(int groupType) {
        return groupType == GroupManagerController.GROUP_TYPE_NORMAL;
    }

    public static boolean isKnightGroup(int groupType) {
        return groupType == GroupManagerController.GROUP_TYPE_KNIGHT;
    }

    public static boolean isBossClubGroup(int groupType) {
        return groupType == GroupManagerController.GROUP_TYPE_BOSSCLUB;
    }

    /** Whether the groups the SDK reported still hold this group. */
    public static boolean containsGroup(long groupId, Map<Long, QHGroup> groups) {
        return groups != null && groups.containsKey(groupId);
    }

    /** Whether the signed-in user is an admin of the group. */
    public static boolean isAdminself(QHGroup group) {
        if (group == null) {
            return false;
        }
        List<QHGroupMember> members = group.getMembers();
        String self = UserUtilsLite.getUserId();
        if (members == null || TextUtils.isEmpty(self)) {
            return false;
        }
        for (QHGroupMember member : members) {
            if (member != null && self.equals(String.valueOf(member.getUserId()))) {
                return member.isAdmin();
            }
        }
        return false;
    }

    /** A member's name in lists: at most 8 characters, longer ones cut with "...". */
    public static String nickName2DisplayName(String nickName) {
        return nickName2DisplayName(nickName, 8);
    }

    /** A member's name cut to maxLength characters followed by "..." when longer. */
    public static String nickName2DisplayName(String nickName, int maxLength) {
        if (TextUtils.isEmpty(nickName)) {
            return "";
        }
        if (maxLength > 0 && nickName.length() > maxLength) {
            return nickName.substring(0, maxLength) + "...";
        }
        return nickName;
    }

    /** A member's name inside a sentence (toasts, confirmations): quoted, at most 10 characters. */
    public static String nickName2DisplayName2(String nickName) {
        return "“" + nickName2DisplayName(nickName, 10) + "”";
    }

    /** The "add members" cell at the end of a member grid. */
    public static QHGroupMember createAddItem() {
        QHGroupMember item = new QHGroupMember();
        item.isAdd = true;
        return item;
    }

    /** The "remove members" cell at the end of a member grid. */
    public static QHGroupMember createDeleteItem() {
        QHGroupMember item = new QHGroupMember();
        item.isDelete = true;
        return item;
    }

    public static void showCustomToast(Context context, String text) {
        ToastUtils.showToast(context, text);
    }

    public static void gotoPersonalActivity(Context context, String uid) {
        if (!TextUtils.isEmpty(uid)) {
            ActivityJumpUtils.jumpPersonal(context, uid);
        }
    }

    public static void gotoPersonalActivity(Context context, long uid) {
        gotoPersonalActivity(context, String.valueOf(uid));
    }

    /** Opens the live room {@code liveId} that member {@code uid} is in. */
    public static void gotoWatchesActivity(Context context, String liveId, String uid) {
        ActivityJumpCenter.jumpToWatchLive(null, null, context, uid, liveId, null, null);
    }

    /** The admin list ("admin") or the banned list ("banned") of the group. */
    public static void gotoGroupAdminsActivity(Activity activity, long groupId, String managerType) {
        activity.startActivity(groupScreen(activity, "GroupAdminsActivity", groupId).putExtra("group_manager_type", managerType));
    }

    public static void gotoGroupLordTransferActivity(Activity activity, long groupId) {
        activity.startActivity(groupScreen(activity, "GroupLordTransferActivity", groupId));
    }

    public static void gotoGroupManagementActivity(Activity activity, long groupId, int groupType, boolean isLord) {
        activity.startActivity(groupScreen(activity, "GroupManagementActivity", groupId)
                .putExtra("group_type", groupType).putExtra("is_lord", isLord));
    }

    public static void gotoGroupActiveMarkActivity(Activity activity, long groupId) {
        activity.startActivity(groupScreen(activity, "GroupActiveMarkActivity", groupId));
    }

    /** Opens the screen that removes members, for a result (the removed members). */
    public static void gotoGroupClearPersonActivity(Activity activity, long groupId, int groupType, long ownerId, int requestCode) {
        activity.startActivityForResult(groupScreen(activity, "GroupClearPersonActivity", groupId)
                .putExtra("group_type", groupType).putExtra("owner_id", ownerId), requestCode);
    }

    /** Opens the screen that invites members to the group. */
    public static void gotoGroupAddPersonActivity(Activity activity, long groupId) {
        activity.startActivity(groupScreen(activity, "GroupAddPersonActivity", groupId));
    }

    /** Opens the screen that picks members to make admins ("admin") or to ban ("banned"). */
    public static void gotoGroupChooseMemberActivity(Activity activity, long groupId, String managerType) {
        activity.startActivity(groupScreen(activity, "GroupChooseMemberActivity", groupId).putExtra("group_manager_type", managerType));
    }

    /**
     * Fills in each member's missing first-letter and full pinyin from the nickname, sorts the list with
     * PinyinComparator, and returns the position of the first member under each index key.
     */
    public static ConcurrentHashMap<String, Integer> sortByPinyin(List<QHGroupMember> members) {
        for (QHGroupMember member : members) {
            if (member == null) {
                continue;
            }
            if (TextUtils.isEmpty(member.getNicknamePY())) {
                member.setNicknamePY(PingYinUtil.convFirstWordFirstLetter(member
                        .getNickname()));
            }
            if (TextUtils.isEmpty(member.getNicknamePYFull())) {
                member.setNicknamePYFull(PingYinUtil.getPingYin(member
                        .getNickname()));
            }
        }
        Collections.sort(members, new PinyinComparator());

        // calculate indexMap
        ConcurrentHashMap<String, Integer> indexMap = new ConcurrentHashMap<>();
        for (int i = 0, size = members.size(); i < size; i++) {
            QHGroupMember member = members.get(i);
            if (member == null) {
                continue;
            }
            String pinyin = member.getNicknamePYFull();
            if (TextUtils.isEmpty(pinyin)) {
                continue;
            }
            // The index key is the upper-cased first character of the full pinyin, and anything
            // outside A–Z falls under "#". For example, sorted full pinyins "ai", "bo", "bu", "9z"
            // give A→0, B→1, #→3. Only the first member of each key gets a non-empty firstChar.
            // Members with an empty full pinyin get no key and keep their firstChar.
            String index = pinyin.substring(0, 1).toUpperCase();
            if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(index)) {
                index = "#";
            }
            if (!indexMap.containsKey(index)) {
                // <A, 0>, <B, 1>, <X, 2>, <#, 3>
                member.firstChar = index;
                indexMap.put(index, i);
            } else {
                member.firstChar = "";
            }
        }
        return indexMap;
    }

    /** The letter index of member lists: "A" to "Z", then "#" for the rest. */
    public static List<TouchIndexView.TouchIndexBean> generateTouchIndexData() {
        List<TouchIndexView.TouchIndexBean> list = new ArrayList<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            list.add(new TouchIndexView.TouchIndexBean().setConstChar(String.valueOf(c)));
        }
        list.add(new TouchIndexView.TouchIndexBean().setConstChar("#"));
        return list;
    }

    /** Opens the group's chat screen, as the group list does. */
    public static void gotoGroupChatActivity(Activity activity, long groupId) {
        Intent intent = new Intent();
        intent.setAction("com.qihoo.qchatkit.activity.PepperGroupChatActivity");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("chat_id", groupId);
        activity.startActivity(intent);
        GlobalUtils.goActivity(activity);
    }

    /**
     * Asks the server to let the user join the group through an invitation (userId invited by
     * inviteId's sender; traceId traces the invitation). The answer says whether the user is in
     * or waits for approval.
     */
    public static void inviteJoin(long groupId, String userId, String inviteId, String traceId,
                                  ModelRequestListener<GroupJoinResultBean> listener) {
        ModelRequest<GroupJoinResultBean> request = new ModelRequest<>(1,
                "https://" + HttpConstant.GROUP_HOST + "/group/inviteJoin", listener);
        request.setModelClass(GroupJoinResultBean.class);
        request.addPostParameter("gid", String.valueOf(groupId));
        request.addPostParameter("uid", userId);
        request.addPostParameter("invite_id", inviteId);
        request.addPostParameter("trace_id", traceId);
        HttpClient.executeAsync(request);
    }

    /** Asks the server for the group's members sorted by activity (GroupActiveMarkActivity). */
    public static void activeList(long groupId, ModelRequestListener<GroupActiveListResultBean> listener) {
        ModelRequest<GroupActiveListResultBean> request = new ModelRequest<>(1,
                "https://" + HttpConstant.GROUP_HOST + "/group/activeList", listener);
        request.setModelClass(GroupActiveListResultBean.class);
        request.addPostParameter("gid", String.valueOf(groupId));
        HttpClient.executeAsync(request);
    }

    /**
     * Asks the server where the group's ask-a-question list stands: data.config holds the file's
     * url, name, MD5 and version.
     */
    public static void getQuestionsList(JsonRequestListener listener) {
        JsonRequest request = new JsonRequest("https://" + HttpConstant.GROUP_HOST + "/group/questionList", listener);
        HttpClient.executeAsync(request);
    }

    static Intent groupScreen(Context context, String screen, long groupId) {
        return new Intent().setClassName(context.getPackageName(), PKG + screen).putExtra("chat_id", groupId);
    }
}
