package com.bralefen.main.me;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a UserBean back in the order writeToParcel wrote it. */
class UserBeanCreator implements Parcelable.Creator<UserBean> {

	@Override
	public UserBean createFromParcel(Parcel in) {
		UserBean bean = new UserBean();
		bean.uid = in.readInt();
		bean.lives = in.readInt();
		bean.watchers = in.readInt();
		bean.praises = in.readInt();
		bean.focusNum = in.readInt();
		bean.fansNum = in.readInt();
		bean.nickname = in.readString();
		bean.signature = in.readString();
		bean.avatar = in.readString();
		bean.city = in.readString();
		bean.focusedByMe = Boolean.TRUE.equals(in.readSerializable());
		bean.blockedByMe = Boolean.TRUE.equals(in.readSerializable());
		return bean;
	}

	@Override
	public UserBean[] newArray(int size) {
		return new UserBean[size];
	}
}
