/*
 * Serves as the CREATOR of GameConfig.BaseResBean. It turns a Parcel into a bean through the
 * package-private BaseResBean(Parcel) constructor, and newArray allocates arrays with every entry
 * null.
 */
package com.bralefen.detail.refactor.livefeature.arredpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseResBeanCreator implements Parcelable.Creator<GameConfig.BaseResBean> {
    public GameConfig.BaseResBean createFromParcel(Parcel source) {
        return this.createBaseResBean(source);
    }

    public GameConfig.BaseResBean[] newArray(int size) {
        return this.createBaseResBeanArray(size);
    }

    /**
     * This constructor is reachable only because this class shares GameConfig's package; the
     * bean's constructors are not public.
     */
    public GameConfig.BaseResBean createBaseResBean(Parcel source) {
        return new GameConfig.BaseResBean(source);
    }

    public GameConfig.BaseResBean[] createBaseResBeanArray(int size) {
        return new GameConfig.BaseResBean[size];
    }
}
