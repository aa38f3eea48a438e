package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's VIP membership: its name and the page that shows it (AuchorMeBean.vipInfo).
 */
public class VipInfoBean implements Parcelable {

	public static final Parcelable.Creator<VipInfoBean> CREATOR = new Parcelable.Creator<VipInfoBean>() {
		@Override
		public VipInfoBean createFromParcel(Parcel source) {
			return new VipInfoBean(source);
		}

		@Override
		public VipInfoBean[] newArray(int size) {
			return new VipInfoBean[size];
		}
	};

	public String name;
	public String url;

	public VipInfoBean() {
	}

	protected VipInfoBean(Parcel in) {
		name = in.readString();
		url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(url);
	}
}
