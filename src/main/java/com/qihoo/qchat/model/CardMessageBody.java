/*
 * Represents a card message whose display fields (title, texts, picture, schema, mode, minimum
 * version, enter) are unpacked from a nested JSON string. Only content is kept as the source: the
 * constructors, setContent and the parcel path all run parseInnerContent on it, and toJson wraps
 * it back under "content". isVersionValid compares the card's minimum version with the running
 * app's version code.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.NumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CardMessageBody extends MessageBody implements Parcelable {

	String title;
	String content;
	String subContent;
	String guide;
	String enter;
	String pic;
	String schema;
	int mode;
	String minVersion;

	/**
	 * Turns a dotted version into a number comparable with the app version code: dots are removed
	 * and the result is multiplied by 10000, so "8.1.5" becomes 815 and then 8150000. -1 means
	 * there is no usable requirement: empty text, or a parse that returns the -1 fallback.
	 */
	private long getMinVersionValue() {
		if (TextUtils.isEmpty(minVersion)) {
			return -1;
		}
		long minVersionLong = NumberUtils.parseLongOr(minVersion.replace(".", ""), -1L);
		if (minVersionLong == -1) {
			return -1;
		}
		return minVersionLong * 10000;
	}

	/**
	 * The "content" field holds the message's JSON, whose "content" key holds the card as a JSON
	 * string; the card's own "content" key goes to subContent. Throws if that inner string is not
	 * JSON.
	 */
	private void parseInnerContent(String json) throws JSONException {
		// Fields are assigned only when the inner card string is non-empty, so a call with empty
		// content keeps the values of the previous parse; keys missing from the card read as "" or
		// 0.
		if (!TextUtils.isEmpty(json)) {
			String innerContent = new JSONObject(json).optString("content");
			if (!TextUtils.isEmpty(innerContent)) {
				JSONObject jsonObject = new JSONObject(innerContent);
				title = jsonObject.optString("title");
				subContent = jsonObject.optString("content");
				guide = jsonObject.optString("guide");
				pic = jsonObject.optString("pic");
				schema = jsonObject.optString("schema");
				mode = jsonObject.optInt("mode");
				minVersion = jsonObject.optString("minVersion");
				// enter comes from the nested extends object; without it, enter keeps its earlier
				// value, null on a new object.
				JSONObject extendsJson = jsonObject.optJSONObject("extends");
				if (extendsJson != null) {
					enter = extendsJson.optString("enter");
				}
			}
		}
	}

	public CardMessageBody() {
	}

	/**
	 * A failure at any level is swallowed: content is set only if the outer string parsed, and the
	 * card fields only if the inner card parsed too.
	 */
	public CardMessageBody(String originalContent) {
		try {
			JSONObject jsonObject = new JSONObject(originalContent);
			content = jsonObject.optString("content");
			parseInnerContent(content);
		} catch (Throwable throwable) {

		}
	}

	public String getContent() {
		return content;
	}

	public String getEnter() {
		return enter;
	}

	/**
	 * title, guide and subContent never return null; pic, schema, enter and content may.
	 */
	public String getGuide() {
		return guide == null ? "" : guide;
	}

	public String getPic() {
		return pic;
	}

	public String getSchema() {
		return schema;
	}

	public String getSubContent() {
		return subContent == null ? "" : subContent;
	}

	public String getTitle() {
		return title == null ? "" : title;
	}

	/**
	 * Only mode 1 means big card; a missing mode reads as 0.
	 */
	public boolean isBigCardMode() {
		return mode == 1;
	}

	public boolean isVersionInvalid() {
		return !isVersionValid();
	}

	/**
	 * With no usable minimum it returns true; otherwise the app version code must reach the scaled
	 * value, e.g. 8150000 for "8.1.5".
	 */
	public boolean isVersionValid() {
		long minVersionValue = getMinVersionValue();
		if (minVersionValue == -1) {
			return true;
		}
		long versionCode = AppEnvLite.getVersionCode();
		if (versionCode >= minVersionValue) {
			return true;
		}
		return false;
	}

	public void setContent(String content) {

		this.content = content;
		try {
			parseInnerContent(content);
		} catch (Throwable e) {

		}
	}

	/**
	 * Produces the outer layout the String constructor reads, so new CardMessageBody(toJson())
	 * parses the same card again.
	 */
	public String toJson() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("content", content);
			return jsonObject.toString();
		} catch (Throwable throwable) {
			return null;
		}
	}

	@Override
	public String toString() {
		return content;
	}

	public static final Creator<CardMessageBody> CREATOR = new Creator() {
		@Override
		public CardMessageBody createFromParcel(Parcel source) {
			return new CardMessageBody(source);
		}

		@Override
		public CardMessageBody[] newArray(int size) {
			return new CardMessageBody[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.content);
	}

	/**
	 * Only content crosses the parcel; the card fields are parsed again from it here.
	 */
	protected CardMessageBody(Parcel in) {
		this.content = in.readString();
		try {
			parseInnerContent(content);
		} catch (Throwable e) {

		}
	}
}
