/*
 * Holds one chat contact's profile, verification, relationship and conversation state, and builds
 * it either from an author bean or from a server JSON string. Both factories stamp the signed-in
 * user's id as owner. The JSON path returns null and reports an im_contact event when a required
 * key is missing. getVerifiedName picks a display name by one of three priority policies,
 * appendExtJson and deleteExtJson keep a JSON string of extra data, and the Parcelable code writes
 * and reads every instance field in one fixed order.
 */
package com.bralefen.imchat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.engine.utils.JSONUtils;
import com.bralefen.apmlibrary.ReportManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.user.UserRemarkUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.R;
import com.bralefen.utils.StringUtilsLite;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keep stops code shrinking from removing or renaming this class, which matters because the author
 * path serializes beans with JSONUtils and the class is rebuilt from parcels by its CREATOR.
 */
@Keep
public class ContactBean implements Parcelable {

    public static final String KEY_EXPANSION_WALL_PREVIEW = "expansion_wall_preview";
    public static final String KEY_NOBEL = "nobel";
    private static final String TAG = "ContactBean";

    /**
     * Policy codes passed to getVerifiedName(int); any other value falls through the switch and
     * yields the empty string.
     */
    public static final int TYPE_NAME_PRIORITY_POLICY_DEFAULT = 10;  //获取到的名字优先差找 realname  nickname
    public static final int TYPE_NAME_PRIORITY_POLICY_REMARK = 20;   //获取到的名字优先差找 remark realname  nickname
    public static final int TYPE_NAME_PRIORITY_POLICY_ONLY_REMARK = 30; //获取到的名字只找 remark

    /**
     * Values meant for the accostStatus field; in this class they are only stored and parceled,
     * never compared.
     */
    public static final int ACCOST_STATUS_SENT_BY_SERVER = 1;
    public static final int ACCOST_STATUS_SENT = 2;
    public static final int ACCOST_STATUS_RECEIVED = 4;

    /**
     * Copies an author bean into a new contact, returning null when the author or its uid is
     * missing so callers never get a contact without a userid. Realname comes from the author's
     * verified name, and owner is the current user.
     */
    public static ContactBean convertAuchor2Contact(AuchorBean author) {
        if (author == null || TextUtils.isEmpty(author.getUid())) {
            return null;
        }
        ContactBean contact = new ContactBean();
        contact.setNickname(author.nickname);
        contact.setAvatar(author.avatar);
        contact.setLevel(author.level);
        contact.setExp(author.exp);
        contact.setFollowed(author.followed);
        // The raw author data string is preferred for other; only when it is empty is the whole
        // author serialized to JSON, and if that also comes out empty, other stays null.
        if (!TextUtils.isEmpty(author.data)) {
            contact.setOther(author.data);
        } else {
            String other = JSONUtils.toJson(author);
            if (!TextUtils.isEmpty(other)) {
                contact.setOther(other);
            }
        }
        // Friend status is not read from the author; it is true whenever the IM layer reports
        // stored messages for this uid.
        contact.setIsFriend(ImApi.getInstance().hasMessages(author.getUid()));
        contact.setOfficial(author.isOfficial());
        contact.setSystemGroup(author.isSystemGroup());
        contact.setError(author.errmsg);
        contact.setUserid(author.getUid());
        contact.setRealname(author.getVerifiedName());
        contact.setVerifiedType(author.getVerifiedType());
        contact.setVerified(author.verified);
        contact.setCredentials(author.getVerifiedDes());
        contact.setOwner(UserUtilsLite.getUserId());
        contact.setMysteryOnline(author.isMysteryOnline());
        return contact;
    }

    /**
     * Parses a server contact object. Keys read with getString, getBoolean, getInt or
     * getJSONObject are required, and a missing one throws JSONException, which is reported and
     * turns the whole result into null. Keys read with has or opt are optional and keep the field
     * defaults when absent.
     */
    public static ContactBean convertJson2Contact(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ContactBean contact = new ContactBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The uid is also kept in a local because the exposed check at the end may persist it.
            String uid = jsonObject.getString("userid");
            contact.setUserid(uid);
            String nickname = jsonObject.getString("nickname");
            contact.setNickname(nickname);
            String avatar = jsonObject.getString("avatar");
            contact.setAvatar(avatar);
            boolean verified = jsonObject.getBoolean("verified");
            contact.setVerified(verified);
            // verifiedinfo must be a nested object; type, status, error, official, credentials and
            // realname inside it are all required.
            JSONObject verifiedinfo = jsonObject.getJSONObject("verifiedinfo");
            int verifiedtype = verifiedinfo.getInt("type");
            contact.setVerifiedType(verifiedtype);
            int status = verifiedinfo.getInt("status");
            contact.setStatus(status);

            String message = verifiedinfo.getString("error");
            contact.setError(message);

            boolean official = verifiedinfo.getBoolean("official");
            contact.setOfficial(official);

            // systemGroup is the one optional key inside verifiedinfo, defaulting to false so
            // older payloads still parse.
            boolean systemGroup;
            if (verifiedinfo.has("systemGroup")) {
                systemGroup = verifiedinfo.getBoolean("systemGroup");
            } else {
                systemGroup = false;
            }
            contact.setSystemGroup(systemGroup);

            String credentials = verifiedinfo.getString("credentials");
            contact.setCredentials(credentials);
            String realname = verifiedinfo.getString("realname");
            // An empty realname falls back to the nickname, so realname is filled whenever the
            // nickname is. For example, realname "" and nickname "Kai" store "Kai" in both fields.
            if (TextUtils.isEmpty(realname)) {
                contact.setRealname(nickname);
            } else {
                contact.setRealname(realname);
            }
            int exp = jsonObject.getInt("exp");
            contact.setExp(exp);
            int level = jsonObject.getInt("level");
            contact.setLevel(level);

            // Only a non-empty noble object sets the mystery flag; a missing or empty one leaves
            // it false.
            JSONObject nobelJson = jsonObject.optJSONObject("noble");
            if (nobelJson != null && nobelJson.length() > 0) {
                boolean isMysteryOnline = nobelJson.optBoolean("mystery_online");
                contact.setMysteryOnline(isMysteryOnline);
            }

            // online_show and is_friend default to false when absent.
            boolean isOnline = jsonObject.optBoolean("online_show", false);
            contact.setIsOnline(isOnline);

            boolean isBook = jsonObject.optBoolean("is_friend", false);
            contact.setIsBook(isBook);

            if (jsonObject.has("other")) {
                String other_data = jsonObject.optString("other");
                contact.setOther(other_data);
            }

            if (jsonObject.has("followed")) {
                boolean followed = jsonObject.optBoolean("followed");
                contact.setFollowed(followed);
            }

            // A contact marked as a friend is always treated as followed too; isfriends false
            // leaves followed as set by the followed key.
            if (jsonObject.has("isfriends")) {
                boolean isfriends = jsonObject.optBoolean("isfriends");
                contact.setIsFriend(isfriends);
                if (contact.isFriend()) {
                    contact.setFollowed(true);
                }
            }

            // One fixed user id has its names replaced by a localized string resource and is
            // forced to followed and not a friend, overriding whatever the payload said above.
            // This check must stay after the friend and follow parsing or those would overwrite
            // it.
            if ("26398756".equals(contact.getUserid())) {
                String answ = StringUtilsLite.getString(R.string.special_contact_name);
                contact.setNickname(answ);
                contact.setRealname(answ);
                contact.setFollowed(true);
                contact.setIsFriend(false);
            }

            // Owner is the signed-in user, not a payload value, so the same server contact gets a
            // different owner per account.
            contact.setOwner(UserUtilsLite.getUserId());
            // optInt and optLong return 0 for a missing key, so absent stick data means not pinned
            // with a zero time.
            contact.setStick(jsonObject.optInt("stick"));

            contact.setStickTime(jsonObject.optLong("stickTime"));

            // individual equal to 1 marks the contact exposed. Only the first exposed uid is saved
            // to preferences; later exposed contacts do not replace it.
            boolean exposed = jsonObject.optInt("individual") == 1;
            contact.setExposed(exposed);
            if (exposed && !PreferenceManagerIM.isExposedUidSaved()) {
                PreferenceManagerIM.saveExposedUid(uid);
            }

            contact.setTagId(jsonObject.optInt("tagId"));
        } catch (JSONException e) {
            report(e.getMessage());
            return null;
        }
        return contact;
    }

    /**
     * Sends an im_contact analytics event carrying the current uid and, when non-empty, the error
     * text. Every exception is caught, so reporting can never break the parse failure path that
     * calls it.
     */
    public static void report(String errorMsg) {
        try {
            // 打点
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", UserUtilsLite.getUserId());
            if (!TextUtils.isEmpty(errorMsg)) {
                map.put("errorMsg", errorMsg);
            }
            ReportManager.reportEvent("im_contact", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int id;
    protected String userid;
    protected String nickname;
    protected String avatar;
    protected boolean verified;
    protected int status;
    protected String error;
    protected boolean official;
    protected boolean systemGroup;
    protected String credentials;
    protected int type;
    protected int verifiedType;
    /**
     * Pin flag; isStick treats only the value 1 as pinned.
     */
    protected int stick;
    protected long stickTime;

    protected String realname;
    protected long exp;
    protected int level;
    public boolean followed;
    private boolean exposed;
    protected String owner;
    public boolean isFriend;
    public boolean isBook;
    public boolean isOnline;
    protected boolean blocked;
    protected boolean replied;
    protected String pinyin;
    protected String firstchar;
    protected long datetime;
    protected String snippet;
    protected long unreadCount;
    protected long msgCount;
    /**
     * Free-form string holding either the author's raw data or the author serialized as JSON.
     */
    protected String other;
    /**
     * Starts at 1 rather than 0, so an unset contact already reports status 1.
     */
    protected int latestStatus = 1;
    protected int msgid;
    private int tagId;
    /**
     * Starts at 0, which matches none of the ACCOST_STATUS constants.
     */
    private int accostStatus = 0;

    private boolean isMysteryOnline;
    /**
     * Starts as the empty string so the ext JSON helpers treat a fresh contact as an empty object.
     */
    private String extJson = "";


    public int getAccostStatus() {
        return accostStatus;
    }

    public void setAccostStatus(int accostStatus) {
        this.accostStatus = accostStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isOfficial() {
        return official;
    }

    public void setOfficial(boolean official) {
        this.official = official;
    }

    public boolean isSystemGroup() {
        return systemGroup;
    }

    public void setSystemGroup(boolean systemGroup) {
        this.systemGroup = systemGroup;
    }

    /**
     * True when the contact is either a system group or official, so either flag alone is enough.
     */
    public boolean showInSystemNotice() {
        return systemGroup || official;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVerifiedType() {
        return verifiedType;
    }

    public void setVerifiedType(int verifiedType) {
        this.verifiedType = verifiedType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStick() {
        return stick;
    }

    public void setStick(int stick) {
        this.stick = stick;
    }

    /**
     * Any value other than exactly 1, including 2 or -1, counts as not pinned.
     */
    public boolean isStick() {
        return stick == 1;
    }

    public long getStickTime() {
        return stickTime;
    }

    public void setStickTime(long stickTime) {
        this.stickTime = stickTime;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getExp() {
        return exp;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isReplied() {
        return replied;
    }

    public void setReplied(boolean replied) {
        this.replied = replied;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFirstchar() {
        return firstchar;
    }

    public void setFirstchar(String firstchar) {
        this.firstchar = firstchar;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public boolean isFollowed() {
        return followed;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public boolean isMysteryOnline() {
        return isMysteryOnline;
    }

    public void setMysteryOnline(boolean mysteryOnline) {
        isMysteryOnline = mysteryOnline;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public boolean isBook() {
        return isBook;
    }

    public void setIsBook(boolean book) {
        isBook = book;
    }
    public boolean isOnline() {
        return isOnline;
    }


    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /*
        *  获取友好名字
        * */
    public String getVerifiedName() {
        return getVerifiedName(TYPE_NAME_PRIORITY_POLICY_DEFAULT);
    }

    /**
     * Returns a display name under the given policy. The default policy tries realname, then
     * nickname. The remark policy tries the user's remark first, then the same two fallbacks. The
     * remark-only policy returns the remark lookup's result as is. If nothing matches, the result
     * is the empty string.
     */
    public String getVerifiedName(int priority) {
        String returnName = "";
        switch (priority) {
            case TYPE_NAME_PRIORITY_POLICY_DEFAULT:
                if (!TextUtils.isEmpty(realname)) {
                    // Newlines are stripped so a name fits on one line; for example, "Ann\nLee"
                    // becomes "AnnLee".
                    returnName = realname.replace("\n", "");
                } else if (!TextUtils.isEmpty(nickname)) {
                    returnName = nickname.replace("\n", "");
                }
                break;

            case TYPE_NAME_PRIORITY_POLICY_REMARK:
                // The remark is looked up by userid on each call, so a remark edited elsewhere
                // shows up without touching this bean.
                String remarkName = UserRemarkUtils.getRemark(userid);
                if (remarkName != null && !TextUtils.isEmpty(remarkName)) {
                    // The remark is returned without newline stripping, unlike realname and
                    // nickname.
                    returnName = remarkName;
                } else if (!TextUtils.isEmpty(realname)) {
                    returnName = realname.replace("\n", "");
                } else if (!TextUtils.isEmpty(nickname)) {
                    returnName = nickname.replace("\n", "");
                }
                break;
            case TYPE_NAME_PRIORITY_POLICY_ONLY_REMARK:
                remarkName = UserRemarkUtils.getRemark(userid);
                // Returns the remark lookup's value without checking it.
                returnName = remarkName;
                break;
        }
        return returnName;
    }


    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public String getExtJson() {
        return extJson;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    /**
     * Parses the current extJson, or starts a new object when it is empty, sets key to value and
     * writes the text back. A later call with the same key replaces the earlier value.
     */
    public void appendExtJson(String key, JSONObject value) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(extJson)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(extJson);
            }
            jsonObject.put(key, value);
            // The field is only reassigned after a successful parse and put, so on a JSONException
            // the old string is kept unchanged.
            extJson = jsonObject.toString();
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Removes one key by reparsing and rewriting the string; deleting from an empty extJson leaves
     * it as "{}" rather than "".
     */
    public void deleteExtJson(String key) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(extJson)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(extJson);
            }
            jsonObject.remove(key);
            // As with appending, a parse failure leaves extJson as it was.
            extJson = jsonObject.toString();
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    public long getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(long msgCount) {
        this.msgCount = msgCount;
    }

    public int getLatestStatus() {
        return latestStatus;
    }

    public void setLatestStatus(int latestStatus) {
        this.latestStatus = latestStatus;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    /**
     * 是否是一个陌生人
     */
    public boolean isStrange() {
        // Any friend or followed flag alone is enough to stop a contact counting as a stranger.
        return !isFriend && !followed;
    }

    /**
     * 是否是一个未回复、未关注、未暴露且非官方的联系人
     */
    public boolean isUnFollowed() {
        return !isReplied()
                && !isFollowed()
                && !isExposed()
                && !isOfficial();
    }

    /**
     * Debug text only; exposed, stick, stickTime, tagId and accostStatus are not included.
     */
    @Override
    public String toString() {
        return "ContactBean{" +
                "id=" + id +
                ", userid='" + userid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", verified=" + verified +
                ", status=" + status +
                ", error='" + error + '\'' +
                ", official=" + official +
                ", systemGroup=" + systemGroup +
                ", credentials='" + credentials + '\'' +
                ", type=" + type +
                ", verifiedType=" + verifiedType +
                ", realname='" + realname + '\'' +
                ", exp=" + exp +
                ", level=" + level +
                ", followed=" + followed +
                ", owner='" + owner + '\'' +
                ", isFriend=" + isFriend +
                ", isBook=" + isBook +
                ", isOnline=" + isOnline +
                ", blocked=" + blocked +
                ", replied=" + replied +
                ", pinyin='" + pinyin + '\'' +
                ", firstchar='" + firstchar + '\'' +
                ", datetime=" + datetime +
                ", snippet='" + snippet + '\'' +
                ", unreadCount=" + unreadCount +
                ", msgCount=" + msgCount +
                ", other='" + other + '\'' +
                ", latestStatus=" + latestStatus +
                ", msgid=" + msgid +
                ", isMysteryOnline=" + isMysteryOnline +
                ", extJson=" + extJson +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, because a parcel stores only
     * values, not names. Adding a field means adding it at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.userid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        // Booleans are written as a single byte, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
        dest.writeString(this.error);
        dest.writeByte(this.official ? (byte) 1 : (byte) 0);
        dest.writeByte(this.systemGroup ? (byte) 1 : (byte) 0);
        dest.writeString(this.credentials);
        dest.writeInt(this.type);
        dest.writeInt(this.verifiedType);
        dest.writeInt(this.stick);
        dest.writeLong(this.stickTime);
        dest.writeString(this.realname);
        dest.writeLong(this.exp);
        dest.writeInt(this.level);
        dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.exposed ? (byte) 1 : (byte) 0);
        dest.writeString(this.owner);
        dest.writeByte(this.isFriend ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBook ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOnline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.replied ? (byte) 1 : (byte) 0);
        dest.writeString(this.pinyin);
        dest.writeString(this.firstchar);
        dest.writeLong(this.datetime);
        dest.writeString(this.snippet);
        dest.writeLong(this.unreadCount);
        dest.writeLong(this.msgCount);
        dest.writeString(this.other);
        dest.writeInt(this.latestStatus);
        dest.writeInt(this.msgid);
        // tagId, accostStatus, isMysteryOnline and extJson come last in both write and read;
        // inserting a field before them would shift every value after it.
        dest.writeInt(this.tagId);
        dest.writeInt(this.accostStatus);
        dest.writeByte(this.isMysteryOnline ? (byte) 1 : (byte) 0);
        dest.writeString(this.extJson);
    }

    /**
     * A no-argument constructor leaves every field at its declared default, which both factories
     * rely on before calling setters.
     */
    public ContactBean() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; a mismatch would silently assign
     * values to the wrong fields.
     */
    protected ContactBean(Parcel in) {
        this.id = in.readInt();
        this.userid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.verified = in.readByte() != 0;
        this.status = in.readInt();
        this.error = in.readString();
        this.official = in.readByte() != 0;
        this.systemGroup = in.readByte() != 0;
        this.credentials = in.readString();
        this.type = in.readInt();
        this.verifiedType = in.readInt();
        this.stick = in.readInt();
        this.stickTime = in.readLong();
        this.realname = in.readString();
        this.exp = in.readLong();
        this.level = in.readInt();
        this.followed = in.readByte() != 0;
        this.exposed = in.readByte() != 0;
        this.owner = in.readString();
        this.isFriend = in.readByte() != 0;
        this.isBook = in.readByte() != 0;
        this.isOnline = in.readByte() != 0;
        this.blocked = in.readByte() != 0;
        this.replied = in.readByte() != 0;
        this.pinyin = in.readString();
        this.firstchar = in.readString();
        this.datetime = in.readLong();
        this.snippet = in.readString();
        this.unreadCount = in.readLong();
        this.msgCount = in.readLong();
        this.other = in.readString();
        this.latestStatus = in.readInt();
        this.msgid = in.readInt();
        this.tagId = in.readInt();
        this.accostStatus = in.readInt();
        this.isMysteryOnline = in.readByte() != 0;
        this.extJson = in.readString();
    }

    /**
     * The Parcelable framework uses this creator to rebuild contacts and arrays of contacts from a
     * parcel.
     */
    public static final Creator<ContactBean> CREATOR = new Creator<ContactBean>() {
        @Override
        public ContactBean createFromParcel(Parcel source) {
            return new ContactBean(source);
        }

        @Override
        public ContactBean[] newArray(int size) {
            return new ContactBean[size];
        }
    };
}
