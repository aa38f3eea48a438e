/*
 * Holds a user's hidden-privilege settings as a key-to-value map plus a message and a URL,
 * parcelled with the map written as a Serializable. Most checks only test whether an option key is
 * present in hidden_profiles, not its value. shouldHidePrivilegeIcon alone reads a value, and it
 * looks for "Y". HIDDEN_KEYS lists the options that isShowOptionHidden counts when it asks whether
 * any hidden option exists.
 */
package com.bralefen.lashou.nobilityconfiguration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Set;

public class HiddenPrivilegeBean implements Parcelable {
    public static final String OPTION_HIDDEN_ROOM_ACCESS = "option_hidden_room_access";// 低调进出场
    public static final String OPTION_HIDDEN_GIFT_RANK = "option_hidden_gift_rank";// 送礼记录隐藏
    public static final String OPTION_HIDDEN_FOLLOWINGS = "option_hidden_followings";// 关注粉丝隐藏
    public static final String OPTION_HIDDEN_FOLLOWINGS_STRANGER =
            "option_hidden_followings_stranger";
    public static final String OPTION_MYSTERY_MAN = "option_mystery_man"; // 神秘人
    public static final String OPTION_HIDE_PRIVILEGE = "option_hide_privilege"; // 是否隐藏特权（Y-隐藏 N-不隐藏）
    /**
     * The two send-amount keys are not in HIDDEN_KEYS, so a map holding only them leaves
     * isShowOptionHidden false.
     */
    public static final String OPTION_HIDDEN_SEND_AMOUNT ="option_hidden_send_amount";
    public static final String OPTION_HIDDEN_SEND_AMOUNT_ISHOW ="option_hidden_send_amount_ishow";

    public static final String MEMBER_HIGH_MYSTERY_MAN_SKIN_INFO = "high_mystery_man_skin_info";
    /**
     * Six keys. Their order only affects which match hasHiddenAny finds first, not its result.
     */
    public static final String[] HIDDEN_KEYS = new String[]
            {
                    OPTION_HIDDEN_ROOM_ACCESS,
                    OPTION_HIDDEN_GIFT_RANK,
                    OPTION_HIDDEN_FOLLOWINGS,
                    OPTION_MYSTERY_MAN,
                    OPTION_HIDDEN_FOLLOWINGS_STRANGER,
                    OPTION_HIDE_PRIVILEGE,
            };
    /**
     * Every reader treats null as no options set; toggleHideIcon requires it to be non-null.
     */
    public HashMap<String, String> hidden_profiles;
    private String message;
    private String url;
    public HiddenPrivilegeBean() {

    }

    /**
     * Loops over HIDDEN_KEYS rather than the map, so it runs at most six times whatever the map
     * size, and unknown keys are ignored.
     */
    private boolean hasHiddenAny(Set<String> keys) {
        for (String k : HIDDEN_KEYS) {
            if (keys.contains(k)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // writeSerializable stores the whole HashMap, and the constructor casts the result back to
        // HashMap, so both sides must keep the map first.
        dest.writeSerializable(this.hidden_profiles);
        dest.writeString(this.message);
        dest.writeString(this.url);
    }

    protected HiddenPrivilegeBean(Parcel in) {
        this.hidden_profiles = (HashMap) in.readSerializable();
        message = in.readString();
        url = in.readString();
    }

    public static final Creator<HiddenPrivilegeBean> CREATOR = new Creator<HiddenPrivilegeBean>() {
        @Override
        public HiddenPrivilegeBean createFromParcel(Parcel source) {
            return new HiddenPrivilegeBean(source);
        }

        @Override
        public HiddenPrivilegeBean[] newArray(int size) {
            return new HiddenPrivilegeBean[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    /**
     * containsKey means an option set to any value, even "N", counts as open.
     */
    public boolean rankHideIsOpen() {
        return hidden_profiles != null && hidden_profiles.containsKey(OPTION_HIDDEN_GIFT_RANK);
    }

    public boolean lowAccessIsOpen() {
        return hidden_profiles != null && hidden_profiles.containsKey(OPTION_HIDDEN_ROOM_ACCESS);
    }

    public boolean mysteryManIsOpen() {
        return hidden_profiles != null && hidden_profiles.containsKey(OPTION_MYSTERY_MAN);
    }

    /**
     * True whenever the key exists with any value, whereas shouldHidePrivilegeIcon needs the value
     * "Y".
     */
    public boolean canShowHidePrivilege() {
        return hidden_profiles != null && hidden_profiles.containsKey(OPTION_HIDE_PRIVILEGE);
    }

    // 是否隐藏   Y-是 N-否
    public boolean shouldHidePrivilegeIcon() {
        // Any value other than exactly "Y", including "y" or a missing key, yields false.
        return hidden_profiles != null && "Y".equals(hidden_profiles.get(OPTION_HIDE_PRIVILEGE));
    }

    /**
     * Precondition: hidden_profiles must be non-null. Writing "N" keeps the key present, so
     * canShowHidePrivilege and isShowOptionHidden stay true after hiding is turned off.
     */
    public void toggleHideIcon(boolean hide) {
        if (hide) {
            hidden_profiles.put(OPTION_HIDE_PRIVILEGE, "Y");
        } else {
            hidden_profiles.put(OPTION_HIDE_PRIVILEGE, "N");
        }
    }

    public boolean isShowOptionHidden(){
        return hidden_profiles != null && hasHiddenAny(hidden_profiles.keySet()); //hidden_profiles不为空且包含任一隐藏选项
    }
}
