/*
 * Push message about a gift pictorial. parse reads a gift id, two counts and a target string. It
 * decodes an optional nested "giftCollectionConfig" object through JSONUtils and converts a
 * "starNum" string into a float. All of this sits in one try block whose exceptions are swallowed,
 * so a failure leaves the fields not yet assigned at their earlier values. The Parcel constructor
 * reads six fields in the order writeToParcel writes them.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.detail.gift.model.GiftPictorialBean;

import org.json.JSONObject;

public class PushPictorialBean extends BasePushMessage {
    public String giftid;
    public int num;
    public int star;
    public float starNum;
    public GiftPictorialBean.GiftCollectionConfig giftCollectionConfig;
    public String targetStr;

    @Override
    public void parse(JSONObject extra) {
        super.parse(extra);
        try {
            giftid = extra.optString("giftid");
            num = extra.optInt("num");
            star = extra.optInt("star");
            targetStr = extra.optString("targetStr");
            // Read as a string and converted at the end of the block. A missing key gives "",
            // which Float.valueOf rejects, so starNum stays 0 on a fresh bean.
            String sum = extra.optString("starNum");
            JSONObject collectionObj = extra.optJSONObject("giftCollectionConfig");
            if (collectionObj != null) {
                giftCollectionConfig = JSONUtils.fromJson(GiftPictorialBean.GiftCollectionConfig.class, collectionObj.toString());
            }
            // This step runs last, so when the text is not a number every other field has already
            // been set before the exception is caught.
            starNum = Float.valueOf(sum);
        } catch (Exception e) {
        }

    }

    /**
     * Field order here must match the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.giftid);
        dest.writeInt(this.num);
        dest.writeInt(this.star);
        dest.writeFloat(this.starNum);
        dest.writeString(this.targetStr);
        dest.writeParcelable(this.giftCollectionConfig, flags);
    }

    public PushPictorialBean() {
    }

    protected PushPictorialBean(Parcel in) {
        this.giftid = in.readString();
        this.num = in.readInt();
        this.star = in.readInt();
        this.starNum = in.readFloat();
        this.targetStr = in.readString();
        this.giftCollectionConfig = in.readParcelable(GiftPictorialBean.GiftCollectionConfig.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PushPictorialBean> CREATOR = new Parcelable.Creator<PushPictorialBean>() {
        @Override
        public PushPictorialBean createFromParcel(Parcel source) {
            return new PushPictorialBean(source);
        }

        @Override
        public PushPictorialBean[] newArray(int size) {
            return new PushPictorialBean[size];
        }
    };
}
