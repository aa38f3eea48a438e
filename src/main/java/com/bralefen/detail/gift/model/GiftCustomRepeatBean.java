/*
 * Holds one custom repeat option for a gift: a type and title, a count and amount, an all-in mode
 * with its button number, and a list of effect models. It can copy another instance's fields, turn
 * itself into a JSONObject through JSONUtils, and travel in a Parcel through CREATOR.
 */
package com.bralefen.detail.gift.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.google.gson.annotations.Expose;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCustomRepeatBean implements Parcelable {

    public GiftCustomRepeatBean(){

    }

    /**
     * Copies every field from the given bean and ignores null. effect_v3 is assigned, so both
     * beans share the same list object.
     */
    public void cloneOwner(GiftCustomRepeatBean repeatBean){
        if (null != repeatBean){
            this.type=repeatBean.type;
            this.title=repeatBean.title;
            this.isAllIn=repeatBean.isAllIn;
            this.allInNum=repeatBean.allInNum;
            this.number=repeatBean.number;
            this.amount=repeatBean.amount;
            this.effect_v3=repeatBean.effect_v3;
        }
    }

    public String type;
    public String title;
    public List<GiftEffectModel> effect_v3;
    public boolean isAllIn;//是否有全部模式

    public long number;

    @Expose
    public long amount;

    public int allInNum;//全部按钮显示数字

    /**
     * Serializes with JSONUtils and reparses the text into an org.json object; throws
     * JSONException if the text is not a JSON object.
     */
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject(JSONUtils.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly, since parcels carry no field
        // names.
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeLong(this.number);
        dest.writeLong(this.amount);
        dest.writeByte(this.isAllIn ? (byte) 1 : (byte) 0);
        dest.writeInt(this.allInNum);
        // A null list is written as a -1 length and comes back as null from createTypedArrayList.
        dest.writeTypedList(this.effect_v3);
    }

    protected GiftCustomRepeatBean(Parcel in) {
        this.type = in.readString();
        this.title = in.readString();
        this.number = in.readLong();
        this.amount = in.readLong();
        this.isAllIn = in.readByte() != 0;
        this.allInNum = in.readInt();
        this.effect_v3 = in.createTypedArrayList(GiftEffectModel.CREATOR);
    }

    public static final Creator<GiftCustomRepeatBean> CREATOR = new Creator<GiftCustomRepeatBean>() {
        @Override
        public GiftCustomRepeatBean createFromParcel(Parcel source) {
            return new GiftCustomRepeatBean(source);
        }

        @Override
        public GiftCustomRepeatBean[] newArray(int size) {
            return new GiftCustomRepeatBean[size];
        }
    };
}
