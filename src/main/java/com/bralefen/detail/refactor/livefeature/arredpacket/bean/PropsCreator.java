/*
 * Serves as Props' CREATOR. createFromParcel goes through createProps to the protected Parcel
 * constructor, and newArray returns a null-filled array of the requested size.
 */
package com.bralefen.detail.refactor.livefeature.arredpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class PropsCreator implements Parcelable.Creator<Props> {

    @Override
    public Props createFromParcel(Parcel paramParcel) {
        return createProps(paramParcel);
    }

    @Override
    public Props[] newArray(int paramInt) {
        return createPropsArray(paramInt);
    }

    public Props createProps(Parcel paramParcel) {
        return new Props(paramParcel);
    }

    public Props[] createPropsArray(int paramInt) {
        return new Props[paramInt];
    }

}
