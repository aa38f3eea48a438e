/*
 * Parcelable display rule for a chat item, with an app-version range, a list id, level and city
 * conditions, and a list of user ids. passRule checks them in a fixed order where some matches
 * accept at once and skip the later checks. A user listed in receiver passes everything; a list_id
 * found in showList passes the level and city terms but not the version range. Otherwise the level
 * range and the city blacklist decide.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.Utils;

import java.util.Iterator;
import java.util.List;

public class ChatRuleBean implements Parcelable {

    public VersionRange v;
    public String list_id; //过滤ID
    public Term term;
    public List<String> receiver; // 过滤用户ID

    /**
     * Reads v, list_id, term and receiver in the order writeToParcel writes them.
     */
    protected ChatRuleBean(Parcel in) {
        v = in.readParcelable(VersionRange.class.getClassLoader());
        list_id = in.readString();
        term = in.readParcelable(Term.class.getClassLoader());
        // Gives null when writeStringList was given null.
        receiver = in.createStringArrayList();
    }

    public static class VersionRange implements Parcelable {
        /**
         * 最小支持版本
         */
        public String min;
        /**
         * 最大支持版本
         */
        public String max;

        protected VersionRange(Parcel in) {
            min = in.readString();
            max = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(min);
            dest.writeString(max);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<VersionRange> CREATOR = new Creator<VersionRange>() {
            @Override
            public VersionRange createFromParcel(Parcel in) {
                return new VersionRange(in);
            }

            @Override
            public VersionRange[] newArray(int size) {
                return new VersionRange[size];
            }
        };
    }

    /**
     * 黑名单过滤条件, level 等级过滤, black_city 同城黑名单（用城市名称比较）
     */
    public static class Term implements Parcelable {

        public Level level;

        public List<String> black_city;

        /**
         * Reads level then black_city, matching writeToParcel below.
         */
        protected Term(Parcel in) {
            level = in.readParcelable(Level.class.getClassLoader());
            black_city = in.createStringArrayList();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(level, flags);
            dest.writeStringList(black_city);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Term> CREATOR = new Creator<Term>() {
            @Override
            public Term createFromParcel(Parcel in) {
                return new Term(in);
            }

            @Override
            public Term[] newArray(int size) {
                return new Term[size];
            }
        };

        public static class Level implements Parcelable {

            /**
             * 等级最小值
             */
            public int min;

            /**
             * 等级最大值
             */
            public int max;

            /**
             * min then max as ints, the same order as writeToParcel.
             */
            protected Level(Parcel in) {
                min = in.readInt();
                max = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(min);
                dest.writeInt(max);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<Level> CREATOR = new Creator<Level>() {
                @Override
                public Level createFromParcel(Parcel in) {
                    return new Level(in);
                }

                @Override
                public Level[] newArray(int size) {
                    return new Level[size];
                }
            };
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(v, flags);
        dest.writeString(list_id);
        dest.writeParcelable(term, flags);
        dest.writeStringList(receiver);
    }

    public static final Creator<ChatRuleBean> CREATOR = new Creator<ChatRuleBean>() {
        @Override
        public ChatRuleBean createFromParcel(Parcel in) {
            return new ChatRuleBean(in);
        }

        @Override
        public ChatRuleBean[] newArray(int size) {
            return new ChatRuleBean[size];
        }
    };

    public boolean passRule(String appVersion, final String userID, final int level, final String city, final List<String> showList) {

        // Checked before the version range, so a listed user passes on any app version.
        if (receiver != null && receiver.contains(userID)) {
            return true;
        }

        if (v != null) {
            // Both bounds are inclusive: the rule fails only when compareVersion reports
            // appVersion below min or above max, and a result of 0 at either bound passes.
            if (Utils.compareVersion(appVersion, v.min) < 0 || Utils.compareVersion(appVersion, v.max) > 0) {
                return false;
            }
        }

        // A showList hit accepts after the version check but skips the level and city terms; a
        // null list_id matches only when showList holds null.
        if (showList != null && showList.contains(list_id)) {
            return true;
        }

        if (term != null) {
            if (term.level != null) {
                // Inclusive range: with min 10 and max 30, levels 9 and 31 fail while 10 and 30
                // pass.
                if (level < term.level.min || level > term.level.max) {
                    return false;
                }
            }

            if (term.black_city != null && !term.black_city.isEmpty()) {
                if (!TextUtils.isEmpty(city)) {
                    Iterator<String> iterator = term.black_city.iterator();
                    while (iterator.hasNext()) {
                        String c = iterator.next();
                        // Substring match in either direction: with the entry "Beijing", both city
                        // "Beijing West" and city "Bei" fail; blank entries are skipped.
                        if (!TextUtils.isEmpty(c) && (city.contains(c) || c.contains(city))) {
                            return false;
                        }
                    }
                    // No entry matched the known city.
                    return true;
                }
                // an unknown city does not pass a city blacklist
                return false;
            }
        }

        // Reached when there is no term, or when the term has no level failure and no non-empty
        // city list.
        return true;
    }
}
