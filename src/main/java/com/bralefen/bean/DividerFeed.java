/*
 * A BaseFeed entry holding a title and a name, built from JSON or from a Parcel. The no-argument
 * constructor sets type to 14. CREATOR reads an int before the base fields and passes it to the
 * constructor as the type.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;

import org.json.JSONObject;

public class DividerFeed extends BaseFeed {

	public String title;
	public String name;

	/**
	 * optString gives an empty string for a missing key, so a divider parsed without either key
	 * counts as empty under isEmpty.
	 */
	public static DividerFeed fromJSON(JSONObject jsonObject) {
		DividerFeed dividerFeed = new DividerFeed();
		dividerFeed.title = jsonObject.optString("title");
		dividerFeed.name = jsonObject.optString("name");
		return dividerFeed;
	}

	public boolean isEmpty(){
		return TextUtils.isEmpty(title)&&TextUtils.isEmpty(name);
	}

	public DividerFeed() {
		this.type = 14;
	}

    /**
     * The type argument replaces whatever super(in) set. title and name are read after the base
     * fields, in the order writeToParcel writes them.
     */
    public DividerFeed(Parcel in,int type) {
        super(in);
        this.type=type;
        title = in.readString();
        name = in.readString();
    }

	protected DividerFeed(Parcel in) {
		super(in);
        title = in.readString();
        name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(title);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<DividerFeed> CREATOR = new Parcelable.Creator<DividerFeed>() {
		@Override
		public DividerFeed createFromParcel(Parcel in) {
			return new DividerFeed(in, in.readInt());
		}

		@Override
		public DividerFeed[] newArray(int size) {
			return new DividerFeed[size];
		}
	};
}
