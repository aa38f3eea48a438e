/*
 * Serves as ARRedPacket's CREATOR. createFromParcel forwards to createRedPacket, which calls the
 * protected Parcel constructor. newArray forwards to createRedPacketArray, which returns an array
 * of the given size with every entry null.
 */
package com.bralefen.detail.refactor.livefeature.arredpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class ARRedPacketCreator implements Parcelable.Creator<ARRedPacket> {

	@Override
	public ARRedPacket createFromParcel(Parcel paramParcel) {
		return createRedPacket(paramParcel);
	}

	@Override
	public ARRedPacket[] newArray(int paramInt) {
		return createRedPacketArray(paramInt);
	}

	public ARRedPacket createRedPacket(Parcel paramParcel) {
		return new ARRedPacket(paramParcel);
	}

	public ARRedPacket[] createRedPacketArray(int paramInt) {
		return new ARRedPacket[paramInt];
	}

}
