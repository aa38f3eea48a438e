/*
 * Turns a group-notice JSON string into the text shown in a chat. getNoticeMsg parses the string
 * and accepts only "action" codes from 100 to 999. The code is mapped through QHGroup.Action, and
 * the "data" object goes to one builder per action. Those builders read fields such as "operator",
 * "target_userids" and "extends", and several compare ids with the current user to choose
 * second-person wording. A parse failure or an out-of-range action gives an empty text with action
 * -1, and only the common-notice builder adds clickable or colored ranges.
 */
package com.qihoo.qchatkit.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.engine.utils.JSONUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.bean.CommonNoticeTipBeautifyExt;
import com.qihoo.qchatkit.bean.NoticeMsgParseResultBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMessageUtils {

    /**
     * Delegates with an empty exclusion list, so every id in the array is looked up.
     */
    private static String getDisplayNames(JSONArray array) {
        return getDisplayNames(array, new ArrayList<>());
    }

    /**
     * Wraps a single id to skip in a one-element exclusion list.
     */
    private static String getDisplayNames(JSONArray array, String extra) {
        List<String> extraIds = new ArrayList<>();
        extraIds.add(extra);
        return getDisplayNames(array, extraIds);
    }

    /**
     * Joins contact display names for the ids not in extraIds; a null extraIds excludes nothing.
     * One named id and no unnamed ones gives the name in double quotes. Several names with no
     * unnamed ids are joined by the separator with the last one cut off. If any id had no name,
     * the trailing separator stays and a suffix follows it. No named ids at all gives an empty
     * string.
     */
    private static String getDisplayNames(JSONArray array, List<String> extraIds) {
        String displayNames = "";
        if (null == array || array.length() == 0) {
            return displayNames;
        }
        List<String> nicknames = new ArrayList<>();
        int nicknamesSize = array.length();
        int noneNickNameCount = 0;
        for (int i = 0; i < nicknamesSize; ++i) {
            String id = array.optString(i);
            if (null == extraIds || !extraIds.contains(id)) {
                // Each id is parsed as a long, so a non-numeric entry throws NumberFormatException
                // out of this method.
                String nickName = ContactUtils.getDisplayName(Long.valueOf(array.optString(i)));
                if (TextUtils.isEmpty(nickName)) {
                    noneNickNameCount++;
                } else {
                    nicknames.add(nickName);
                }
            }
        }

        // Example: one named id plus one id with no name skips this return, builds "A、" and then
        // appends the suffix.
        if (nicknames.size() == 1 && noneNickNameCount == 0) {
            return "\"" + nicknames.get(0) + "\"";
        }

        if (nicknames.size() == 0) {
            return "";
        }

        for (String item : nicknames) {
            displayNames += item + "、";
        }

        if (noneNickNameCount > 0) {
            displayNames += "等";
        } else if (!TextUtils.isEmpty(displayNames)) {
            displayNames = displayNames.substring(0, displayNames.length() - 1);
        }

        return displayNames;
    }

    /**
     * Builds the announcement text from the current user's display name; "operator" is parsed
     * first, so a missing or non-numeric operator throws NumberFormatException.
     */
    private static String getPlacardGroupMsg(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }
        long operator = Long.parseLong(jsonObject.optString("operator"));
        return String.format("%s发布了群公告", ContactUtils.getDisplayName(QChatKitAgent.getUserId()));
    }

    /**
     * Returns extends.notice unchanged; optString gives an empty string when the key is missing.
     * jsonObject must be non-null here, as in the other builders without a null check.
     */
    private static String getPlacard2NewerMsg(JSONObject jsonObject) {
        JSONObject extJo = jsonObject.optJSONObject("extends");
        if (extJo != null) {
            String notice = extJo.optString("notice");
            return notice;
        }
        return "";
    }

    /**
     * An empty extends.nickname gives an empty notice rather than a sentence with no name.
     */
    private static String getApplyJoinGroupMsg(JSONObject jsonObject) {
        JSONObject extJo = jsonObject.optJSONObject("extends");
        if (extJo != null) {
            String nickname = extJo.optString("nickname");
            if (!TextUtils.isEmpty(nickname)) {
                return nickname + " 申请加入群聊";
            }
        }
        return "";
    }

    /**
     * Reads extends.user.nickname; unlike the apply text, an empty nickname still yields the quit
     * sentence with nothing in front.
     */
    private static String getQuitGroupMsg(JSONObject jsonObject) {
        JSONObject extJo = jsonObject.optJSONObject("extends");
        if (extJo != null) {
            JSONObject userJo = extJo.optJSONObject("user");
            if (userJo != null) {
                String nickname = userJo.optString("nickname");
                return nickname + "已退出群聊";
            }
        }
        return "";
    }

    /**
     * Returns extends.kick_msg unless the kicked ids include the current user or "all". In that
     * case a second-person text is built, with extends.reason inserted when it is non-empty.
     */
    private static String getKickGroupMsg(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }

        JSONArray targetUserIds = jsonObject.optJSONArray("target_userids");
        if (targetUserIds == null || targetUserIds.length() == 0) {
            return "";
        }

        String reason = null, kickMsg = "";
        JSONObject extJo = jsonObject.optJSONObject("extends");
        if (null != extJo) {
            reason = extJo.optString("reason");
            kickMsg = extJo.optString("kick_msg");
        }

        List<String> ids = new ArrayList<>();
        // If an element can't be read as a string, the catch keeps the ids collected so far and
        // the check runs on that partial list.
        try {
            for (int i = 0; i < targetUserIds.length(); ++i) {
                ids.add(targetUserIds.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example: target_userids ["all"] makes every member see the second-person text instead of
        // kick_msg.
        if (isToMe(ids)) {
            StringBuffer message = new StringBuffer();
            if (TextUtils.isEmpty(reason)) {
                message.append("你已经被移除该群聊");
            } else {
                message.append("你因为");
                message.append(reason);
                message.append("被移除该群聊");
            }
            kickMsg = message.toString();
        }
        return kickMsg;
    }

    /**
     * Needs a non-empty target_userids and a non-empty extends.owner, otherwise returns empty. The
     * first entry of extends.new_members decides the text: the current user gets a welcome line,
     * and anyone else is named by its nickname, or by the default label when it has no nickname
     * key.
     */
    private static String getJoinGroupMsg(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }

        JSONArray targetUserIds = jsonObject.optJSONArray("target_userids");
        JSONObject ext = jsonObject.optJSONObject("extends");
        String owner = null;
        if (ext != null) {
            owner = ext.optString("owner");
        }

        if (targetUserIds == null || targetUserIds.length() == 0) {
            return "";
        }
        // Past this check ext is non-null, since a non-empty owner can only come from ext.
        if (TextUtils.isEmpty(owner)) {
            return "";
        }
        String showName = "新人";//默认
        JSONArray newMembers = ext.optJSONArray("new_members");
        if (newMembers != null && newMembers.length() > 0) {
            JSONObject newMemberJo = newMembers.optJSONObject(0);
            if (newMemberJo != null) {
                String newMId = newMemberJo.optString("uid");
                // str2long converts the uid string so it can be compared with the numeric current
                // user id.
                if (QChatKitAgent.getUserId() == CommonUtils.str2long(newMId)) {
                    return "欢迎加入群聊";
                }
                // has() is checked, so a present but empty nickname gives an empty name rather
                // than the default label.
                if (newMemberJo.has("nickname")) {
                    showName = newMemberJo.optString("nickname");
                }
            }
        }

        return new StringBuffer()
                .append(showName).append("加入了群聊")
                .toString();
    }

    /**
     * Chooses one of three string resources by who renamed the group and formats extends.gname
     * into it. The current user is checked first, then the owner (extends.owner equal to operator
     * as strings); anyone else gets the admin wording.
     */
    private static String getNameGroupMsg(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }

        String operator = jsonObject.optString("operator");
        JSONObject ext = jsonObject.optJSONObject("extends");
        String owner = null;
        if (ext != null) {
            owner = ext.optString("owner");
        }
        String gname = ext != null ? ext.optString("gname") : "";

        if (TextUtils.isEmpty(operator)) {
            return "";
        }

        // A non-numeric operator throws NumberFormatException here.
        if (Long.parseLong(operator) == QChatKitAgent.getUserId()) {
            return String.format(AppEnvLite.getContext().getString(R.string.group_you_modify_name), gname);
        }
        if (TextUtils.equals(owner, operator)) {// 群主修改群名称
            return String.format(AppEnvLite.getContext().getString(R.string.group_owner_modify_name), gname);
        }
        return String.format(AppEnvLite.getContext().getString(R.string.group_admin_modify_name), gname);
    }

    /**
     * Gives text only when operator is the current user and target_userids is non-empty; every
     * other case returns empty.
     */
    private static String getCreateGroupMsg(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }

        JSONArray targetUserIds = jsonObject.optJSONArray("target_userids");
        if (targetUserIds == null || targetUserIds.length() == 0) {
            return "";
        }
        long userId = QChatKitAgent.getUserId();
        // A missing or non-numeric operator throws NumberFormatException.
        long operator = Long.parseLong(jsonObject.optString("operator"));
        if (operator == userId) {
            return "你创建了群聊";
        }
        return "";
    }

    /**
     * 恢复群管理员
     */
    private static String getRecoverAdminMsg(JSONObject jsonObject) {
        // Without extends.removed_admin the fallback text is returned. If the removed admin is the
        // current user, the text names the owner; otherwise it names the removed admin. Names
        // longer than five chars keep the first five plus "...", so a seven-char nickname shows
        // five chars and the ellipsis.
        String ownerNickName = "";

        JSONObject ext = jsonObject.optJSONObject("extends");

        if (ext != null) {
            ownerNickName = ext.optString("owner_nickname");
        }

        JSONObject removedAdmin = ext != null ? ext.optJSONObject("removed_admin") : null;
        String result = "未知群管理员变动消息";
        if (removedAdmin != null) {
            // optLong gives 0 when uid is missing, which matches only a current user id of 0.
            long uid = removedAdmin.optLong("uid");
            String nickName = removedAdmin.optString("nickname");

            if (QChatKitAgent.getUserId() == uid) {
                // Type1 : 作为管理员
                result = "你已被群主 \"" + (ownerNickName.length() > 5 ? (ownerNickName.substring(0, 5) + "...") : ownerNickName) + "\" 从群管理员中移除";
            } else {
                // Type2 : 自己设置别人
                result = "已将 “" + (nickName.length() > 5 ? (nickName.substring(0, 5) + "...") : nickName) + "”" + " 从群管理员中移除";
            }
        }

        return result;
    }

    /**
     * 获取授予管理员
     */
    private static String getGrantAdminMsg(JSONObject jsonObject) {
        // Same flow as the recover builder, but reads extends.granted_admin and uses the "set as
        // admin" wording, with the same five-char truncation.
        String ownerNickName = "";

        JSONObject ext = jsonObject.optJSONObject("extends");

        if (ext != null) {
            ownerNickName = ext.optString("owner_nickname");
        }

        JSONObject grantedAdmin = ext != null ? ext.optJSONObject("granted_admin") : null;
        String result = "未知群管理员变动消息";
        if (grantedAdmin != null) {
            long uid = grantedAdmin.optLong("uid");
            String nickName = grantedAdmin.optString("nickname");

            if (QChatKitAgent.getUserId() == uid) {
                // Type1 : 作为管理员
                result = "你已被群主 \"" + (ownerNickName.length() > 5 ? (ownerNickName.substring(0, 5) + "...") : ownerNickName) + "\" 设置为群管理员";

            } else {
                // Type2 : 自己设置别人
                result = "已将 “" + (nickName.length() > 5 ? nickName.substring(0, 5) + "..." : nickName) + "”"
                        + " 添加为群管理员";
            }
        }

        return result;
    }

    //群主变动
    private static String getExchangeOwnerMsg(JSONObject jsonObject) {
        // Reads extends.new_owner and new_owner_nickname; the current user gets a direct line, and
        // anyone else is quoted with the name cut to five chars plus "...". A missing extends
        // keeps the fallback text.
        JSONObject ext = jsonObject.optJSONObject("extends");
        String result = "未知群主变动消息";
        if (ext != null) {
            long newOwnerId = ext.optLong("new_owner");
            String newOwnerNickName = ext.optString("new_owner_nickname");

            if (QChatKitAgent.getUserId() == newOwnerId) {
                // Type1 : 作为新群主
                result = "你已成为新群主";
            } else {
                // Type2 : 自己不是新群主
                result = "\"" +
                        (newOwnerNickName.length() > 5 ? (newOwnerNickName.substring(0, 5) + "...") : newOwnerNickName)
                        + "\" 已成为新群主";
            }
        }
        return result;
    }

    /**
     * Builds a congratulation from extends.uid, nickname and icon_name. The nickname is passed
     * with 4 to GroupUtils.nickName2DisplayName.
     */
    private static String getActiveStatusChangeMsg(JSONObject jsonObject) {
        if (jsonObject == null) {
            return "";
        }
        String userId = "";
        String nickName = "";
        String tagName = "";
        JSONObject ext = jsonObject.optJSONObject("extends");
        if (ext != null) {
            userId = ext.optString("uid");
            nickName = ext.optString("nickname");
            tagName = ext.optString("icon_name");
        }

        String who = GroupUtils.nickName2DisplayName(nickName, 4);
        String intro = "恭喜";

        // The uid string is compared with UserUtilsLite's id; the current user is addressed
        // directly, and another member's name is wrapped in full-width quotes.
        if (TextUtils.equals(userId, UserUtilsLite.getUserId())) {// 自己
            who = "你";
            intro += who;
            intro += "今日获得";
        } else {// 群成员
            intro += "“";
            intro += who;
            intro += "”";
            intro += "今日获得";
        }

        intro += tagName;
        intro += "标识";
        return intro;
    }

    /**
     * 声明：群成员被禁言
     */
    private static String getBannedMembers(JSONObject jsonObject) {
        // Returns extends.msg only when the current user's id is in target_userids; any other
        // member gets an empty notice.
        String cotent = "";
        JSONObject extJo = jsonObject.optJSONObject("extends");
        if (null != extJo) {
            cotent = extJo.optString("msg");
        }

        // target_userids is read as its raw string and parsed by JSONUtils into a String list; a
        // null or empty list returns empty.
        List<String> targetIds = JSONUtils.fromJsonArray(String[].class, jsonObject.optString("target_userids"));
        if (null == targetIds || targetIds.isEmpty()) {
            return "";
        }

        int len = targetIds.size();
        for (int i = 0; i < len; i++) {
            // The numeric current user id is compared as its decimal string.
            if (String.valueOf(QChatKitAgent.getUserId()).equals(targetIds.get(i))) {
                return cotent;
            }
        }
        return "";
    }

    /**
     * 判断提到的人包含自己
     */
    private static boolean isToMe(List<String> targetUserIds) {
        // Uses QChatAgent's user id string; an empty id makes every list miss, even one holding
        // "all", which is otherwise matched ignoring case.
        String curUid = QChatAgent.getInstance().getUserId();
        if (TextUtils.isEmpty(curUid)) {
            return false;
        }
        for (String uid : targetUserIds) {
            if (curUid.equals(uid) || "all".equalsIgnoreCase(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any Throwable thrown while parsing or building, such as malformed JSON or a failed number
     * parse, is swallowed. Those cases, and actions outside 100 to 999, give action -1 with an
     * empty text. jsonObject in the result is null when the constructor itself failed.
     */
    public static NoticeMsgParseResultBean getNoticeMsg(String jsonStr) {
        NoticeMsgParseResultBean noticeMsgParseResultBean = null;
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(jsonStr);
            int pos = jsonObject.optInt("action");

            // Example: action 5 or 1000 skips the builders and ends in the -1 result; action 150
            // reaches getGroupNoticeMsg.
            if (pos >= 100 && pos < 1000) {
                noticeMsgParseResultBean = new NoticeMsgParseResultBean(pos, getGroupNoticeMsg(pos, jsonObject), jsonObject);
            }
        } catch (Throwable e) {
            // 无法构建json 或无法解析，转不成功
        }

        if (null == noticeMsgParseResultBean) {
            noticeMsgParseResultBean = new NoticeMsgParseResultBean(-1, new SpannableStringBuilder(""), jsonObject);
        }

        return noticeMsgParseResultBean;
    }

    /**
     * 获取通用通知提示
     * 带样式通知提示
     */
    private static SpannableStringBuilder getCommonNoticeTips(JSONObject jsonObject) {

        // Appends extends.msg, then styles ranges from the entries parsed out of the extends.ext
        // JSON array. Each range starts at entry.offset and spans the length of entry.text. A
        // non-empty schema adds a click that opens it in an in-app page, and a non-empty color
        // adds a foreground color.
        SpannableStringBuilder notice = new SpannableStringBuilder("");
        if (jsonObject == null) {
            return notice;
        }
        JSONObject extJo = jsonObject.optJSONObject("extends");
        if (null == extJo) {
            return notice;
        }

        String msg = extJo.optString("msg");
        String ext = extJo.optString("ext");
        List<CommonNoticeTipBeautifyExt> extList = null;
        if (!TextUtils.isEmpty(ext)) {
            // A malformed ext string is logged and leaves extList null, so msg is returned
            // unstyled.
            try {
                extList = JSONUtils.fromJsonArray(CommonNoticeTipBeautifyExt[].class, ext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notice.append(msg);

        if (extList == null || extList.size() <= 0) {
            return notice;
        }

        for (CommonNoticeTipBeautifyExt currentExt : extList) {
            // The contains check only decides whether an entry is applied; the start comes from
            // the entry's offset. Example: msg "abc", text "bc", offset 1 styles chars 1 to 3.
            if (TextUtils.isEmpty(msg)
                    || currentExt == null || TextUtils.isEmpty(currentExt.text)
                    || !msg.contains(currentExt.text)) {
                continue;
            }
            int start = currentExt.offset;
            if (!TextUtils.isEmpty(currentExt.schema)) {
                // The click handler captures currentExt, so each span opens its own schema.
                notice.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        JumpUtils.H5Inner.create(currentExt.schema).start(AppEnvLite.getContext());
                    }
                }, start, start + currentExt.text.length(), 18);
            }

            if (!TextUtils.isEmpty(currentExt.color)) {
                // Color.parseColor throws on an unrecognized color string; that reaches the catch
                // in getNoticeMsg and turns the whole notice into the -1 result.
                notice.setSpan(new ForegroundColorSpan(Color.parseColor(currentExt.color)), start, start + currentExt.text.length(), 18);
            }
        }


        return notice;


    }

    private static SpannableStringBuilder getGroupNoticeMsg(int pos, JSONObject jsonObject) {
        // An unknown code yields an empty text, but the result still carries pos rather than -1.
        QHGroup.Action qiheGroupNoticeEnum = QHGroup.Action.setValue(pos);
        if (qiheGroupNoticeEnum == null) {
            return new SpannableStringBuilder("");
        }

        // The builders read from the "data" object, not the top-level JSON.
        JSONObject dataJsonObj = jsonObject.optJSONObject("data");
        if (null == dataJsonObj) {
            return new SpannableStringBuilder("");
        }

        return getGroupNoticeMsg(qiheGroupNoticeEnum, dataJsonObj);
    }

    private static SpannableStringBuilder getGroupNoticeMsg(QHGroup.Action action, JSONObject jsonObject) {
        // CREATE and any action with no branch leave notice empty. COMMON_NOTICE_TIPS returns its
        // styled builder directly, while other texts are wrapped plain.
        String notice = "";
        if (QHGroup.Action.CREATE == action) {
            // 创建群聊不显示消息
        } else if (QHGroup.Action.JOIN == action) {
            notice = getJoinGroupMsg(jsonObject);
        } else if (QHGroup.Action.KICK == action) {
            notice = getKickGroupMsg(jsonObject);
        } else if (QHGroup.Action.QUIT == action) {
            notice = getQuitGroupMsg(jsonObject);
        } else if (QHGroup.Action.RENAME == action) {
            notice = getNameGroupMsg(jsonObject);
        } else if (QHGroup.Action.APPLY_JOIN_GROUP == action) {
            notice = getApplyJoinGroupMsg(jsonObject);
        } else if (QHGroup.Action.RECOVER_ADMIN == action) {
            notice = getRecoverAdminMsg(jsonObject);

        } else if (QHGroup.Action.GRANT_ADMIN == action) {
            notice = getGrantAdminMsg(jsonObject);

        } else if (QHGroup.Action.EXCHANGE_OWNER == action) {
            notice = getExchangeOwnerMsg(jsonObject);

        } else if (QHGroup.Action.ACTIVE_STATUS_CHANGE == action) {
            notice = getActiveStatusChangeMsg(jsonObject);
        } else if (QHGroup.Action.NEWER_JOIN_NOTICE == action) {
            notice = getPlacard2NewerMsg(jsonObject);
        } else if (QHGroup.Action.BANNED_MEMBER == action) { //群成员被禁言
            notice = getBannedMembers(jsonObject);
        } else if (QHGroup.Action.COMMON_NOTICE_TIPS == action) {
            return getCommonNoticeTips(jsonObject);
        }


        return new SpannableStringBuilder(notice);
    }
}
