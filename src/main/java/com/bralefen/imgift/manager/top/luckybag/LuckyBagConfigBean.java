/*
 * Lucky bag configuration parsed by Gson from the config response's data object. It holds image
 * urls, colours, texts, the explain url and the switch ratio, which is kept as a string. It is
 * Parcelable, writing and reading its fields as strings.
 */
package com.bralefen.imgift.manager.top.luckybag;

import android.os.Parcel;
import android.os.Parcelable;

public class LuckyBagConfigBean implements Parcelable {
    public String ratioColor;
    public String leftImage;
    public String rightImage;
    public String bubbleImage;
    public String progressBaseImage;
    public String progressLeftColor;
    public String progressRightColor;
    public String progressRightIcon;
    public String explainUrl;
    public String drawText;
    public String drawColor;
    public String switchRatio;

    /**
     * Reads the fields in the same order that writeToParcel writes them; a new field must be added
     * to both at the same position.
     */
    protected LuckyBagConfigBean(Parcel in) {
        ratioColor = in.readString();
        leftImage = in.readString();
        rightImage = in.readString();
        bubbleImage = in.readString();
        progressBaseImage = in.readString();
        progressLeftColor = in.readString();
        progressRightColor = in.readString();
        progressRightIcon = in.readString();
        explainUrl = in.readString();
        drawText = in.readString();
        drawColor = in.readString();
        switchRatio = in.readString();
    }

    public static final Creator<LuckyBagConfigBean> CREATOR = new Creator<LuckyBagConfigBean>() {
        @Override
        public LuckyBagConfigBean createFromParcel(Parcel in) {
            return new LuckyBagConfigBean(in);
        }

        @Override
        public LuckyBagConfigBean[] newArray(int size) {
            return new LuckyBagConfigBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ratioColor);
        dest.writeString(leftImage);
        dest.writeString(rightImage);
        dest.writeString(bubbleImage);
        dest.writeString(progressBaseImage);
        dest.writeString(progressLeftColor);
        dest.writeString(progressRightColor);
        dest.writeString(progressRightIcon);
        dest.writeString(explainUrl);
        dest.writeString(drawText);
        dest.writeString(drawColor);
        dest.writeString(switchRatio);
    }

    /**
     * Parses switchRatio into a float, for example "90" gives 90. A null or non-numeric value
     * makes parseFloat throw, which is caught, so the method returns 95, the same default the view
     * uses when there is no config.
     */
    public float getSwitchRatio() {
        try {
            return Float.parseFloat(switchRatio);
        } catch (Exception e) {
        }
        return 95;
    }
}
