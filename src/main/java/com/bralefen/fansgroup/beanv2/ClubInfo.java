/*
 * Holds one fan club's data as it moves between Android components in a Parcel, together with a
 * fixed table that turns a club level into one of four display stages. writeToParcel and the
 * protected Parcel constructor form a pair, and the constructor must read each field in exactly
 * the order and type it was written. getStage maps any level to a stage from 1 to 4, and both
 * getStageConfig variants subtract one to index STAGE_CONFIG, so that table has to keep four
 * entries. equals and hashCode look only at club_id, so instances act as set or map keys by club
 * identity.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.R;

/**
 * 粉丝团信息
 */
public class ClubInfo implements Parcelable {
    /**
     * Level at which isMaxLevel turns true; it falls in the last bucket of getStage, which covers
     * levels 18 and up.
     */
    public static final int MAX_LEVEL = 20;

    //创建时间
    public String create_time;
    //粉丝团描述
    public String club_description;
    //主播 id
    public String anchor_uid;
    //Club名称
    public String club_name;
    //修改时间
    public String modify_time;
    //骑士数量
    public long members;
    //粉丝团 id
    public String club_id;
    //级别积分
    public long level_score;
    //级别
    public int level;
    //粉丝团Logo
    public String club_logo;
    //活动地址
    public String act_url;
    public String colonel_uid;
    //下一等级所需积分
    public long target_level_score;
    //圣骑士数量
    public long superMembers;
    //粉丝团状态
    public int status;
    /**
     * Nested Parcelable, written last by writeToParcel and read back with AuchorBean's class
     * loader.
     */
    public AuchorBean anchor_info;
    //粉丝团标志
    public String club_flag;

    /**
     * Leaves every field at its Java default, with strings null and level 0, so getStage treats a
     * fresh instance as stage 1.
     */
    public ClubInfo() {
    }

    public static final Creator<ClubInfo> CREATOR = new Creator<ClubInfo>() {
        @Override
        public ClubInfo createFromParcel(Parcel source) {
            return new ClubInfo(source);
        }

        @Override
        public ClubInfo[] newArray(int size) {
            return new ClubInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.club_id);
        dest.writeString(this.anchor_uid);
        dest.writeString(this.colonel_uid);
        dest.writeString(this.club_name);
        dest.writeString(this.club_description);
        dest.writeLong(this.members);
        dest.writeLong(this.level_score);
        dest.writeString(this.club_logo);
        dest.writeString(this.club_flag);
        dest.writeInt(this.status);
        dest.writeString(this.create_time);
        dest.writeString(this.modify_time);
        dest.writeInt(this.level);
        dest.writeLong(this.target_level_score);
        dest.writeLong(this.superMembers);
        dest.writeString(this.act_url);
        dest.writeParcelable(this.anchor_info, flags);
    }

    /**
     * Mirrors writeToParcel read for read; one read out of place shifts every later value, for
     * example a misplaced readInt would make the following readLong consume bytes of other fields.
     */
    protected ClubInfo(Parcel in) {
        this.club_id = in.readString();
        this.anchor_uid = in.readString();
        this.colonel_uid = in.readString();
        this.club_name = in.readString();
        this.club_description = in.readString();
        this.members = in.readLong();
        this.level_score = in.readLong();
        this.club_logo = in.readString();
        this.club_flag = in.readString();
        this.status = in.readInt();
        this.create_time = in.readString();
        this.modify_time = in.readString();
        this.level = in.readInt();
        this.target_level_score = in.readLong();
        this.superMembers = in.readLong();
        this.act_url = in.readString();
        this.anchor_info = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    /**
     * Resource ids and colors for one display stage; STAGE_CONFIG holds one instance per stage.
     */
    public static class StageConfig implements Parcelable {
        //等级图标
        @DrawableRes
        public int stageIcon;
        //开通等级图标
        @DrawableRes
        public int openFansGroupStageDrawableResId;
        //显示金额等级图标
        @DrawableRes
        public int tvFansGroupPriceBgStageDrawableResId;
        //主色调
        @ColorRes
        public int mainColorRes;
        //渐变颜色
        public int[] gradientColor;
        //边框色
        public int borderRes;

        public StageConfig(@DrawableRes int stageIcon, @DrawableRes int openFansGroupStageDrawableResId, @DrawableRes int tvFansGroupPriceBgStageDrawableResId, @ColorRes int mainColorRes, int[] gradientColor,int borderRes) {
            this.stageIcon = stageIcon;
            this.openFansGroupStageDrawableResId = openFansGroupStageDrawableResId;
            this.tvFansGroupPriceBgStageDrawableResId = tvFansGroupPriceBgStageDrawableResId;
            this.mainColorRes = mainColorRes;
            this.gradientColor=gradientColor;
            this.borderRes=borderRes;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes the four resource ids as ints in the order the Parcel constructor below reads
         * them.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.stageIcon);
            dest.writeInt(this.openFansGroupStageDrawableResId);
            dest.writeInt(this.tvFansGroupPriceBgStageDrawableResId);
            dest.writeInt(this.mainColorRes);
        }

        protected StageConfig(Parcel in) {
            this.stageIcon = in.readInt();
            this.openFansGroupStageDrawableResId = in.readInt();
            this.tvFansGroupPriceBgStageDrawableResId = in.readInt();
            this.mainColorRes = in.readInt();
        }

        public static final Creator<StageConfig> CREATOR = new Creator<StageConfig>() {
            @Override
            public StageConfig createFromParcel(Parcel source) {
                return new StageConfig(source);
            }

            @Override
            public StageConfig[] newArray(int size) {
                return new StageConfig[size];
            }
        };
    }

    /**
     * Three colors per stage, one array for each STAGE_CONFIG entry in the same order, passed in
     * as gradientColor.
     */
    private static final int[] GRADIENT_COLOR_1 = {0xFF5367FF, 0xFF59B3FF, 0xFFBAD5FF};
    private static final int[] GRADIENT_COLOR_2 = {0xFF794DFF, 0xFFD659FF, 0xFFEBC4FF};
    private static final int[] GRADIENT_COLOR_3 = {0xFFFF962A, 0xFFFF2398, 0xFFFFD3D5};
    private static final int[] GRADIENT_COLOR_4 = {0xFFA0752E, 0xFFD2AC6C, 0xFFE7D6B2};


    /**
     * Index i holds the config for stage i + 1, so the four entries cover exactly the stages 1 to
     * 4 that getStage can return.
     */
    public static StageConfig[] STAGE_CONFIG = {new StageConfig(R.drawable.j0, R.drawable.Z, R.drawable.n0, R.color.c, GRADIENT_COLOR_1,R.drawable.a0),
            new StageConfig(R.drawable.k0, R.drawable.b0, R.drawable.o0, R.color.d, GRADIENT_COLOR_2,R.drawable.c0),
            new StageConfig(R.drawable.l0, R.drawable.d0, R.drawable.p0, R.color.e, GRADIENT_COLOR_3,R.drawable.e0),
            new StageConfig(R.drawable.m0, R.drawable.f0, R.drawable.q0, R.color.f, GRADIENT_COLOR_4,R.drawable.g0)};


    /**
     * Checks upper bounds in order: up to 5 is stage 1, 6 to 10 is stage 2, 11 to 17 is stage 3,
     * and anything higher is stage 4. Zero and negative levels land in stage 1, so every int maps
     * into 1..4; level 12, for example, fails the first two checks and returns 3.
     */
    public static final int getStage(int level) {
        int stage;
        if (level <= 5) {
            stage = 1;
        } else if (level <= 10) {
            stage = 2;
        } else if (level <= 17) {
            stage = 3;
        } else {
            stage = 4;
        }
        return stage;
    }

    @Override
    public int hashCode() {
        // Hashes only club_id to stay consistent with equals; club_id must be non-null here, or a
        // NullPointerException is thrown.
        return club_id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Identity shortcut first, and instanceof also rejects null; two instances with the same
        // club_id but different levels or counts still compare equal.
        if (this == obj)
            return true;
        if (!(obj instanceof ClubInfo))
            return false;
        ClubInfo other = (ClubInfo) obj;

        return club_id.equals(other.club_id);
    }

    /**
     * 当前最高等级
     */
    public boolean isMaxLevel() {
        // Levels above MAX_LEVEL also count as the top, because the test is "at least" rather than
        // "equal".
        return level >= MAX_LEVEL;
    }

    public int getMyStage() {
        return getStage(level);
    }

    public StageConfig getStageConfig() {
        // Stage 1 maps to index 0; for example, level 8 gives stage 2 and STAGE_CONFIG[1].
        return STAGE_CONFIG[getMyStage() - 1];
    }


    public static final StageConfig getStageConfig(int level) {
        return STAGE_CONFIG[getStage(level) - 1];
    }

    public int getStageIcon() {
        // Level 20, for example, yields stage 4 and the stageIcon of the last table entry.
        return getStageConfig().stageIcon;
    }
}
