/*
 * Serves as ScheduleBean's CREATOR. createFromParcel reaches the protected Parcel constructor
 * through createScheduleBean, and newArray returns an array of the requested size with every entry
 * null.
 */
package com.bralefen.detail.refactor.livefeature.arredpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class ScheduleBeanCreator implements Parcelable.Creator<ScheduleBean> {

	@Override
	public ScheduleBean createFromParcel(Parcel paramParcel) {
		return createScheduleBean(paramParcel);
	}

	@Override
	public ScheduleBean[] newArray(int paramInt) {
		return createScheduleBeanArray(paramInt);
	}

	public ScheduleBean createScheduleBean(Parcel paramParcel) {
		return new ScheduleBean(paramParcel);
	}

	public ScheduleBean[] createScheduleBeanArray(int paramInt) {
		return new ScheduleBean[paramInt];
	}

}
