package com.bralefen.main.me;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads an ItemDataMe back in the order writeToParcel wrote it: type, then the three users. */
class ItemDataMeCreator implements Parcelable.Creator<ItemDataMe> {

	@Override
	public ItemDataMe createFromParcel(Parcel in) {
		ItemDataMe item = new ItemDataMe(in.readInt());
		ClassLoader loader = UserBean.class.getClassLoader();
		item.firstUser = in.readParcelable(loader);
		item.secondUser = in.readParcelable(loader);
		item.thirdUser = in.readParcelable(loader);
		return item;
	}

	@Override
	public ItemDataMe[] newArray(int size) {
		return new ItemDataMe[size];
	}
}
