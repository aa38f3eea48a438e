/*
 * Holds one row of a list: an int row type plus up to three UserBean slots, each possibly null.
 * writeToParcel writes the type and then the first, second and third user in that order, so
 * whatever rebuilds an instance from a parcel must read them back in exactly that order.
 */
package com.bralefen.main.me;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemDataMe implements Parcelable {

	int type;
	UserBean firstUser = null;
	UserBean secondUser = null;
	UserBean thirdUser = null;

	public ItemDataMe() {

	}

	public ItemDataMe(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFirstUser(UserBean user) {
		firstUser = user;
	}

	public UserBean getFirstUser() {
		return firstUser;
	}

	public void setSecondUser(UserBean user) {
		secondUser = user;
	}

	public UserBean getSecondUser() {
		return secondUser;
	}

	public void setThirdUser(UserBean user) {
		thirdUser = user;
	}

	public UserBean getThirdUser() {
		return thirdUser;
	}

	public static final Parcelable.Creator<ItemDataMe> CREATOR = new ItemDataMeCreator();

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		// writeParcelable accepts a null value and records it as null, so empty user slots survive
		// the round trip.
		dest.writeParcelable(firstUser, flags);
		dest.writeParcelable(secondUser, flags);
		dest.writeParcelable(thirdUser, flags);
	}

}
