package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of the user's real-name verification (AuchorMeBean.verifiedresult).
 */
public class VerifiedResultBean implements Parcelable {

	public static final Parcelable.Creator<VerifiedResultBean> CREATOR = new Parcelable.Creator<VerifiedResultBean>() {
		@Override
		public VerifiedResultBean createFromParcel(Parcel source) {
			return new VerifiedResultBean(source);
		}

		@Override
		public VerifiedResultBean[] newArray(int size) {
			return new VerifiedResultBean[size];
		}
	};

	public VerifiedResultBean() {
	}

	protected VerifiedResultBean(Parcel in) {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
