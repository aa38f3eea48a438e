package com.bralefen.pk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * What the H5 page asks the link preview to offer (parsed by JSONUtils from the page's params): the
 * live room it is for, the modes to list ("video", "audio", "ar"), the mode to preselect and the
 * sources it switches off ("my_ar", "public_ar"). isLink is set by the app when the preview is for a
 * link rather than for going live; the preview dialog gets the bean in its arguments.
 */
public class PreviewLiveH5Bean implements Parcelable {

    @SerializedName("live_id")
    private String liveId;

    private String mode;

    @SerializedName("mode_list")
    private List<String> modeList;

    private List<String> disabled;

    private boolean isLink;

    public PreviewLiveH5Bean() {
    }

    protected PreviewLiveH5Bean(Parcel in) {
        liveId = in.readString();
        mode = in.readString();
        modeList = in.createStringArrayList();
        disabled = in.createStringArrayList();
        isLink = in.readByte() != 0;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getMode() {
        return mode;
    }

    public List<String> getModeList() {
        return modeList;
    }

    public List<String> getDisabled() {
        return disabled;
    }

    public boolean isLink() {
        return isLink;
    }

    public void setLink(boolean link) {
        isLink = link;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(liveId);
        dest.writeString(mode);
        dest.writeStringList(modeList == null ? null : new ArrayList<>(modeList));
        dest.writeStringList(disabled == null ? null : new ArrayList<>(disabled));
        dest.writeByte((byte) (isLink ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PreviewLiveH5Bean> CREATOR = new Creator<PreviewLiveH5Bean>() {
        @Override
        public PreviewLiveH5Bean createFromParcel(Parcel in) {
            return new PreviewLiveH5Bean(in);
        }

        @Override
        public PreviewLiveH5Bean[] newArray(int size) {
            return new PreviewLiveH5Bean[size];
        }
    };
}
