package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's daily sign-in information (AuchorMeBean.signin).
 */
public class SigninBean implements Parcelable {

	public static final Parcelable.Creator<SigninBean> CREATOR = new Parcelable.Creator<SigninBean>() {
		@Override
		public SigninBean createFromParcel(Parcel source) {
			return new SigninBean(source);
		}

		@Override
		public SigninBean[] newArray(int size) {
			return new SigninBean[size];
		}
	};

	public SigninBean() {
	}

	protected SigninBean(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
