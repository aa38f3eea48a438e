/*
 * Turns the JSON body of a chat notice, or a message's text, into a short line of display text for
 * testing how messages look. getNoticeMsg parses the JSON and passes group actions to
 * getGroupNoticeMsg, which maps the action code to an enum and picks a per-action builder. The
 * builders read the nested "data" object. A parse or number error anywhere on that path is caught
 * in getNoticeMsg and yields an empty string. getDisplayNames joins contact names for a list of
 * user IDs, but nothing in the shown code calls it.
 */
package com.qihoo.qchatkit.test;

import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchatkit.utils.ContactUtils;
import com.qihoo.qchatkit.utils.NoticeMessageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@class describe: 测试消息显示处理工具
 */
public class TestMsgUtils {
    private static final String TAG = "TestMsgUtils";

    /**
     * Missing or non-numeric "action" reads as 0, so it falls outside the group range and gives
     * "".
     */
    public static String getNoticeMsg(String noticeMessageBody) {
        try {
            Logger.i(TAG, "ddyy getNoticeMsg : " + noticeMessageBody);
            JSONObject jsonObject = new JSONObject(noticeMessageBody);
            int actionValue = jsonObject.optInt("action");

            // Only codes 100 to 299 are treated as group notices; anything else gives "".
            if (actionValue >= 100 && actionValue < 300) {
                return getGroupNoticeMsg(actionValue, jsonObject);
            }
        } catch (Throwable e) {
        }
        return "";
    }


    public static String getLastMsgBrief(Message msg) {
        String lastNoticeMsg = "";

        Message.Type msgType = msg.getType();
        // Any non-notice message is cast to TextMessageBody, so its body must be text or the cast
        // throws.
        if (Message.Type.NOTICE == msgType) {
            NoticeMessageBody noticeMessageBody = (NoticeMessageBody) msg.getBody();
            return NoticeMessageUtils.getNoticeMsg(noticeMessageBody.getMessage()).getMsg().toString();
        } else {
            TextMessageBody textMessageBody = (TextMessageBody) msg.getBody();
            lastNoticeMsg = textMessageBody.getMessage();
        }
        return lastNoticeMsg;
    }

    private static String getGroupNoticeMsg(int actionValue, JSONObject data) {
        // A code with no matching enum value comes back as null and gives an empty string.
        QHGroup.Action action = QHGroup.Action.setValue(actionValue);
        if (action == null) {
            return "";
        }

        // The builders receive only the inner "data" object, not the whole notice.
        data = data.optJSONObject("data");
        if (data == null) {
            return "";
        }

        return getGroupNoticeMsg(action, data);
    }

    private static String getGroupNoticeMsg(QHGroup.Action action, JSONObject data) {
        if (QHGroup.Action.CREATE == action) {
            return getCreateGroupMsg(data);
        } else if (QHGroup.Action.JOIN == action) {
            return getCreateGroupMsg(data);
        } else if (QHGroup.Action.KICK == action) {
            return getKickGroupMsg(data);
        } else if (QHGroup.Action.QUIT == action) {
            // quitting shows no notice text
        } else if (QHGroup.Action.RENAME == action) {
            return getChangeNameGroupMsg(data);
        }
        return "";
    }


    /**
     * 获取ID的文本标识
     */
    private static String getDisplayNames(JSONArray array) {
        return getDisplayNames(array, new ArrayList<String>());
    }

    private static String getCreateGroupMsg(JSONObject data) {
        return "有人加入了群聊";
    }

    private static String getKickGroupMsg(JSONObject data) {
        return "有人被踢出群聊";
    }

    private static String getChangeNameGroupMsg(JSONObject data) {
        if (data == null) {
            return "";
        }

        String newName = data.optString("new_name");
        if (TextUtils.isEmpty(newName)) {
            return "";
        }

        String selfId = getSelfId();
        String operatorId = data.optString("operator");
        // A missing operator is read as "" and makes parseLong throw, which getNoticeMsg catches
        // and turns into "".
        long operatorIdLong = Long.parseLong(operatorId);

        // Comparing the re-formatted long normalizes the ID, so an operator "007" matches self ID
        // "7".
        if (selfId.equals(String.valueOf(operatorIdLong))) {
            return String.format("你修改群名为\"%s\"", newName);
        } else {

            String userName = ContactUtils.getDisplayName(operatorIdLong);
            return String.format("\"%s\"修改群名为\"%s\"", userName, newName);
        }
    }

    public static String getSelfId() {
        return QChatAgent.getInstance().getUserId();
    }

    private static String getDisplayNames(JSONArray array, String excludeId) {
        List<String> excludeIds = new ArrayList<>();
        excludeIds.add(excludeId);
        return getDisplayNames(array, excludeIds);
    }


    /**
     * An ID in excludeIds is skipped. An ID with no display name only raises unknownCount. IDs
     * must be numeric or Long.valueOf throws.
     */
    private static String getDisplayNames(JSONArray array, List<String> excludeIds) {
        String names = "";
        if (array != null && array.length() != 0) {
            List<String> displayNames = new ArrayList<>();

            int length = array.length();
            int unknownCount = 0;
            for (int i = 0; i < length; ++i) {
                String userId = array.optString(i);
                if (excludeIds != null && excludeIds.contains(userId)) {
                    continue;
                } else {
                    String displayName = ContactUtils.getDisplayName(Long.valueOf(array.optString
                            (i)));
                    if (TextUtils.isEmpty(displayName)) {
                        ++unknownCount;
                    } else {
                        displayNames.add(displayName);
                    }
                }

            }

            // A single known name with no unknowns is quoted, e.g. "A". Names A and B plus one
            // unknown give A、B、等. Names A and B with no unknowns drop the trailing separator and
            // give A、B.
            if (displayNames.size() == 1 && unknownCount == 0) {
                names = "\"" + displayNames.get(0) + "\"";
            } else if (displayNames.size() == 0) {
                names = "";
            } else {
                for (String displayName : displayNames) {
                    names = names + displayName + "、";
                }

                if (unknownCount > 0) {
                    names = names + "等";
                } else if (!TextUtils.isEmpty(names)) {
                    names = names.substring(0, names.length() - 1);
                }
            }
        }
        return names;
    }
}
