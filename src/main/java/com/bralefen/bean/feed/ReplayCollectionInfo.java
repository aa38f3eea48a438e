/*
 * Describes a collection of replays as a feed of type 8, with uid, count, publish time and author.
 * fromJSON fills the fields from JSON, and the parcel code moves them in a fixed order after the
 * base fields.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class ReplayCollectionInfo extends BaseFeed {

	public String uid;
	public int count;
	public String publishtime;
	public AuchorBean author;
	public ReplayCollectionInfo() {
		type = 8;
	}

	public static ReplayCollectionInfo fromJSON(JSONObject json) {
		if (json == null) {
			return null;
		}
		ReplayCollectionInfo info = new ReplayCollectionInfo();
		info.uid = json.optString("uid");
		info.count = json.optInt("count");
		info.publishtime = json.optString("publishtime");
		// Any exception from parsing the author is swallowed, which leaves author null while the
		// other fields stay set.
		try{
			info.author = JSONUtils.fromJson(AuchorBean.class,json.optString("author"));
		}catch(Exception e) {

		}
		return info;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ReplayCollectionInfo> CREATOR = new Parcelable.Creator<ReplayCollectionInfo>() {
		@Override
		public ReplayCollectionInfo createFromParcel(Parcel in) {
			return new ReplayCollectionInfo(in);
		}

		@Override
		public ReplayCollectionInfo[] newArray(int size) {
			return new ReplayCollectionInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(uid);
		dest.writeInt(count);
		dest.writeString(publishtime);
		dest.writeParcelable(author, flags);
	}

	/**
	 * The field order matches writeToParcel: uid, count, publishtime, author.
	 */
	protected ReplayCollectionInfo(Parcel in) {
		super(in);
		uid = in.readString();
		count = in.readInt();
		publishtime = in.readString();
		author = in.readParcelable(AuchorBean.class.getClassLoader());
	}

	/**
	 * Uses the one-argument base constructor and then sets type from the argument before reading
	 * the same fields in the same order.
	 */
	public ReplayCollectionInfo(Parcel in, int type) {
		super(in);
		this.type = type;
		uid = in.readString();
		count = in.readInt();
		publishtime = in.readString();
		author = in.readParcelable(AuchorBean.class.getClassLoader());
	}
}
