/*
 * Parses a type 14 chat message describing a user entering the room. For that type it reads rank
 * and contribution numbers, noble, boss and admin flags, icon strings and several nested beans.
 * Each nested object is decoded through JSONUtils or KnightBean only when present. Any other type
 * is accepted without reading anything. Writing to and reading from a Parcel share one fixed field
 * order after the superclass part. guard and relation_info are not included in that order.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AnchorRelationInfo;
import com.bralefen.bean.AuchorGuardInfo;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.KnightBean;
import com.bralefen.bean.MemberInfo;
import com.bralefen.bean.RoomUserPackage;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bossclub.BossClubInfo;

import org.json.JSONObject;

public class ChatJoinSelf extends BaseChat {
    private static final String TAG = "ChatJoinQuit";

    public long rank;

    public long contribute_rank;
    public long contribute_score;
    public boolean isNewNoble;
    public boolean isBoss;
    public BossClubInfo bossClubInfo;
    public boolean is_room_admin;
    public String role_icon;
    public String name_skin;
    public ClubBean club;
    public String talent_verify_icon;
    public String make_friend_verify_icon;
    public KnightBean knight;
    /**
     * Stays null when the message has no equipments object; the same holds for member.
     */
    public EquipmentsBean equipmentsBean = null;
    public MemberInfo member = null;
    public RoomUserPackage room_user_package;
    public String nickname;
    public String avatar;
    public AuchorGuardInfo guard;
    public AnchorRelationInfo relation_info;

    public ChatJoinSelf() {
    }

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        // Only type 14 is parsed; for every other type the fields keep their defaults and the
        // method still returns true.
        if (type == 14) {
            try {
                rank = jsonObject.optLong("rank");
                contribute_rank = jsonObject.optLong("contribute_rank");
                contribute_score = jsonObject.optLong("contribute_score");
                isNewNoble = jsonObject.optBoolean("is_new_noble");
                nickname = jsonObject.optString("nickname");
                avatar = jsonObject.optString("avatar");

                // optJSONObject gives null for a missing or non-object value, so each nested bean
                // is replaced only when its object is present.
                JSONObject equipmentsJsonObject = jsonObject.optJSONObject("equipments");
                if (equipmentsJsonObject != null) {
                    equipmentsBean = (EquipmentsBean) JSONUtils.fromJson(EquipmentsBean.class, equipmentsJsonObject.toString());
                }

                JSONObject room_user_packageJsonObj = jsonObject.optJSONObject("room_user_package");
                if (room_user_packageJsonObj != null) {
                    room_user_package = (RoomUserPackage) JSONUtils.fromJson(RoomUserPackage.class, room_user_packageJsonObj.toString());
                }

                JSONObject mMemberObj = jsonObject.optJSONObject("member");
                if (mMemberObj != null) {
                    member = (MemberInfo) JSONUtils.fromJson(MemberInfo.class, mMemberObj.toString());
                }

                // Boss and admin flags read as false when absent.
                isBoss = jsonObject.optBoolean("is_boss");
                JSONObject mBossClubInfo = jsonObject.optJSONObject("bossClubInfo");
                if (mBossClubInfo!=null) {
                    bossClubInfo = (BossClubInfo) JSONUtils.fromJson(BossClubInfo.class,mBossClubInfo.toString());
                }
                is_room_admin = jsonObject.optBoolean("is_room_admin");

                // optString returns the text of any non-null value, so club parses whether the
                // server sends an object or a JSON string; an absent club leaves the field
                // unchanged.
                String clubStr = jsonObject.optString("club");
                role_icon = jsonObject.optString("role_icon");
                name_skin = jsonObject.optString("name_skin");
                talent_verify_icon = jsonObject.optString("talent_verify_icon");
                make_friend_verify_icon = jsonObject.optString("make_friend_verify_icon");
                if (!TextUtils.isEmpty(clubStr)) {
                    club = (ClubBean) JSONUtils.fromJson(ClubBean.class, clubStr);
                }

                // Parsed the same way as club; an absent knight leaves the field as it was.
                String knightStr = jsonObject.optString("knight");
                if (!TextUtils.isEmpty(knightStr)) {
                    knight = KnightBean.parseFromChatJson(knightStr);
                }
                JSONObject relation_infoJsonObj = jsonObject.optJSONObject("relation_info");
                if (relation_infoJsonObj!=null) {
                    relation_info = JSONUtils.fromJson(AnchorRelationInfo.class,relation_infoJsonObj.toString());
                }
                JSONObject guardJsonObj = jsonObject.optJSONObject("guard");
                if (guardJsonObj!=null) {
                    guard = JSONUtils.fromJson(AuchorGuardInfo.class,guardJsonObj.toString());
                }

            } catch (Exception e) {
                // Fields assigned before the failure keep their new values even though the message
                // is reported as failed.
                e.printStackTrace();
                return false;
            }
        }
        // Also reached for types other than 14.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; guard and relation_info are not written, so
        // they are null after unparcelling.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.rank);
        dest.writeLong(this.contribute_rank);
        dest.writeLong(this.contribute_score);
        dest.writeByte(this.isNewNoble ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBoss ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.bossClubInfo, flags);
        dest.writeByte(this.is_room_admin ? (byte) 1 : (byte) 0);
        dest.writeString(this.role_icon);
        dest.writeString(this.name_skin);
        dest.writeString(this.talent_verify_icon);
        dest.writeString(this.make_friend_verify_icon);
        dest.writeParcelable(this.club, flags);
        dest.writeParcelable(this.knight, flags);
        dest.writeParcelable(this.equipmentsBean, flags);
        dest.writeParcelable(this.member, flags);
        dest.writeParcelable(this.room_user_package, flags);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
    }

    /**
     * Reads the fields in the order writeToParcel writes them, after the superclass reads its own
     * part.
     */
    protected ChatJoinSelf(Parcel in) {
        super(in);
        this.rank = in.readLong();
        this.contribute_rank = in.readLong();
        this.contribute_score = in.readLong();
        this.isNewNoble = in.readByte() != 0;
        this.isBoss = in.readByte() != 0;
        this.bossClubInfo = in.readParcelable(BossClubInfo.class.getClassLoader());
        this.is_room_admin = in.readByte() != 0;
        this.role_icon = in.readString();
        this.name_skin = in.readString();
        this.talent_verify_icon = in.readString();
        this.make_friend_verify_icon = in.readString();
        this.club = in.readParcelable(ClubBean.class.getClassLoader());
        this.knight = in.readParcelable(KnightBean.class.getClassLoader());
        this.equipmentsBean = in.readParcelable(EquipmentsBean.class.getClassLoader());
        this.member = in.readParcelable(MemberInfo.class.getClassLoader());
        this.room_user_package = in.readParcelable(RoomUserPackage.class.getClassLoader());
        this.nickname = in.readString();
        this.avatar = in.readString();
    }

    public static final Creator<ChatJoinSelf> CREATOR = new Creator<ChatJoinSelf>() {
        @Override
        public ChatJoinSelf createFromParcel(Parcel source) {
            return new ChatJoinSelf(source);
        }

        @Override
        public ChatJoinSelf[] newArray(int size) {
            return new ChatJoinSelf[size];
        }
    };
}
