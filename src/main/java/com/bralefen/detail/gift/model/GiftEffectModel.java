package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.comment.GiftInteractiveInfo;
import com.bralefen.bean.comment.GiftPropertyEffect;

/**
 * One effect file of a gift (version, extension, url, md5) and, for an interactive gift's
 * preview, its interactive part.
 * (Written from another list with only the members the gift beans need.)
 */
public class GiftEffectModel implements Parcelable {

    public String ver;
    public String ext;
    public String url;
    public String md5;
    public GiftInteractiveInfo interactiveInfo;

    public GiftEffectModel() {
    }

    /**
     * The same file as a property effect of a GiftPropertyAndroid.
     */
    public GiftPropertyEffect toPropertyEffect() {
        GiftPropertyEffect effect = new GiftPropertyEffect();
        effect.ver = ver;
        effect.ext = ext;
        effect.url = url;
        effect.md5 = md5;
        return effect;
    }

    protected GiftEffectModel(Parcel in) {
        this.ver = in.readString();
        this.ext = in.readString();
        this.url = in.readString();
        this.md5 = in.readString();
        this.interactiveInfo = in.readParcelable(GiftInteractiveInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ver);
        dest.writeString(this.ext);
        dest.writeString(this.url);
        dest.writeString(this.md5);
        dest.writeParcelable(this.interactiveInfo, flags);
    }

    public static final Creator<GiftEffectModel> CREATOR = new Creator<GiftEffectModel>() {
        @Override
        public GiftEffectModel createFromParcel(Parcel source) {
            return new GiftEffectModel(source);
        }

        @Override
        public GiftEffectModel[] newArray(int size) {
            return new GiftEffectModel[size];
        }
    };
}
