package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.comment.GiftInteractiveInfo;
import com.bralefen.bean.comment.GiftPropertyEffect;

/**
 * One effect of a gift as the gift list sends it: the file to download (url, md5, ver, ext) and,
 * for an interactive gift, its interactive info.
 */
public class GiftEffectModel implements Parcelable {
    public String url;
    public String md5;
    public String ver;
    public String ext;
    public GiftInteractiveInfo interactiveInfo;

    public GiftEffectModel() {
    }

    /**
     * The same file as the property effect that GiftPropertyAndroid carries; the interactive info
     * stays behind.
     */
    public GiftPropertyEffect toPropertyEffect() {
        GiftPropertyEffect effect = new GiftPropertyEffect();
        effect.url = url;
        effect.md5 = md5;
        effect.ver = ver;
        effect.ext = ext;
        return effect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.md5);
        dest.writeString(this.ver);
        dest.writeString(this.ext);
        dest.writeParcelable(this.interactiveInfo, flags);
    }

    protected GiftEffectModel(Parcel in) {
        this.url = in.readString();
        this.md5 = in.readString();
        this.ver = in.readString();
        this.ext = in.readString();
        this.interactiveInfo = in.readParcelable(GiftInteractiveInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<GiftEffectModel> CREATOR = new Parcelable.Creator<GiftEffectModel>() {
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
