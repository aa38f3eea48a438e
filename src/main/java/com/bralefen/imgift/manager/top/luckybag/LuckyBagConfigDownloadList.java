/*
 * Collects the five drawables decoded for the config images, and isDownloaded reports when every
 * slot is filled. Its Parcelable methods write and read nothing, so a copy made through a Parcel
 * has all five drawables null.
 */
package com.bralefen.imgift.manager.top.luckybag;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class LuckyBagConfigDownloadList implements Parcelable {

    public Drawable progressBaseImageDrawable;
    public Drawable leftImageDrawable;
    public Drawable rightImageDrawable;
    public Drawable progressRightIconDrawable;
    public Drawable bubbleImageDrawable;

    /**
     * True only when all five drawables are non-null; the view applies the images only at that
     * point.
     */
    public boolean isDownloaded() {
        return progressBaseImageDrawable != null
                && leftImageDrawable != null
                && rightImageDrawable != null
                && progressRightIconDrawable != null
                && bubbleImageDrawable != null;
    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing.
     */
    protected LuckyBagConfigDownloadList(Parcel in) {
    }

    public static final Creator<LuckyBagConfigDownloadList> CREATOR = new Creator<LuckyBagConfigDownloadList>() {
        @Override
        public LuckyBagConfigDownloadList createFromParcel(Parcel in) {
            return new LuckyBagConfigDownloadList(in);
        }

        @Override
        public LuckyBagConfigDownloadList[] newArray(int size) {
            return new LuckyBagConfigDownloadList[size];
        }
    };

    public LuckyBagConfigDownloadList() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
