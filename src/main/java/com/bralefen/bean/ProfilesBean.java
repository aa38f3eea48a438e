package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user's profile details (AuchorMeBean.profiles), parcelled with the user.
 */
public class ProfilesBean implements Parcelable {

	public static final Parcelable.Creator<ProfilesBean> CREATOR = new Parcelable.Creator<ProfilesBean>() {
		@Override
		public ProfilesBean createFromParcel(Parcel source) {
			return new ProfilesBean(source);
		}

		@Override
		public ProfilesBean[] newArray(int size) {
			return new ProfilesBean[size];
		}
	};

	public ProfilesBean() {
	}

	protected ProfilesBean(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
