package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.detail.gift.model.GiftEffectModel;

/**
 * One effect file of a gift: version, extension, url and md5.
 */
public class GiftPropertyEffect implements Parcelable {

    public String ver;
    public String ext;
    public String url;
    public String md5;

    public GiftPropertyEffect() {
    }

    /**
     * The same file as a GiftEffectModel, the form the effect downloader and renderer take; the
     * reverse of GiftEffectModel.toPropertyEffect.
     */
    public GiftEffectModel toEffectModel() {
        GiftEffectModel model = new GiftEffectModel();
        model.url = url;
        model.md5 = md5;
        model.ver = ver;
        model.ext = ext;
        return model;
    }

    protected GiftPropertyEffect(Parcel in) {
        this.ver = in.readString();
        this.ext = in.readString();
        this.url = in.readString();
        this.md5 = in.readString();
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
    }

    public static final Creator<GiftPropertyEffect> CREATOR = new Creator<GiftPropertyEffect>() {
        @Override
        public GiftPropertyEffect createFromParcel(Parcel source) {
            return new GiftPropertyEffect(source);
        }

        @Override
        public GiftPropertyEffect[] newArray(int size) {
            return new GiftPropertyEffect[size];
        }
    };
}
