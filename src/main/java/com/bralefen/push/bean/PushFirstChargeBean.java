/*
 * Push message for a first-charge event holding a live id and two optional gift-style items. parse
 * reads the base fields, then the live id, and decodes gift and item through JSONUtils only when
 * they are present as JSON objects. The parcel form appends liveid, gift and item after the base
 * data.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;

import org.json.JSONObject;

public class PushFirstChargeBean extends BasePushMessage {

    public String liveid;
    public GiftExtraTitleBean.ExtraItem gift;
    public GiftExtraTitleBean.ExtraItem item;

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        // The base parse is called before this null check.
        if(object != null) {
            try {
                liveid = object.optString("liveid");
                // optJSONObject returns null when the key is absent or holds a non-object value,
                // leaving gift null.
                JSONObject giftobj = object.optJSONObject("gift");
                if (giftobj != null) {
                    // The nested object is turned back into text because JSONUtils decodes from a
                    // string.
                    gift = JSONUtils.fromJson(GiftExtraTitleBean.ExtraItem.class, giftobj.toString());
                }
                JSONObject itemobj = object.optJSONObject("item");
                if (itemobj != null) {
                    item = JSONUtils.fromJson(GiftExtraTitleBean.ExtraItem.class, itemobj.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    public PushFirstChargeBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout is the base message fields, then liveid, gift, item. The Parcel constructor reads them
     * in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        // Both items are written with writeParcelable, which also handles null, so an absent gift
        // or item reads back as null.
        dest.writeParcelable(this.gift, flags);
        dest.writeParcelable(this.item, flags);
    }

    protected PushFirstChargeBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.gift = in.readParcelable(GiftExtraTitleBean.ExtraItem.class.getClassLoader());
        this.item = in.readParcelable(GiftExtraTitleBean.ExtraItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushFirstChargeBean> CREATOR = new Parcelable.Creator<PushFirstChargeBean>() {
        @Override
        public PushFirstChargeBean createFromParcel(Parcel source) {
            return new PushFirstChargeBean(source);
        }

        @Override
        public PushFirstChargeBean[] newArray(int size) {
            return new PushFirstChargeBean[size];
        }
    };
}
