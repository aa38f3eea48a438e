/*
 * Holds the state of a task entry point and carries it between Android components as a Parcelable.
 * setType is where everything is derived: from the type string it picks the tips label, whether a
 * red dot shows, and which tab (task or check-in) to target. For the unsigned check-in case it
 * also reads a preference. The constructors only store the type, so tips stays at the blank
 * default, the red dot stays off and target stays null until setType runs. The Parcel constructor
 * and writeToParcel move the four fields in the same order.
 */
package com.bralefen.mytask;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.manager.PreferenceManager;

public class MyTaskState implements Parcelable {

    private static final String TIPS_UNKNOWN = " ";
    private static final String TIPS_FIST_VIST_MY_TASK = "做任务 领奖励";
    private static final String TIPS_REWARDS_CAN_RECEIVE = "有奖励可领取";
    private static final String TIPS_UNSIGNINED = "签到送好礼";
    private static final String TIPS_SIGNINED = "已签到";
    private static final String TIPS_UNOPENGIFT = "未打开幸运礼盒";
    public static final String TYPE_UNKNOWN = "unknown";
    public static final String TYPE_FIST_VIST_MY_TASK = "fist_vist_my_task";
    public static final String TYPE_REWARDS_CAN_RECEIVE = "rewards_can_receive";
    public static final String TYPE_UNSIGNINED = "unSignined";
    public static final String TYPE_SIGNINED = "Signined";
    public static final String TYPE_UNOPENGIFT = "unopenGift";
    private String type;
    private String tips = TIPS_UNKNOWN;
    private boolean isShowRed = false;
    public static final String TAB_TYPE_CHECKIN = "签到";
    public static final String TAB_TYPE_TASK = "任务";
    /**
     * Starts with TYPE_UNKNOWN; call setType to fill in the derived fields.
     */
    public MyTaskState() {
        this(TYPE_UNKNOWN);
    }

    public MyTaskState(String type) {
        this.type = type;
    }

    public boolean getIsShowRedDot() {
        return isShowRed;
    }

    public String getTarget() {
        return target;
    }

    private String target;

    public String getTips() {
        return tips;
    }

    public String getType() {
        return type;
    }

    /**
     * The type must not be null, since each comparison calls equals on it. For example,
     * setType(TYPE_UNSIGNINED) gives tips TIPS_UNSIGNINED, target TAB_TYPE_CHECKIN and a red dot
     * only while the preference is not suppressed; TYPE_SIGNINED falls through to the blank tips
     * and the task tab.
     */
    public void setType(String type) {
        this.type = type;
        if (type.equals(MyTaskState.TYPE_FIST_VIST_MY_TASK)) {
            this.tips = TIPS_FIST_VIST_MY_TASK;
        } else if (type.equals(MyTaskState.TYPE_REWARDS_CAN_RECEIVE)) {
            this.tips = TIPS_REWARDS_CAN_RECEIVE;
        } else if (type.equals(MyTaskState.TYPE_UNSIGNINED)) {
            this.tips = TIPS_UNSIGNINED;
        } else if (type.equals(MyTaskState.TYPE_UNOPENGIFT)) {
            this.tips = TIPS_UNOPENGIFT;
        } else {
            this.tips = TIPS_UNKNOWN;
        }

        // Unsigned check-in only shows the red dot while it has not been suppressed
        if (type.equals(MyTaskState.TYPE_FIST_VIST_MY_TASK)) {
            this.isShowRed = true;
        } else if (type.equals(MyTaskState.TYPE_REWARDS_CAN_RECEIVE)) {
            this.isShowRed = true;
        } else if (type.equals(MyTaskState.TYPE_UNSIGNINED) && !PreferenceManager.isCheckinRedDotSuppressed()) {
            this.isShowRed = true;
        } else if (type.equals("unSignined") && PreferenceManager.isCheckinRedDotSuppressed()) {
            this.isShowRed = false;
        } else if (type.equals(MyTaskState.TYPE_UNOPENGIFT)) {
            this.isShowRed = false;
        } else if (type.equals(MyTaskState.TYPE_SIGNINED)) {
            this.isShowRed = false;
        } else {
            this.isShowRed = false;
        }
        // Any type not matched below, including TYPE_SIGNINED and TYPE_UNKNOWN, targets the task
        // tab.
        if (type.equals(MyTaskState.TYPE_FIST_VIST_MY_TASK)||type.equals(MyTaskState.TYPE_REWARDS_CAN_RECEIVE)) {
            this.target = TAB_TYPE_TASK;
        } else if (type.equals(MyTaskState.TYPE_UNSIGNINED)) {
            this.target = TAB_TYPE_CHECKIN;
        } else if (type.equals(MyTaskState.TYPE_UNOPENGIFT)) {
            this.target = TAB_TYPE_CHECKIN;
        } else {
            this.target = TAB_TYPE_TASK;
        }
    }

    @Override
    public String toString() {
        return "MyTaskState{" +
                "type='" + type + '\'' +
                ", tips='" + tips + '\'' +
                ", isShowRed='" + isShowRed + '\'' +
                ", target='" + target + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor; the boolean travels as one byte, 1
        // for true and 0 for false.
        dest.writeString(this.type);
        dest.writeString(this.tips);
        dest.writeByte(this.isShowRed ? (byte) 1 : (byte) 0);
        dest.writeString(this.target);
    }

    protected MyTaskState(Parcel in) {
        this.type = in.readString();
        this.tips = in.readString();
        this.isShowRed = in.readByte() != 0;
        this.target = in.readString();
    }

    /**
     * Lets Parcel rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MyTaskState> CREATOR = new Parcelable.Creator<MyTaskState>() {
        @Override
        public MyTaskState createFromParcel(Parcel source) {
            return new MyTaskState(source);
        }

        @Override
        public MyTaskState[] newArray(int size) {
            return new MyTaskState[size];
        }
    };
}
