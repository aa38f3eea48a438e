package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of one of the user's anchor tasks (AuchorMeBean.open_author_task, sun_task).
 */
public class UserTaskStateBean implements Parcelable {

	public static final Parcelable.Creator<UserTaskStateBean> CREATOR = new Parcelable.Creator<UserTaskStateBean>() {
		@Override
		public UserTaskStateBean createFromParcel(Parcel source) {
			return new UserTaskStateBean(source);
		}

		@Override
		public UserTaskStateBean[] newArray(int size) {
			return new UserTaskStateBean[size];
		}
	};

	public UserTaskStateBean() {
	}

	protected UserTaskStateBean(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
