/*
 * Parcelable request for one popup: uid, target, type, tab and subTab, an extra string and the
 * PopInfo it came from. writeToParcel and the Parcel constructor use the same field order after
 * BaseBean's data. listener and userType are not parceled, so a bean rebuilt by CREATOR has both
 * as null.
 */
package com.bralefen.snackbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.feed.NewUserLiveData;
import com.lidroid.xutils.BaseBean;

public class DialogPopOutHoleBean extends BaseBean {
    /**
     * A new bean starts at 1; it is the first field parceled after BaseBean's data.
     */
    public int dnd = 1;
    public String uid;
    public String target;
    public String popType;
    public DialogPopBean.PopInfo popInfo;
    public String tab;
    public String subTab;
    public String ext;
    /**
     * Held by reference only; it does not survive a parcel round trip.
     */
    public EnterRoomGuideListener listener;
    public String userType;

    @SuppressLint("ParcelClassLoader")
    public DialogPopOutHoleBean() {}

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel parcel) {
        this.dnd = parcel.readInt();
        this.uid = parcel.readString();
        this.target = parcel.readString();
        this.popType = parcel.readString();
        this.tab = parcel.readString();
        this.subTab = parcel.readString();
        this.ext = parcel.readString();
        // Uses PopInfo's class loader so that the class name written by writeParcelable resolves;
        // a null popInfo reads back as null.
        this.popInfo = parcel.readParcelable(DialogPopBean.PopInfo.class.getClassLoader());
    }

    @Override
    public String toString() {
        String info = "null";
        if (popInfo != null) {
            info = popInfo.toString();
        }
        return "DialogPopOutHoleBean{" +
                "uid='" + uid + '\'' +
                ", target='" + target + '\'' +
                ", popType='" + popType + '\'' +
                ", ext='" + ext + '\'' +
                ", popInfo=" + info +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.dnd);
        parcel.writeString(this.uid);
        parcel.writeString(this.target);
        parcel.writeString(this.popType);
        parcel.writeString(this.tab);
        parcel.writeString(this.subTab);
        parcel.writeString(this.ext);
        parcel.writeParcelable(this.popInfo, i);
    }

    @SuppressLint("ParcelClassLoader")
    protected DialogPopOutHoleBean(Parcel in) {
        super(in);
        dnd = in.readInt();
        uid = in.readString();
        target = in.readString();
        popType = in.readString();
        tab = in.readString();
        subTab = in.readString();
        ext = in.readString();
        popInfo = in.readParcelable(DialogPopBean.PopInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<DialogPopOutHoleBean> CREATOR = new Parcelable.Creator<DialogPopOutHoleBean>() {
        @Override
        public DialogPopOutHoleBean createFromParcel(Parcel source) {
            return new DialogPopOutHoleBean(source);
        }

        @Override
        public DialogPopOutHoleBean[] newArray(int size) {
            return new DialogPopOutHoleBean[size];
        }
    };

    /**
     * Callbacks carried by listener: one receives a Context and NewUserLiveData when the data is
     * ready, and shouldShowGuide returns a yes-or-no answer.
     */
    public interface EnterRoomGuideListener {
        void onGuideDataReady(Context context, NewUserLiveData data, boolean needSubscribe);
        void onGuideShown();
        void onGuideDismissed();
        void onGuideStateChanged(boolean showing);
        boolean shouldShowGuide();
    }
}
