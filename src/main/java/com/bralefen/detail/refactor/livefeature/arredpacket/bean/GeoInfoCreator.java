/*
 * Serves as GeoInfo's CREATOR. It forwards createFromParcel to the protected Parcel constructor
 * and newArray to a plain allocation of a null-filled array.
 */
package com.bralefen.detail.refactor.livefeature.arredpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class GeoInfoCreator implements Parcelable.Creator<GeoInfo> {

	@Override
	public GeoInfo createFromParcel(Parcel paramParcel) {
		return createGeoInfo(paramParcel);
	}

	@Override
	public GeoInfo[] newArray(int paramInt) {
		return createGeoInfoArray(paramInt);
	}

	public GeoInfo createGeoInfo(Parcel paramParcel) {
		return new GeoInfo(paramParcel);
	}

	public GeoInfo[] createGeoInfoArray(int paramInt) {
		return new GeoInfo[paramInt];
	}

}
