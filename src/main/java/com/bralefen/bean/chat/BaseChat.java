/*
 * Base type for chat messages received in a room: it holds the shared message fields, moves them
 * through Parcels and dumps them as JSON for reporting. Subclasses fill their own fields in
 * parseExtends. When parcelled, they append their data after the fields written here and read it
 * back after calling this class's Parcel constructor. replaceDirectedMessageType rewrites a few
 * type codes, and compareTo treats all messages as equal.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChat implements Parcelable, Comparable<BaseChat> {
    public long prasetime;
    /**
     * 聊天消息事件发生时间
     */
    public long eventtime;
    /**
     * action
     */
    public int action;
    /**
     * 聊天类型
     */
    public int type;
    /**
     * time is carried through Parcels but left out of report().
     */
    public long time;
    /**
     * 聊天消息事件发生房间ID
     */
    public String roomId;
    /**
     * errno
     */
    public int errno;
    /**
     * errmsg
     */
    public String errmsg;
    /**
     * 在线人数
     */
    public int memberCount;
    /**
     * 消息具体内容JSON
     */
    public String text;
    /**
     * 同步ID
     */
    public String sync;
    /**
     * 业务侧版本号
     */
    public long version;
    /**
     * 每个房间唯一
     */
    public long _id;
    public String business;
    /**
     * 如果该消息是来自历史纪录，需要标记true
     */
    public boolean addHistory;
    /**
     * 规则
     */
    public List<ChatRuleBean> rule;

    public BaseChat() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them; addHistory is not parcelled and
     * comes back false.
     */
    protected BaseChat(Parcel in) {
        action = in.readInt();
        type = in.readInt();
        time = in.readLong();
        roomId = in.readString();
        errno = in.readInt();
        errmsg = in.readString();
        memberCount = in.readInt();
        text = in.readString();
        sync = in.readString();
        version = in.readLong();
        _id = in.readLong();
        prasetime = in.readLong();
        eventtime = in.readLong();
        rule = in.createTypedArrayList(ChatRuleBean.CREATOR);
        business = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.action);
        dest.writeInt(this.type);
        dest.writeLong(this.time);
        dest.writeString(this.roomId);
        dest.writeInt(this.errno);
        dest.writeString(this.errmsg);
        dest.writeInt(this.memberCount);
        dest.writeString(this.text);
        dest.writeString(this.sync);
        dest.writeLong(this.version);
        dest.writeLong(this._id);
        dest.writeLong(this.prasetime);
        dest.writeLong(this.eventtime);
        dest.writeTypedList(this.rule);
        dest.writeString(this.business);
    }

    /**
     * Subclasses read their message-specific fields from json here and return their verdict on the
     * message, as ChatActiveNotice does by returning false for types it does not handle.
     */
    public abstract boolean parseExtends(int msgType, JSONObject json) throws JSONException;

    public void reportExtend() {
    }

    /**
     * Every pair compares as equal, so a stable sort such as Collections.sort keeps messages in
     * insertion order.
     */
    @Override
    public int compareTo(@NonNull BaseChat o) {
        return 0;
    }

    /**
     * Maps five directed type codes to ordinary codes, e.g. 256 becomes 123 and 384 becomes 317;
     * any other type stays as is. Calling it twice is harmless, because no target code is itself a
     * source code.
     */
    public void replaceDirectedMessageType() {
        switch (type) {
            case 256:
                this.type = 123;
                break;
            case 257:
                this.type = 131;
                break;
            case 258:
                this.type = 30;
                break;
            case  259:
                this.type= 9;
                break;
            case 384:
                this.type=317;
        }
    }

    /**
     * Builds a fresh JSON snapshot of the shared fields, and because it is final, subclasses
     * cannot change it. A JSONException is logged, and the object is returned holding only the
     * keys put before the failure.
     */
    public final JSONObject report() {
        JSONObject object = new JSONObject();
        try {
            object.put("action", action);
            object.put("type", this.type);
            object.put("roomId", this.roomId);
            object.put("errno", errno);
            object.put("errMsg", errmsg);
            object.put("memberCount", memberCount);
            if (text != null) {
                // Text that starts with '{' and ends with '}' is embedded as a nested object, e.g.
                // {"a":1}; other text, such as hi, is stored as a string. Braced text that fails
                // to parse throws, so sync and the later keys are missing.
                if (text.startsWith("{") && text.endsWith("}")) {
                    object.put("text", new JSONObject(text));
                } else {
                    object.put("text", text);
                }
            }
            object.put("sync", sync);
            object.put("version", version);
            object.put("_id", _id);
            object.put("prasetime", prasetime);
            object.put("eventtime", eventtime);
            object.put("rule", "rule");
            object.put("business", business);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Pair of a mode string and an expire value, parcelled in that order.
     */
    public static class Disturb implements Parcelable {
        public String mode;
        public long expire;

        public Disturb() {

        }

        protected Disturb(Parcel in) {
            mode = in.readString();
            expire = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.mode);
            dest.writeLong(this.expire);
        }

        public static final Creator<Disturb> CREATOR = new Creator<Disturb>() {
            @Override
            public Disturb createFromParcel(Parcel in) {
                return new Disturb(in);
            }

            @Override
            public Disturb[] newArray(int size) {
                return new Disturb[size];
            }
        };
    }
}
