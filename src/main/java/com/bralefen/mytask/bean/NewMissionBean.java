/*
 * Holds one mission record with its nested reward, progress, settings, level, weekly, label,
 * sub-stage, icon and newcomer data, and carries the whole tree across Android Parcels. Each type
 * writes its fields in a fixed sequence in writeToParcel and reads them back in the same sequence
 * in its Parcel constructor. A Parcel stores no field names, so those two sequences must change
 * together. The static helpers take a mission that may be null and answer yes/no questions from
 * the special tag or from flags in settings. Null children and lists are written with
 * writeParcelable or writeTypedList, so they come back as null.
 */
package com.bralefen.mytask.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorMeBean;

import java.util.List;

public class NewMissionBean implements Parcelable {

    /**
     * Tag string read by the helpers, compared case-sensitively. "level" turns on the level check
     * in checkMission and "signin" marks a sign-in mission.
     */
    public String special;

    public int id;
    public String title;
    public String desc;
    public String icon;
    /**
     * Starts at 0 on a bean built with the no-arg constructor. The Parcel constructor overwrites
     * it with the stored value, as it does reward_num below.
     */
    public int mission_status = 0;
    public int reward_status;
    public int reward_num = 0;

    /**
     * May be null. It is written with writeParcelable, which keeps the null through a round trip.
     */
    public Progress progress;
    public Settings settings;
    public String award_desc;
    public String type;
    public List<AwardItem> award;
    // 标签样式
    public List<LabelItem> labels;
    /**
     * Stages of this mission, written as a typed list between labels and award_desc. A null list
     * is read back as null, not as an empty list.
     */
    public List<SubStageItem> sub_stage;
    /**
     * Written as longs after type, start_at first. Swapping the two here or in the Parcel
     * constructor silently exchanges the values.
     */
    public long start_at;
    public long end_at;

    /**
     * Returns false only when special is "level" and settings.level.level_list exists with next
     * below current. With current 5 and next 3 it returns false, while current 5 with next 5 or
     * next 8 returns true. A null task, any other special value, or a null link anywhere in
     * settings → level → level_list also returns true.
     */
    public static boolean checkMission(NewMissionBean task) {

        if (task == null) {
            return true;
        }

        // TextUtils.isEmpty rejects both null and "" before the equals call, so a missing tag
        // never throws here.
        if (!TextUtils.isEmpty(task.special) && task.special.equals("level")) {
            if (task.settings != null) {
                Level level = task.settings.level;
                if (level != null) {
                    Level.LevelList levelList = level.level_list;
                    if (levelList != null) {
                        // The comparison is strict, so equal values pass the check.
                        if (levelList.next < levelList.current) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * True only for a non-null task whose special is exactly "signin". Null, empty or differently
     * cased tags give false.
     */
    public static boolean isSignMission(NewMissionBean task) {

        if (task != null) {
            if (!TextUtils.isEmpty(task.special) && task.special.equals("signin")) {
                return true;
            }
        }
        return false;
    }

    // 任务领取后是否刷新页面数据（始终刷新）
    public static boolean isRefreshData(NewMissionBean task) {

        // Both the flag branch and the fall-through return true, so the result is true for every
        // input, null included. Reading refresh_after_reward does not change the outcome.
        if (task != null) {
            if (task.settings != null) {
                if (task.settings.refresh_after_reward)
                    return true;
            }
        }
        return true;
    }

    /**
     * True only when the task and its settings are non-null and double_reward is set. A null task
     * or null settings gives false.
     */
    public static boolean isDoubeVideoAdMission(NewMissionBean task) {
        if (task != null) {
            if (task.settings != null) {
                if (task.settings.double_reward)
                    return true;
            }
        }
        return false;
    }

    /**
     * Same pattern as the double-reward check, keyed on reward_after_others. It is false unless
     * both objects exist and the flag is set.
     */
    public static boolean isRewardOtherMission(NewMissionBean task) {
        if (task != null) {
            if (task.settings != null) {
                if (task.settings.reward_after_others)
                    return true;
            }
        }
        return false;
    }

    /**
     * Decided by settings.background_image being non-empty, not by the special tag. For example,
     * background_image "" or null gives false, and any non-empty string gives true.
     */
    public static boolean isNewUserGiftMission(NewMissionBean task) {
        if (task != null) {
            if (task.settings != null) {
                if (!TextUtils.isEmpty(task.settings.background_image))
                    return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Prints id through type. It leaves out special, reward_num, labels, sub_stage, start_at
        // and end_at. Nested objects print through their own toString, and a null one prints as
        // "null".
        return "NewMissionBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", icon='" + icon + '\'' +
                ", mission_status=" + mission_status +
                ", reward_status=" + reward_status +
                ", progress=" + progress +
                ", settings=" + settings +
                ", award=" + award +
                ", award_desc='" + award_desc + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * One reward entry, parcelled as title, desc, icon, num. Instances are rebuilt through CREATOR
     * when NewMissionBean or Weekdata reads its award list.
     */
    public static class AwardItem implements Parcelable {

        public String title;
        public String desc;
        public String icon;
        public int num;

        public AwardItem() {
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field holds a file descriptor, which is the only content flag
            // describeContents reports.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.desc);
            dest.writeString(this.icon);
            dest.writeInt(this.num);
        }

        /**
         * Reads in exactly the order writeToParcel writes. A read out of order would shift the
         * strings between fields, and the int read would land on the wrong bytes.
         */
        protected AwardItem(Parcel in) {
            this.title = in.readString();
            this.desc = in.readString();
            this.icon = in.readString();
            this.num = in.readInt();
        }

        @Override
        public String toString() {
            return "AwardItem{" +
                    "title='" + title + '\'' +
                    ", desc='" + desc + '\'' +
                    ", icon='" + icon + '\'' +
                    ", num=" + num +
                    '}';
        }

        /**
         * Used by createTypedArrayList to rebuild each element of award lists.
         */
        public static final Parcelable.Creator<AwardItem> CREATOR = new Parcelable.Creator<AwardItem>() {
            @Override
            public AwardItem createFromParcel(Parcel source) {
                return new AwardItem(source);
            }

            @Override
            public AwardItem[] newArray(int size) {
                return new AwardItem[size];
            }
        };
    }

    /**
     * Progress values are kept as strings, so any numeric comparison of num against goal needs
     * parsing by whoever reads them.
     */
    public static class Progress implements Parcelable {

        public String text;
        public String num;
        public String goal;

        protected Progress(Parcel in) {
            text = in.readString();
            num = in.readString();
            goal = in.readString();
        }

        @Override
        public String toString() {
            // Prints num and goal only. text is not included.
            return "Progress{" +
                    "num=" + num +
                    ", goal=" + goal +
                    '}';
        }

        /**
         * Order text, num, goal, matching the Parcel constructor above.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeString(this.num);
            dest.writeString(this.goal);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Progress() {
        }

        /**
         * Found by readParcelable through the class loader passed by NewMissionBean and Weekdata.
         */
        public static final Parcelable.Creator<Progress> CREATOR = new Parcelable.Creator<Progress>() {
            @Override
            public Progress createFromParcel(Parcel source) {
                return new Progress(source);
            }

            @Override
            public Progress[] newArray(int size) {
                return new Progress[size];
            }
        };
    }


    /**
     * Per-mission display texts, behavior flags and nested child objects. Each boolean is stored
     * as one byte, 1 for true and 0 for false, and any non-zero byte reads back as true.
     */
    public static class Settings implements Parcelable {

        public String background_image; // 新人礼包背景
        public String btn_text;
        public String rules_title;
        public String rules_content;
        public String btn_uri;
        public boolean require_phone;
        public String completed_color;
        public boolean refresh_after_reward; // 是否在任务领取后刷新数据
        public boolean reward_after_others; // 其他任务完成后发放收益
        public boolean double_reward; // 激励视频奖励翻倍
        public DoubleRewardSetting double_reward_setting; // 视频翻倍展示数据
        public Level level;
        public Weekdata week_data;
        public long count_down_start;
        public long count_down_end;
        public NewBieData newbie_data;

        @Override
        public String toString() {
            // Shows only the button, phone and color fields. Flags and nested objects are left
            // out.
            return "Settings{" +
                    "btn_text='" + btn_text + '\'' +
                    ", btn_uri='" + btn_uri + '\'' +
                    ", require_phone=" + require_phone +
                    ",completed_color=" + completed_color +
                    '}';
        }

        public Settings() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Refills an existing instance with the same sequence as the Parcel constructor.
         * writeToParcel, this method and the constructor must keep one field order among the three
         * of them.
         */
        public void readFromParcel(Parcel source) {
            this.background_image = source.readString();
            this.btn_text = source.readString();
            this.rules_title = source.readString();
            this.rules_content = source.readString();
            this.btn_uri = source.readString();
            this.require_phone = source.readByte() != 0;
            this.completed_color = source.readString();
            this.refresh_after_reward = source.readByte() != 0;
            this.reward_after_others = source.readByte() != 0;
            this.double_reward = source.readByte() != 0;
            // Each nested readParcelable gets its own class's loader so the matching CREATOR can
            // be located. The order double_reward_setting, level, week_data, then the two longs,
            // then newbie_data mirrors writeToParcel.
            this.double_reward_setting = source.readParcelable(DoubleRewardSetting.class.getClassLoader());
            this.level = source.readParcelable(Level.class.getClassLoader());
            this.week_data = source.readParcelable(Weekdata.class.getClassLoader());
            this.count_down_start = source.readLong();
            this.count_down_end = source.readLong();
            this.newbie_data = source.readParcelable(NewBieData.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order: five strings, require_phone byte, completed_color, three flag bytes,
            // three Parcelables, two countdown longs, newbie_data.
            dest.writeString(this.background_image);
            dest.writeString(this.btn_text);
            dest.writeString(this.rules_title);
            dest.writeString(this.rules_content);
            dest.writeString(this.btn_uri);
            dest.writeByte(this.require_phone ? (byte) 1 : (byte) 0);
            dest.writeString(this.completed_color);
            dest.writeByte(this.refresh_after_reward ? (byte) 1 : (byte) 0);
            dest.writeByte(this.reward_after_others ? (byte) 1 : (byte) 0);
            dest.writeByte(this.double_reward ? (byte) 1 : (byte) 0);
            // The incoming flags are passed on so nested objects write under the same write mode.
            dest.writeParcelable(this.double_reward_setting, flags);
            dest.writeParcelable(this.level, flags);
            dest.writeParcelable(this.week_data, flags);
            dest.writeLong(this.count_down_start);
            dest.writeLong(this.count_down_end);
            dest.writeParcelable(this.newbie_data, flags);
        }

        /**
         * Used by CREATOR. It duplicates readFromParcel's sequence, so both need the same edit
         * when a field is added.
         */
        protected Settings(Parcel in) {
            this.background_image = in.readString();
            this.btn_text = in.readString();
            this.rules_title = in.readString();
            this.rules_content = in.readString();
            this.btn_uri = in.readString();
            this.require_phone = in.readByte() != 0;
            this.completed_color = in.readString();
            this.refresh_after_reward = in.readByte() != 0;
            this.reward_after_others = in.readByte() != 0;
            this.double_reward = in.readByte() != 0;
            this.double_reward_setting = in.readParcelable(DoubleRewardSetting.class.getClassLoader());
            this.level = in.readParcelable(Level.class.getClassLoader());
            this.week_data = in.readParcelable(Weekdata.class.getClassLoader());
            this.count_down_start = in.readLong();
            this.count_down_end = in.readLong();
            this.newbie_data = in.readParcelable(NewBieData.class.getClassLoader());
        }

        /**
         * Lets NewMissionBean and other readers rebuild settings through readParcelable.
         */
        public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
            @Override
            public Settings createFromParcel(Parcel source) {
                return new Settings(source);
            }

            @Override
            public Settings[] newArray(int size) {
                return new Settings[size];
            }
        };
    }

    /**
     * Pairs a level_list with a user. Because user goes through writeParcelable, AuchorMeBean has
     * to implement Parcelable for this to compile.
     */
    public static class Level implements Parcelable {
        public LevelList level_list;

        public AuchorMeBean user;

        public Level() {
        }

        /**
         * Holds the two levels that checkMission compares: a next value below current makes a
         * "level" mission fail the check.
         */
        public static class LevelList implements Parcelable {
            public long current;
            public long next;

            public LevelList() {
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // current is written before next, and the Parcel constructor reads them in that
                // order.
                dest.writeLong(this.current);
                dest.writeLong(this.next);
            }

            protected LevelList(Parcel in) {
                this.current = in.readLong();
                this.next = in.readLong();
            }

            public static final Creator<LevelList> CREATOR = new Creator<LevelList>() {
                @Override
                public LevelList createFromParcel(Parcel source) {
                    return new LevelList(source);
                }

                @Override
                public LevelList[] newArray(int size) {
                    return new LevelList[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // level_list first, then user. Both may be null and come back as null.
            dest.writeParcelable(this.level_list, flags);
            dest.writeParcelable(this.user, flags);
        }

        protected Level(Parcel in) {
            // Each read uses the class loader of the type being read, so the right CREATOR is
            // found for the nested bean.
            this.level_list = in.readParcelable(LevelList.class.getClassLoader());
            this.user = in.readParcelable(AuchorMeBean.class.getClassLoader());
        }

        /**
         * Read by Settings through readParcelable.
         */
        public static final Creator<Level> CREATOR = new Creator<Level>() {
            @Override
            public Level createFromParcel(Parcel source) {
                return new Level(source);
            }

            @Override
            public Level[] newArray(int size) {
                return new Level[size];
            }
        };
    }

    /**
     * A smaller mission-like record with its own statuses, progress and award list, nested in
     * Settings. Only a Parcel constructor is declared, so instances are built through CREATOR
     * here.
     */
    public static class Weekdata implements Parcelable {
        public int id;
        public int mission_status;
        public int reward_status;
        public String title;
        public String award_desc;

        public Progress progress;
        public List<AwardItem> award;

        protected Weekdata(Parcel in) {
            id = in.readInt();
            mission_status = in.readInt();
            reward_status = in.readInt();
            title = in.readString();
            award_desc = in.readString();
            progress = in.readParcelable(Progress.class.getClassLoader());
            // createTypedArrayList returns null when the writer passed a null list, so award may
            // be null after a read.
            award = in.createTypedArrayList(AwardItem.CREATOR);
        }

        public static final Creator<Weekdata> CREATOR = new Creator<Weekdata>() {
            @Override
            public Weekdata createFromParcel(Parcel in) {
                return new Weekdata(in);
            }

            @Override
            public Weekdata[] newArray(int size) {
                return new Weekdata[size];
            }
        };

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Here the parameter i is the flags value. It is forwarded to progress, and the order
            // matches the Parcel constructor: three ints, two strings, progress, award.
            parcel.writeInt(id);
            parcel.writeInt(mission_status);
            parcel.writeInt(reward_status);
            parcel.writeString(title);
            parcel.writeString(award_desc);
            parcel.writeParcelable(progress, i);
            parcel.writeTypedList(award);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: special, id, title, desc, icon, three status ints, progress, settings, the
        // award, labels and sub_stage lists, award_desc, type, start_at, end_at. The Parcel
        // constructor must read in this order.
        dest.writeString(this.special);
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.icon);
        dest.writeInt(this.mission_status);
        dest.writeInt(this.reward_status);
        dest.writeInt(this.reward_num);
        dest.writeParcelable(this.progress, flags);
        dest.writeParcelable(this.settings, flags);
        // Each typed list is written with its size, or a null marker, and then each element's
        // writeToParcel. The readers therefore need the element CREATORs used in the constructor.
        dest.writeTypedList(this.award);
        dest.writeTypedList(this.labels);
        dest.writeTypedList(this.sub_stage);
        dest.writeString(this.award_desc);
        dest.writeString(this.type);
        dest.writeLong(start_at);
        dest.writeLong(end_at);
    }

    /**
     * Used when building a bean directly. Fields keep their defaults until set.
     */
    public NewMissionBean() {
    }

    protected NewMissionBean(Parcel in) {
        // Mirrors writeToParcel field for field. Adding a field means inserting it at the same
        // position in both methods.
        this.special = in.readString();
        this.id = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.icon = in.readString();
        this.mission_status = in.readInt();
        this.reward_status = in.readInt();
        this.reward_num = in.readInt();
        this.progress = in.readParcelable(Progress.class.getClassLoader());
        this.settings = in.readParcelable(Settings.class.getClassLoader());
        // Each list is rebuilt with its element type's CREATOR. A null list written by
        // writeTypedList reads back as null.
        this.award = in.createTypedArrayList(AwardItem.CREATOR);
        this.labels = in.createTypedArrayList(LabelItem.CREATOR);
        this.sub_stage = in.createTypedArrayList(SubStageItem.CREATOR);
        this.award_desc = in.readString();
        this.type = in.readString();
        this.start_at = in.readLong();
        this.end_at = in.readLong();
    }

    /**
     * Lets a whole mission, with every nested object, be rebuilt from a Parcel such as a Bundle or
     * Intent extra.
     */
    public static final Parcelable.Creator<NewMissionBean> CREATOR = new Parcelable.Creator<NewMissionBean>() {
        @Override
        public NewMissionBean createFromParcel(Parcel source) {
            return new NewMissionBean(source);
        }

        @Override
        public NewMissionBean[] newArray(int size) {
            return new NewMissionBean[size];
        }
    };


    /**
     * A text label with a text color and a background color. Only a Parcel constructor is
     * declared, so instances are built through CREATOR.
     */
    public static class LabelItem implements Parcelable {
        public String text;
        public String color;
        public String bg_color;

        protected LabelItem(Parcel in) {
            text = in.readString();
            color = in.readString();
            bg_color = in.readString();

        }

        /**
         * Used for the labels list in NewMissionBean's Parcel constructor.
         */
        public static final Creator<LabelItem> CREATOR = new Creator<LabelItem>() {
            @Override
            public LabelItem createFromParcel(Parcel in) {
                return new LabelItem(in);
            }

            @Override
            public LabelItem[] newArray(int size) {
                return new LabelItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // text, color, bg_color, the same order the Parcel constructor reads.
            dest.writeString(this.text);
            dest.writeString(this.color);
            dest.writeString(this.bg_color);
        }
    }

    /**
     * One stage of a mission with an int goal, its own statuses, an icon set per state and a list
     * of sub-awards.
     */
    public static class SubStageItem implements Parcelable {
        public int goal;
        public String text;
        public int id;
        public String icon;

        public int reward_status;

        public String use_url;

        public MissionIcon mission_icon;

        public List<SubAwardItem> award;

        /**
         * Sets only goal and text. id and the status ints stay 0, and icon, use_url, award and
         * mission_icon stay null.
         */
        public SubStageItem(int goal, String text) {
            this.goal = goal;
            this.text = text;
        }

        /**
         * Refills this instance in the same order as writeToParcel: goal, id, mission_status,
         * reward_status, icon, use_url, text, award list, mission_icon.
         */
        public void readFromParcel(Parcel source) {
            this.goal = source.readInt();
            this.id = source.readInt();
            this.mission_status = source.readInt();
            this.reward_status = source.readInt();
            this.icon = source.readString();
            this.use_url = source.readString();
            this.text = source.readString();

            this.award = source.createTypedArrayList(SubAwardItem.CREATOR);
            this.mission_icon = source.readParcelable(MissionIcon.class.getClassLoader());

        }

        /**
         * Declared after the methods but parcelled third, after goal and id. Its place in the
         * parcel order is set by the methods, not by where the field is declared.
         */
        public int mission_status;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match both readFromParcel and the Parcel constructor below.
            dest.writeInt(this.goal);
            dest.writeInt(this.id);
            dest.writeInt(this.mission_status);
            dest.writeInt(this.reward_status);
            dest.writeString(this.icon);
            dest.writeString(this.use_url);
            dest.writeString(this.text);
            // The award list is written before mission_icon. Reversing these in one method but not
            // the others breaks every read that follows.
            dest.writeTypedList(this.award);
            dest.writeParcelable(this.mission_icon, flags);
        }

        /**
         * Used by CREATOR. It duplicates readFromParcel's sequence.
         */
        protected SubStageItem(Parcel in) {
            this.goal = in.readInt();
            this.id = in.readInt();
            this.mission_status = in.readInt();
            this.reward_status = in.readInt();
            this.icon = in.readString();
            this.use_url = in.readString();
            this.text = in.readString();
            this.award = in.createTypedArrayList(SubAwardItem.CREATOR);
            this.mission_icon = in.readParcelable(MissionIcon.class.getClassLoader());

        }

        public static final Parcelable.Creator<SubStageItem> CREATOR = new Parcelable.Creator<SubStageItem>() {
            @Override
            public SubStageItem createFromParcel(Parcel source) {
                return new SubStageItem(source);
            }

            @Override
            public SubStageItem[] newArray(int size) {
                return new SubStageItem[size];
            }
        };


        /**
         * Same four fields as AwardItem but a separate type whose CREATOR rebuilds sub_stage award
         * lists. The parcel order is title, desc, icon, num, not the declaration order.
         */
        public static class SubAwardItem implements Parcelable {
            public String icon;
            public String title;
            public String desc;
            public int num;

            protected SubAwardItem(Parcel in) {
                // icon is read third even though it is declared first, to match writeToParcel.
                this.title = in.readString();
                this.desc = in.readString();
                this.icon = in.readString();
                this.num = in.readInt();
            }

            public static final Creator<SubAwardItem> CREATOR = new Creator<SubAwardItem>() {
                @Override
                public SubAwardItem createFromParcel(Parcel in) {
                    return new SubAwardItem(in);
                }

                @Override
                public SubAwardItem[] newArray(int size) {
                    return new SubAwardItem[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.title);
                dest.writeString(this.desc);
                dest.writeString(this.icon);
                dest.writeInt(this.num);
            }
        }
    }

    /**
     * Texts shown for the doubled-reward offer controlled by Settings.double_reward. It is
     * parcelled as title, content, tips.
     */
    public static class DoubleRewardSetting implements Parcelable {
        public String title;

        public String content;

        public String tips;

        public DoubleRewardSetting() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeString(this.tips);
        }

        /**
         * Reads the three strings in write order, and CREATOR calls this constructor.
         */
        protected DoubleRewardSetting(Parcel in) {
            this.title = in.readString();
            this.content = in.readString();
            this.tips = in.readString();
        }

        public static final Creator<DoubleRewardSetting> CREATOR = new Creator<DoubleRewardSetting>() {
            @Override
            public DoubleRewardSetting createFromParcel(Parcel source) {
                return new DoubleRewardSetting(source);
            }

            @Override
            public DoubleRewardSetting[] newArray(int size) {
                return new DoubleRewardSetting[size];
            }
        };
    }


    /**
     * Three icon strings, one per stage state: not finished, finished but not received, and
     * received.
     */
    public static class MissionIcon implements Parcelable {

        public String unfinished;
        public String finished_not_received;
        public String finished_received;

        public MissionIcon() {
        }

        /**
         * Refills an existing instance with the same order as writeToParcel and the Parcel
         * constructor.
         */
        public void readFromParcel(Parcel source) {
            this.unfinished = source.readString();
            this.finished_not_received = source.readString();
            this.finished_received = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order unfinished, finished_not_received, finished_received. All three readers depend
            // on it.
            dest.writeString(this.unfinished);
            dest.writeString(this.finished_not_received);
            dest.writeString(this.finished_received);
        }

        protected MissionIcon(Parcel in) {
            this.unfinished = in.readString();
            this.finished_not_received = in.readString();
            this.finished_received = in.readString();
        }

        public static final Parcelable.Creator<MissionIcon> CREATOR = new Parcelable.Creator<MissionIcon>() {
            @Override
            public MissionIcon createFromParcel(Parcel source) {
                return new MissionIcon(source);
            }

            @Override
            public MissionIcon[] newArray(int size) {
                return new MissionIcon[size];
            }
        };
    }

    /**
     * Newcomer display data of five strings. max_num is a string like the other fields, so callers
     * parse it if they need a number.
     */
    public static class NewBieData implements Parcelable {
        public String max_num;
        public String left_top_title;
        public String left_top_schema;
        public String right_top_title;
        public String right_top_schema;

        public NewBieData() {
        }

        /**
         * Same five-string sequence as writeToParcel and the Parcel constructor, applied to an
         * existing instance.
         */
        public void readFromParcel(Parcel source) {
            this.max_num = source.readString();
            this.left_top_title = source.readString();
            this.left_top_schema = source.readString();
            this.right_top_title = source.readString();
            this.right_top_schema = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order max_num, left_top_title, left_top_schema, right_top_title,
            // right_top_schema.
            dest.writeString(this.max_num);
            dest.writeString(this.left_top_title);
            dest.writeString(this.left_top_schema);
            dest.writeString(this.right_top_title);
            dest.writeString(this.right_top_schema);
        }

        protected NewBieData(Parcel in) {
            this.max_num = in.readString();
            this.left_top_title = in.readString();
            this.left_top_schema = in.readString();
            this.right_top_title = in.readString();
            this.right_top_schema = in.readString();
        }

        /**
         * Read by Settings through readParcelable with this class's loader.
         */
        public static final Parcelable.Creator<NewBieData> CREATOR = new Parcelable.Creator<NewBieData>() {
            @Override
            public NewBieData createFromParcel(Parcel source) {
                return new NewBieData(source);
            }

            @Override
            public NewBieData[] newArray(int size) {
                return new NewBieData[size];
            }
        };
    }
}
