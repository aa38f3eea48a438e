/*
 * Parcelable data for a batch of popups in one scene: header fields plus a list of PopInfo
 * entries, each with a priority, delay, time window, URL, tab and extra string. Each class writes
 * its own fields after BaseBean's and reads them back in the same order in its Parcel constructor.
 * readFromParcel repeats those reads without the BaseBean part. PopInfo's sceneBeginTime, sceneTab
 * and skiped are not parceled, so they return as defaults after a round trip.
 */
package com.bralefen.snackbar;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class DialogPopBean extends BaseBean {

    public int scene;
    public String uid;
    public String batch;
    public int count;
    public int flushSecond;
    /**
     * Written with writeTypedList and read with createTypedArrayList, so a null list comes back as
     * null.
     */
    public List<PopInfo> popInfoList;

    public static class PopInfo extends BaseBean {
        public String slotId;
        public String uniqueId;
        public int priority;
        public int delaySecond;
        public long startTime;
        public long endTime;
        public String url;
        public String tab;
        public String ext;
        //场景开始时间（毫秒）
        public long sceneBeginTime;
        //场景Tab
        public String sceneTab;
        /**
         * Not parceled and not printed; it starts as false.
         */
        public boolean skiped = false;

        @Override
        public String toString() {
            return "PopInfo{" +
                    "slotId='" + slotId + '\'' +
                    ", uniqueId='" + uniqueId + '\'' +
                    ", priority=" + priority +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", url='" + url + '\'' +
                    ", tab='" + tab + '\'' +
                    ", delaySecond=" + delaySecond +
                    '}';
        }

        //场景已持续的秒数
        public long getSceneDuringTime() {
            // Integer division truncates; for example, 2,500ms since sceneBeginTime gives 2. An
            // unset sceneBeginTime of 0 gives seconds since the epoch.
            return (System.currentTimeMillis() - sceneBeginTime) / 1000;
        }

        @SuppressLint("ParcelClassLoader")
        protected PopInfo(Parcel in) {
            super(in);
            slotId = in.readString();
            uniqueId = in.readString();
            priority = in.readInt();
            startTime = in.readLong();
            endTime = in.readLong();
            url = in.readString();
            tab = in.readString();
            delaySecond = in.readInt();
            ext = in.readString();
        }

        @SuppressLint("ParcelClassLoader")
        public PopInfo() {}

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Same order as the constructor but without super, so it lines up only with a parcel
         * already positioned past BaseBean's data.
         */
        public void readFromParcel(Parcel parcel) {
            this.slotId = parcel.readString();
            this.uniqueId = parcel.readString();
            this.priority = parcel.readInt();
            this.startTime = parcel.readLong();
            this.endTime = parcel.readLong();
            this.url = parcel.readString();
            this.tab = parcel.readString();
            this.delaySecond = parcel.readInt();
            this.ext = parcel.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            parcel.writeString(this.slotId);
            parcel.writeString(this.uniqueId);
            parcel.writeInt(this.priority);
            parcel.writeLong(this.startTime);
            parcel.writeLong(this.endTime);
            parcel.writeString(this.url);
            parcel.writeString(this.tab);
            parcel.writeInt(this.delaySecond);
            parcel.writeString(this.ext);
        }

        /**
         * Used by createTypedArrayList in DialogPopBean and by readParcelable in
         * DialogPopOutHoleBean.
         */
        public static final Parcelable.Creator<PopInfo> CREATOR = new Parcelable.Creator<PopInfo>() {
            @Override
            public PopInfo createFromParcel(Parcel source) {
                return new PopInfo(source);
            }

            @Override
            public PopInfo[] newArray(int size) {
                return new PopInfo[size];
            }
        };
    }

    @SuppressLint("ParcelClassLoader")
    protected DialogPopBean(Parcel in) {
        super(in);
        scene = in.readInt();
        uid = in.readString();
        batch = in.readString();
        count = in.readInt();
        flushSecond = in.readInt();
        popInfoList = in.createTypedArrayList(PopInfo.CREATOR);
    }

    @SuppressLint("ParcelClassLoader")
    public DialogPopBean() {}

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel parcel) {
        this.scene = parcel.readInt();
        this.uid = parcel.readString();
        this.batch = parcel.readString();
        this.count = parcel.readInt();
        this.flushSecond = parcel.readInt();
        this.popInfoList = parcel.createTypedArrayList(PopInfo.CREATOR);
    }

    @Override
    public String toString() {
        return "DialogPopBean{" +
                "scene=" + scene +
                ", uid='" + uid + '\'' +
                ", batch='" + batch + '\'' +
                ", count=" + count +
                ", flushSecond=" + flushSecond +
                ", popInfoList=" + popInfoList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.scene);
        parcel.writeString(this.uid);
        parcel.writeString(this.batch);
        parcel.writeInt(this.count);
        parcel.writeInt(this.flushSecond);
        // Each entry is written by PopInfo.writeToParcel, including its BaseBean part, which
        // PopInfo(Parcel) consumes through super(in).
        parcel.writeTypedList(this.popInfoList);
    }

    /**
     * 序列化得到对象
     */
    public static final Parcelable.Creator<DialogPopBean> CREATOR = new Parcelable.Creator<DialogPopBean>() {
        @Override
        public DialogPopBean createFromParcel(Parcel container) {
            return new DialogPopBean(container);
        }

        @Override
        public DialogPopBean[] newArray(int size) {
            return new DialogPopBean[size];
        }
    };
}
