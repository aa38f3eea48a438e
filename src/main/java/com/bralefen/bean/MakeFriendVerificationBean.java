package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's make-friends verification (AuchorMeBean.make_friend_verification).
 */
public class MakeFriendVerificationBean implements Parcelable {

	public static final Parcelable.Creator<MakeFriendVerificationBean> CREATOR = new Parcelable.Creator<MakeFriendVerificationBean>() {
		@Override
		public MakeFriendVerificationBean createFromParcel(Parcel source) {
			return new MakeFriendVerificationBean(source);
		}

		@Override
		public MakeFriendVerificationBean[] newArray(int size) {
			return new MakeFriendVerificationBean[size];
		}
	};

	public MakeFriendVerificationBean() {
	}

	protected MakeFriendVerificationBean(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
