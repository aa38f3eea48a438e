/*
 * Groups several effect variants for one item (default, anim, Webm, H264 and PAG) plus a
 * description and an avatar flag. getEffectByRule and getEffectEnter choose among the variants
 * through the exist checks. Those checks need a non-null variant with non-empty ver and url, but
 * they ignore ext. effectAnim is parcelled, but neither selector returns it.
 */
package com.bralefen.lashou.model.list;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class EquipmentProperty implements Parcelable {
    //默认的动效素材对象
    public EquipmentEffectBean effect;
    public EquipmentEffectBean effectAnim;
    public EquipmentEffectBean effectWebm;
    public EquipmentEffectBean effectH264;
    public EquipmentEffectBean effectPag;

    public String desc;
    /**
     * 为"1"时表示带头像
     */
    private String with_avatar;

    public EquipmentProperty() {
    }

    /**
     * 优先返回H264动效，其次Webm动效，都不存在时返回默认动效。
     */
    public EquipmentEffectBean getEffectByRule() {
        // Example: if effectH264 has an empty url but effectWebm has both ver and url set, the
        // Webm variant is returned. The fallback effect is returned without any check and may be
        // null.
        if (isH264Exist()) {
            return effectH264;
        } else if (isWebmExist()) {
            return effectWebm;
        } else {
            return effect;
        }
    }

    /**
     * Prefers the PAG variant when isPagExist holds, otherwise falls back to the default effect,
     * which may be null. H264 and Webm are not considered here.
     */
    public EquipmentEffectBean getEffectEnter() {
        if (isPagExist()) {
            return effectPag;
        } else {
            return effect;
        }
    }

    /**
     * Only the exact string "1" counts; null, "0" or " 1" all give false.
     */
    public boolean withAvatar() {
        return TextUtils.equals(with_avatar, "1");
    }

    public boolean isWebmExist() {
        // Checks ver and url only. ext is not examined, unlike the isValid methods of
        // EquipmentEffectBean.
        return effectWebm != null && !TextUtils.isEmpty(effectWebm.ver) && !TextUtils.isEmpty(effectWebm.url);
    }

    public boolean isH264Exist() {
        return effectH264 != null && !TextUtils.isEmpty(effectH264.ver) && !TextUtils.isEmpty(effectH264.url);
    }

    public boolean isPagExist() {
        return effectPag != null && !TextUtils.isEmpty(effectPag.ver) && !TextUtils.isEmpty(effectPag.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the five effects, then desc and with_avatar. The Parcel constructor reads in this
        // same order.
        dest.writeParcelable(this.effect, flags);
        dest.writeParcelable(this.effectWebm, flags);
        dest.writeParcelable(this.effectH264, flags);
        dest.writeParcelable(this.effectPag, flags);
        // effectAnim is declared second but written fifth, and the constructor reads it fifth as
        // well.
        dest.writeParcelable(this.effectAnim, flags);
        dest.writeString(this.desc);
        dest.writeString(this.with_avatar);
    }

    protected EquipmentProperty(Parcel in) {
        this.effect = in.readParcelable(EquipmentEffectBean.class.getClassLoader());
        this.effectWebm = in.readParcelable(EquipmentEffectBean.class.getClassLoader());
        this.effectH264 = in.readParcelable(EquipmentEffectBean.class.getClassLoader());
        this.effectPag = in.readParcelable(EquipmentEffectBean.class.getClassLoader());
        this.effectAnim = in.readParcelable(EquipmentEffectBean.class.getClassLoader());
        this.desc = in.readString();
        this.with_avatar = in.readString();
    }

    public static final Creator<EquipmentProperty> CREATOR = new Creator<EquipmentProperty>() {
        @Override
        public EquipmentProperty createFromParcel(Parcel source) {
            return new EquipmentProperty(source);
        }

        @Override
        public EquipmentProperty[] newArray(int size) {
            return new EquipmentProperty[size];
        }
    };
}
