package com.qihoo.qchat.model;

import android.text.TextUtils;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Group notice (join, kick, quit, rename, admin changes, ...): the raw notice text
 * {"action": n, "data": {"gid", "operator", "target_userids", "extends"}} as it arrived, the
 * action and the data object.
 */
public class NoticeMessageBody extends MessageBody {

    private final String message;
    private QHGroup.Action action;
    private JSONObject data;

    public NoticeMessageBody(String message) {
        this.message = message;
        try {
            JSONObject json = new JSONObject(message);
            action = QHGroup.Action.setValue(json.optInt("action"));
            data = json.optJSONObject("data");
        } catch (Throwable e) {
        }
    }

    public String getMessage() {
        return message;
    }

    public QHGroup.Action getAction() {
        return action;
    }

    public void setAction(int actionValue) {
        action = QHGroup.Action.setValue(actionValue);
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /** The user who caused the notice ("operator" of the data), "" when none. */
    public String getOperatorId() {
        return data == null ? "" : data.optString("operator");
    }

    /** Ids of the users the notice is about ("target_userids" of the data). */
    public List<String> getTargetUserIds() {
        List<String> ids = new ArrayList<>();
        if (data == null) return ids;
        JSONArray array = data.optJSONArray("target_userids");
        if (array == null) return ids;
        for (int i = 0; i < array.length(); i++) {
            String id = array.optString(i);
            if (!TextUtils.isEmpty(id)) ids.add(id);
        }
        return ids;
    }

    /** True when the signed-in user is among the users the notice is about. */
    public boolean isToMe() {
        return getTargetUserIds().contains(QChatAgent.getInstance().getUserId());
    }

    /** True when the operator is the owner of the notice's group as this device knows it. */
    public boolean isOwner() {
        if (data == null) return false;
        QHGroup group = QChatAgent.getInstance().getGroupInfo(data.optLong("gid"));
        return group != null && group.getOwnerId() != 0
                && group.getOwnerId() == CommonUtils.str2long(getOperatorId());
    }

    /**
     * True when the notice is about the signed-in user, or that user owns the group of the given
     * conversation.
     */
    public boolean isToMeOrAdmin(long conversationId) {
        if (isToMe()) return true;
        QHGroup group = QChatAgent.getInstance().getGroupInfo(conversationId);
        return group != null
                && group.getOwnerId() == CommonUtils.str2long(QChatAgent.getInstance().getUserId());
    }

    /**
     * The group notice that a notice's data carries in "extends" (or the object itself when it has
     * no "extends"); null for null.
     */
    public static QHGroup.GroupNotice parseJson(JSONObject json) {
        if (json == null) return null;
        JSONObject ext = json.optJSONObject("extends");
        QHGroup group = new QHGroup();
        group.parseNoticeInfo(ext != null ? ext : json);
        return group.getGroupNotice();
    }

    @Override
    public String toString() {
        return message == null ? "" : message;
    }
}
