/*
 * Holds a push message describing a game order prompt. parse fills the fields from a JSON payload
 * after the base class reads its common part. The Parcel constructor and writeToParcel carry the
 * same fields across Android parcels. Their read and write orders must match field for field, base
 * class first, or values shift into the wrong fields.
 */
package com.bralefen.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class PushGameOrderBean extends BasePushMessage implements Parcelable {

	public interface GameOrderListener {
		void onSelected(String scheme);
		void dismiss();
	}

	public int duration;
	public int orderExpire;
	public String title;
	public String subTitle;
	public String scheme;
	public String btnImage;
	public String bgImage;
	public String titleColor;
	public String subTitleColor;
	public String buttonTextColor;
	public String buttonText;
	public String buttonBgColor;
	public int showCountdown;
	public String schemeHalf;

	@Override
	public void parse(JSONObject msgCommonData) {
		// The base part is parsed first. A missing key leaves ints at 0 and strings at a non-null
		// default, never null.
		super.parse(msgCommonData);
		duration = msgCommonData.optInt("duration");
		orderExpire = msgCommonData.optInt("orderExpire");
		title = msgCommonData.optString("title");
		subTitle = msgCommonData.optString("subTitle");
		scheme = msgCommonData.optString("scheme");
		btnImage = msgCommonData.optString("btnImage");
		bgImage = msgCommonData.optString("bgImage");
		titleColor = msgCommonData.optString("titleColor");
		subTitleColor = msgCommonData.optString("subTitleColor");
		buttonTextColor = msgCommonData.optString("buttonTextColor");
		buttonText = msgCommonData.optString("buttonText");
		buttonBgColor = msgCommonData.optString("buttonBgColor");
		showCountdown = msgCommonData.optInt("showCountdown");
		schemeHalf = msgCommonData.optString("schemeHalf");
	}

	protected PushGameOrderBean(Parcel in) {
		// Calling super(in) first consumes the base class's share of the parcel, mirroring the
		// super call in writeToParcel.
		super(in);
		duration = in.readInt();
		orderExpire = in.readInt();
		title = in.readString();
		subTitle = in.readString();
		scheme = in.readString();
		btnImage = in.readString();
		bgImage = in.readString();
		titleColor = in.readString();
		subTitleColor = in.readString();
		buttonTextColor = in.readString();
		buttonText = in.readString();
		buttonBgColor = in.readString();
		showCountdown = in.readInt();
		schemeHalf = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in exactly the order the Parcel constructor reads. A new field must go in the
		// same position in both methods.
		super.writeToParcel(dest, flags);
		dest.writeInt(duration);
		dest.writeInt(orderExpire);
		dest.writeString(title);
		dest.writeString(subTitle);
		dest.writeString(scheme);
		dest.writeString(btnImage);
		dest.writeString(bgImage);
		dest.writeString(titleColor);
		dest.writeString(subTitleColor);
		dest.writeString(buttonTextColor);
		dest.writeString(buttonText);
		dest.writeString(buttonBgColor);
		dest.writeInt(showCountdown);
		dest.writeString(schemeHalf);
	}

	@Override
	public int describeContents() {
		// Returns 0, so the contents are marked as holding no special objects such as file
		// descriptors.
		return 0;
	}

	/**
	 * Android looks up this static CREATOR to rebuild instances through the protected Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<PushGameOrderBean> CREATOR = new Parcelable.Creator<PushGameOrderBean>() {
		@Override
		public PushGameOrderBean createFromParcel(Parcel in) {
			return new PushGameOrderBean(in);
		}

		@Override
		public PushGameOrderBean[] newArray(int size) {
			return new PushGameOrderBean[size];
		}
	};

	/**
	 * The no-argument constructor leaves all fields at defaults until parse fills them.
	 */
	public PushGameOrderBean(){

	}
}
