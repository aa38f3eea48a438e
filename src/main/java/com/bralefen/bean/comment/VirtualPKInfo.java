/*
 * Models a virtual PK battle scene as a tree of plain data holders. It holds a background, a scene
 * id, roles, actions, a current and a previous plugin state, a result message, a duration and an
 * invade window. The nested classes hold these parts; they carry public fields, Parcelable hooks
 * and, in several of them, toString for logging. No class here keeps shared state or needs a call
 * order. Fields are filled from outside, as by Gson, which the SerializedName on InvadeUser
 * plainly uses.
 */
package com.bralefen.bean.comment;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bralefen.bean.MemberInfo;
import com.bralefen.bean.equipments.EquipmentsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 虚拟PK战实体类
 */
public class VirtualPKInfo implements Parcelable {

    /**
     * No constructor or initializer sets these, so each starts null or zero until filled.
     */
    public String bgImage;
    public String sceneId;
    public ArrayList<Role> roles;
    public ArrayList<Action> actions;
    public Plugin plugin;
    /**
     * Same Plugin shape as plugin, kept in its own field so two plugin states can be held at once.
     */
    public Plugin prePlugin;
    public Result resultMsg;
    public long duration;
    public InvadeWindow invadeWindow;

    /**
     * Holds one plugin state: progress conNow out of conTotal, end times, the contributor's
     * identity and display data, three speech bubbles, equipment and expedition data.
     */
    public static class Plugin implements Parcelable{
        public String imageId;
        public int conNow;
        public int conTotal;
        public long endTime;
        public long guardEndTime;
        public String roleKey;
        public String liveId;                  // 主播Id
        public String uid;                  // 贡献者id
        public String senderUid;
        public String uniqId;               // 唯一id
        public String nickname;             // 贡献者名字
        public String gender;
        public String avatar;
        public boolean isMystery;
        public boolean userMystery = false;
        public int is_user_image;
        public String property;
        public String levelStr;
        public int giftLevel;
        public long time;
        public int fightStatus;
        public MemberInfo member;
        public InvadeUser invadeData;
        public String tagImg;
        public int tagImgDiscount;
        public boolean randomInvading;
        public EquipmentsBean equipments;
        public String screenshot;
        public Bubble animalBubble;
        public Bubble userBubble;
        public Bubble authorBubble;
        public String doubleExpNotice;
        public int conProgress;
        public Expedition expedition;

        /**
         * Prints only part of the fields, leaving out senderUid, uniqId, isMystery, member,
         * equipments, the bubbles and expedition; tagImg is printed under the label discountDesc.
         */
        @Override
        public String toString() {
            return "Plugin{" +
                    "liveId='" + liveId + '\'' +
                    ", uid='" + uid + '\'' +
                    ", imageId='" + imageId + '\'' +
                    ", conNow=" + conNow +
                    ", conTotal=" + conTotal +
                    ", endTime=" + endTime +
                    ", roleKey='" + roleKey + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", gender='" + gender + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", is_user_image=" + is_user_image +
                    ", property='" + property + '\'' +
                    ", levelStr=" + levelStr +
                    ", giftLevel=" + giftLevel +
                    ", time=" + time +
                    ", fightStatus=" + fightStatus +
                    ", invadeData=" + invadeData +
                    ", discountDesc=" + tagImg +
                    ", tagImgDiscount=" + tagImgDiscount +
                    ", randomInvading=" + randomInvading +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * A list of text messages with two timing values, interval and keep.
     */
    public static class Bubble implements Parcelable {
        public ArrayList<String> messages;
        public long interval;
        public long keep;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * One participant in the scene, keyed by uniqueName, with display data, a type code, a mirror
     * flag and an owning uid.
     */
    public static class Role implements Parcelable {
        public String uniqueName;   // 唯一的标识位，裂变资源、技能的绑定也是根据这个字段来的
        public String unit;         // 角色ID，拼装角色资源路径用
        public String gender;
        public String avatar;
        public String property;
        public int type;            // 是否是主角
        public int isMirror;
        public String name;
        public String uid;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        /**
         * Prints every field except avatar.
         */
        @Override
        public String toString() {
            return "Role{" +
                    "uniqueName='" + uniqueName + '\'' +
                    ", unit='" + unit + '\'' +
                    ", gender='" + gender + '\'' +
                    ", property='" + property + '\'' +
                    ", type=" + type +
                    ", isMirror=" + isMirror +
                    ", name='" + name + '\'' +
                    ", uid='" + uid + '\'' +
                    '}';
        }
    }

    /**
     * Binds a magicName to three PKActionItem parts: da, beida and common.
     */
    public static class Action implements Parcelable {
        public String magicName;
        public PKActionItem da;
        public PKActionItem beida;
        public PKActionItem common;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * The battle outcome: status and fightStatus codes, from and to, experience and occupy values
     * kept as strings, a win flag, lock texts, and lists of stones and fail hints.
     */
    public static class Result implements Parcelable {
        public int status;
        public String from;
        public String to;
        public int fightStatus;
        public String fightExp;
        public String occupyTime;
        public String occupyExp;
        public boolean isWin;
        public String locked;
        public String unLocked;
        public ArrayList<Stone> stoneList;
        public ArrayList<FailHint> titleList;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * A title with a button label and an action type; Result keeps a list of these in titleList.
     */
    public static class FailHint implements Parcelable {
        public String title;
        public String btnTitle;
        public String actionType;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * One stone entry with display color, icon, name, message and a count.
     */
    public static class Stone implements Parcelable {
        public String color;
        public String icon;
        public String name;
        public String message;
        public int num;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes color, icon and name as strings, then num as an int, so any reader must call
         * readString three times and then readInt.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.color);
            dest.writeString(this.icon);
            dest.writeString(this.name);
            dest.writeInt(this.num);
        }
    }

    /**
     * Popup data for an invade between a sender and a receiver, with the gift involved, a status
     * code, an isInvade flag and optional InvadeUser details.
     */
    public static class InvadeWindow implements Parcelable {
        public String senderName;
        public String sender;
        public String receiverName;
        public String receiver;
        public String receiverAvatar;
        public String giftName;
        public String giftIcon;
        public int invadeStatus;
        public boolean isInvade;
        public InvadeUser invadeData;

        @Override
        public String toString() {
            return "InvadeWindow{" +
                    "senderName='" + senderName + '\'' +
                    ", sender='" + sender + '\'' +
                    ", receiverName='" + receiverName + '\'' +
                    ", receiver='" + receiver + '\'' +
                    ", receiverAvatar='" + receiverAvatar + '\'' +
                    ", giftName='" + giftName + '\'' +
                    ", giftIcon='" + giftIcon + '\'' +
                    ", invadeStatus=" + invadeStatus +
                    ", isInvade=" + isInvade +
                    ", invadeData=" + invadeData +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    /**
     * Names and an icon for an invade, plus its goto value.
     */
    public static class InvadeUser implements Parcelable {
        public String invadeAuthorName;
        public String invadeAuthorIcon;
        public String invadeUserName;

        /**
         * The JSON key is goto, a reserved word in Java, so the field takes another name and Gson
         * maps it through this annotation.
         */
        @SerializedName("goto")
        public String gotoInvade;

        @Override
        public String toString() {
            return "InvadeUser{" +
                    "invadeAuthorName='" + invadeAuthorName + '\'' +
                    ", invadeAuthorIcon='" + invadeAuthorIcon + '\'' +
                    ", invadeUserName='" + invadeUserName + '\'' +
                    ", gotoInvade='" + gotoInvade + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    /**
     * Prints only roles, bgImage, sceneId, actions and plugin; prePlugin, resultMsg, duration and
     * invadeWindow are left out.
     */
    @Override
    public String toString() {
        return "VirtualPKInfo{" +
                "roles=" + roles +
                ", bgImage='" + bgImage + '\'' +
                ", sceneId='" + sceneId + '\'' +
                ", actions=" + actions +
                ", plugin=" + plugin +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * The annotation silences Android lint's ParcelCreator check for this class.
     */
    @SuppressLint("ParcelCreator")
    public static class Expedition implements Parcelable {
        /**
         * Each entry pairs an author with time values.
         */
        public List<ExpeditionTime>  numList;

        @Override
        public String toString() {
            return "Expedition{" +
                   "numList=" + numList +
                    '}';
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * writeTypedList writes the list size and then each element through its own writeToParcel;
         * a null list is written as size -1.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(numList);

        }

    }

    /**
     * An author with a time and a localInvadeTime; toString prints author and time only.
     */
    @SuppressLint("ParcelCreator")
    public static class ExpeditionTime implements Parcelable{
        public String  author;
        public long time;
        public long localInvadeTime;

        @Override
        public String toString() {
            return "ExpeditionTime{" +
                    "author='" + author + '\'' +
                    ", time=" + time +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }
}
