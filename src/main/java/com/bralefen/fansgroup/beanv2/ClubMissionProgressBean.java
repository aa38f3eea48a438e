/*
 * Describes the progress of one club task on top of BaseTaskBean's fields: a ProgressInfo with the
 * gift, the award and a num/goal counter, plus a display flag and a version. Every level is
 * Parcelable and nests the next one: the bean writes its superclass data and then ProgressInfo,
 * which writes Award and Progress inside itself. Each Parcel constructor must read its fields in
 * the same order and types as the matching writeToParcel, starting with super(in) at the outer
 * level.
 */
package com.bralefen.fansgroup.beanv2;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubMissionProgressBean extends BaseTaskBean {

    public ProgressInfo progress_info;
    /**
     * Parcelled as one byte, 1 for true and 0 for false.
     */
    public boolean is_show;
    public long version;

    public static class ProgressInfo implements Parcelable {
        public int task_type;
        public String giftid;
        public String giftname;
        public String giftpic;
        public Award award;
        public Progress progress;
        public int status;
        public String progress_text;

        /**
         * The score is kept as text rather than a number, so no arithmetic is done on it here.
         */
        public static class Award implements Parcelable {
            public String score;
            public int award_type;

            public int describeContents() {
                return 0;
            }

            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.score);
                dest.writeInt(this.award_type);
            }

            public Award() {
            }

            protected Award(Parcel in) {
                this.score = in.readString();
                this.award_type = in.readInt();
            }

            public static final Creator<Award> CREATOR = new Creator<Award>() {
                @Override
                public Award createFromParcel(Parcel source) {
                    return new Award(source);
                }

                @Override
                public Award[] newArray(int size) {
                    return new Award[size];
                }
            };
        }

        /**
         * Raw counter pair; nothing here keeps num within goal or rejects a goal of 0, so any num
         * / goal ratio must handle a zero goal.
         */
        public static class Progress implements Parcelable {
            public int num;
            public int goal;

            public int describeContents() {
                return 0;
            }

            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.num);
                dest.writeInt(this.goal);
            }

            public Progress() {
            }

            protected Progress(Parcel in) {
                this.num = in.readInt();
                this.goal = in.readInt();
            }

            public static final Creator<Progress> CREATOR = new Creator<Progress>() {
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

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.task_type);
            dest.writeString(this.giftid);
            dest.writeString(this.giftname);
            dest.writeString(this.giftpic);
            // writeParcelable stores the class name before the object, which lets readParcelable
            // recreate Award and Progress; a null award or progress is written as null and comes
            // back null.
            dest.writeParcelable(this.award, flags);
            dest.writeParcelable(this.progress, flags);
            dest.writeInt(this.status);
            dest.writeString(this.progress_text);
        }

        public ProgressInfo() {
        }

        protected ProgressInfo(Parcel in) {
            this.task_type = in.readInt();
            this.giftid = in.readString();
            this.giftname = in.readString();
            this.giftpic = in.readString();
            // The class loaders passed here must be able to load the nested classes named in the
            // parcel.
            this.award = in.readParcelable(Award.class.getClassLoader());
            this.progress = in.readParcelable(Progress.class.getClassLoader());
            this.status = in.readInt();
            this.progress_text = in.readString();
        }

        public static final Creator<ProgressInfo> CREATOR = new Creator<ProgressInfo>() {
            @Override
            public ProgressInfo createFromParcel(Parcel source) {
                return new ProgressInfo(source);
            }

            @Override
            public ProgressInfo[] newArray(int size) {
                return new ProgressInfo[size];
            }
        };
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first because the Parcel constructor calls super(in) before it
        // reads the fields below.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.progress_info, flags);
        dest.writeByte(this.is_show ? (byte) 1 : (byte) 0);
        dest.writeLong(this.version);
    }

    public ClubMissionProgressBean() {
    }

    protected ClubMissionProgressBean(Parcel in) {
        super(in);
        this.progress_info = in.readParcelable(ProgressInfo.class.getClassLoader());
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.is_show = in.readByte() != 0;
        this.version = in.readLong();
    }

    /**
     * Entry point Android uses to rebuild the bean; it goes through the protected constructor,
     * which restores the BaseTaskBean part first.
     */
    public static final Creator<ClubMissionProgressBean> CREATOR = new Creator<ClubMissionProgressBean>() {
        @Override
        public ClubMissionProgressBean createFromParcel(Parcel source) {
            return new ClubMissionProgressBean(source);
        }

        @Override
        public ClubMissionProgressBean[] newArray(int size) {
            return new ClubMissionProgressBean[size];
        }
    };
}
