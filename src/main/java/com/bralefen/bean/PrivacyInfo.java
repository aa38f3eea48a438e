/*
 * Describes an access restriction parsed from a JSON object: its type, level, price, authorization
 * and preview flags. The same fields pass through a Parcel in a fixed order. The two flags are
 * strings, and isAuthorized and isPreview turn them into booleans.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PrivacyInfo implements Parcelable{
	
	public static final class PrivacyType {
		public static int PASSWORD = 1;
		public static int TICKET = 2;
		public static int LEVEL = 3;
	}
	
	public int privacy_type; /* 1:密码; 2:门票; 3:守护 */
	public int level; /* level等级, 只当privacy_type为3时有效 */
	public int price; /* 价格, privacy_type为1(密码)时表示密码, 为2时表示金币 */
	public String authorized; /* 是否有查看权限 */
	public int consumers; /* 总消费的hj币 */
	public String preview; /* 是否允许预览, 只当privacy_type为2时有效 */
	
	public static PrivacyInfo fromJSON(JSONObject json) {
		 if (json == null) {
		 	return null;
		 }

		 PrivacyInfo info = new PrivacyInfo();
		 // optInt yields 0 and optString yields an empty string for a missing key, so a sparse
		 // JSON object still gives a complete instance with zero or empty fields.
		 info.privacy_type = json.optInt("privacy_type");
		 info.level = json.optInt("level");
		 info.price = json.optInt("price");
		 info.authorized = json.optString("authorized");
		 info.consumers = json.optInt("consumers");
		 info.preview = json.optString("preview");

		 return info;
	 }

	public boolean isAuthorized() {
		// Only "Y", in any case, counts as true; null, an empty string or any other value gives
		// false, since equalsIgnoreCase returns false for null.
		if ("Y".equalsIgnoreCase(authorized)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPreview() {
		if ("Y".equalsIgnoreCase(preview)) {
			return true;
		} else {
			return false;
		}
	}

	public PrivacyInfo() {
		 
	 }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads the ints and strings back in this same mixed order; a
		// mismatch would shift every later field.
		dest.writeInt(this.privacy_type);
		dest.writeInt(this.level);
		dest.writeInt(this.price);
		dest.writeString(this.authorized);
		dest.writeInt(this.consumers);
		dest.writeString(this.preview);
	}

	protected PrivacyInfo(Parcel in) {
		this.privacy_type = in.readInt();
		this.level = in.readInt();
		this.price = in.readInt();
		this.authorized = in.readString();
		this.consumers = in.readInt();
		this.preview = in.readString();
	}

	public static final Parcelable.Creator<PrivacyInfo> CREATOR = new Parcelable.Creator<PrivacyInfo>() {
		@Override
		public PrivacyInfo createFromParcel(Parcel source) {
			return new PrivacyInfo(source);
		}

		@Override
		public PrivacyInfo[] newArray(int size) {
			return new PrivacyInfo[size];
		}
	};
}
