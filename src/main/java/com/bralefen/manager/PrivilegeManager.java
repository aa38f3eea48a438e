/*
 * Keeps one process-wide set of level thresholds, parsed from a JSON string and saved so it can be
 * rebuilt later. loadPrivilege saves any non-empty JSON under user_level_privilege before parsing
 * it, or re-reads the saved copy when given none. getSecretTicketMinLevel2 then reads from the
 * parsed PrivilegeInfo, creating one with built-in defaults when nothing has been loaded.
 */
package com.bralefen.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeManager {
    /**
     * Created on the first getInstance call.
     */
    private static PrivilegeManager instance = null;

    private PrivilegeInfo privilegeInfo;

    public static PrivilegeManager getInstance() {
        if (instance == null) {
            instance = new PrivilegeManager();
        }
        return instance;
    }

    /**
     * The JSON is saved before it is parsed, so malformed input still replaces the stored copy. A
     * parse exception is printed and the previous privilegeInfo is kept, and empty input with
     * nothing stored also leaves it unchanged.
     */
    public void loadPrivilege(String privilegeJson) {
        try {
            if (!TextUtils.isEmpty(privilegeJson)) {
                PreferenceManagerLite.putStringPref("user_level_privilege", privilegeJson);
            } else {
                privilegeJson = PreferenceManagerLite.getStringPref("user_level_privilege");
            }
            if (!TextUtils.isEmpty(privilegeJson)) {
                privilegeInfo = JSONUtils.fromJson(PrivilegeInfo.class, privilegeJson);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class PrivilegeInfo implements Parcelable {
        /**
         * Lower bound for linkmic_level: getLinkmicLevel raises 0 or any negative value to 1.
         */
        private static final int MIN_LINKMIC_LEVEL = 1;
        public int secret_ticket_level = 11;
        public int hidden_nearby_level = 15;
        public int linkmic_level = MIN_LINKMIC_LEVEL;
        public int gift_competition_level = 3;
        /**
         * May be null or short after parsing; getPraiseLevel fills it in on demand.
         */
        public List<Integer> praise_level;

        public PrivilegeInfo() {
        }

        public int getHiddenNearbyMinLevel() {
            return this.hidden_nearby_level;
        }

        public int getLinkmicLevel() {
            return linkmic_level < MIN_LINKMIC_LEVEL ? MIN_LINKMIC_LEVEL : linkmic_level;
        }

        public List<Integer> getPraiseLevel() {
            if (null == praise_level || praise_level.size() < 5) {
                //预设
                if (null == praise_level) {
                    // A list with fewer than five entries, such as [2, 4], is cleared and refilled
                    // with 5, 13, 18, 33, 43. The field itself is changed, so later calls and
                    // parcels see the preset.
                    praise_level = new ArrayList<>();
                }
                praise_level.clear();
                praise_level.add(5);
                praise_level.add(13);
                praise_level.add(18);
                praise_level.add(33);
                praise_level.add(43);

                return praise_level;
            }
            return praise_level;
        }

        public int getSecretTicketMinLevel() {
            return secret_ticket_level;
        }


        @Override
        public String toString() {
            // Includes only praise_level, secret_ticket_level and hidden_nearby_level.
            return "PrivilegeInfo{" +
                    ", praise_level=" + praise_level +
                    ", secret_ticket_level=" + secret_ticket_level +
                    ", hidden_nearby_level=" + hidden_nearby_level +
                    "}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // All five fields are written. The constructor below must read in this same order.
            dest.writeList(this.praise_level);
            // The readList in the Parcel constructor fills a freshly created list, so the list
            // read back is never null.
            dest.writeInt(this.secret_ticket_level);
            dest.writeInt(this.hidden_nearby_level);
            dest.writeInt(this.linkmic_level);
            dest.writeInt(this.gift_competition_level);
        }

        protected PrivilegeInfo(Parcel in) {
            this.praise_level = new ArrayList<Integer>();
            in.readList(this.praise_level, Integer.class.getClassLoader());
            this.secret_ticket_level = in.readInt();
            this.hidden_nearby_level = in.readInt();
            this.linkmic_level = in.readInt();
            this.gift_competition_level = in.readInt();
        }

        public static final Parcelable.Creator<PrivilegeInfo> CREATOR = new Parcelable.Creator<PrivilegeInfo>() {
            @Override
            public PrivilegeInfo createFromParcel(Parcel source) {
                return new PrivilegeInfo(source);
            }

            @Override
            public PrivilegeInfo[] newArray(int size) {
                return new PrivilegeInfo[size];
            }
        };
    }

    public int getSecretTicketMinLevel2() {
        if (null == privilegeInfo) {
            privilegeInfo = new PrivilegeInfo();
        }
        // Before any successful load this creates a default PrivilegeInfo, so the result is 11.
        return privilegeInfo.getSecretTicketMinLevel();
    }
}
