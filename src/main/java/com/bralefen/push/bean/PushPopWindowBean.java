/*
 * Push message describing a popup window. parse copies colors, texts, schemes, images and ranking
 * values from the push extra JSON into fields. When only one background color is given, it fills
 * the missing one from the other. The SerializedName annotations name the JSON keys that Gson maps
 * to these fields. The color getters apply the same fallbacks when read, and getDismissTimeout
 * turns the stored seconds into milliseconds. Parceling writes the base part and then a fixed
 * subset of fields, which the Parcel constructor reads back in the same order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PushPopWindowBean extends BasePushMessage {
	/**
	 * parse does not read this and it is not parceled; it is only assigned directly and shown in
	 * toString.
	 */
	public int imageRes;
	/**
	 * popwindow上元素的颜色
	 */
	@SerializedName("bgColor1")
	private String bgStartColor;
	/**
	 * Under Gson the JSON key "bgColor2" maps to the private bgEndColor field.
	 */
	@SerializedName("bgColor2")
	private String bgEndColor;
	@SerializedName("buttonBgColor")
	private String   actionViewStartColor;
	/**
	 * Has no SerializedName; parse fills it from "buttonBgColor", the same key as the start color.
	 */
	private String   actionViewEndColor;
	@SerializedName("buttonText")
	public String actionViewText;
	@SerializedName("buttonTextColor")
	public String actionViewTextColor;
	public String titleColor;
	@SerializedName("subTitleColor")
	public String contentColor;

	/**
	 * popwindow上的文案
	 */
	public String title;
	public String subTitle;

	/**
	 * 跳转的scheme
	 */
	public String scheme;

	/**
	 * scheme半屏版
	 */
	public String schemeHalf;

	public String image;

	/**
	 * Held in seconds as given by "duration"; getDismissTimeout converts it to milliseconds.
	 */
	@SerializedName("duration")
	private int dismissTimeout;

	public int weight;

	public int type;
	/**
	 * parse uses the same 7 as its optInt fallback, so a missing "scene" key keeps this value.
	 */
	public int scene = 7;
	public String bgImage;

	/**
	 * 到期时间
	 */
	public String tipExpires;
	/**
	 * 提醒的文案
	 */
	public String tipText;
	public String rewardId;
	public long delay_time_show = 0;
	public boolean showImageWhenNon = true;

	/**
	 * checkbox自定义文本.
	 */
	public String checkboxText = "";

	public boolean showRemindLastTime = true;

	public int msgId;
	public String pushFrom;
	public String from;
	public String slideAction;
	/**
	 * 原作者id（来源id）
	 */
	public String authorId;

	public PushPopWindowBean() {
	}

	@Override
	public String toString() {
		return "PushPopWindowBean{" +
				"bgStartColor='" + bgStartColor + '\'' +
				", bgEndColor='" + bgEndColor + '\'' +
				", actionViewStartColor='" + actionViewStartColor + '\'' +
				", actionViewEndColor='" + actionViewEndColor + '\'' +
				", actionViewText='" + actionViewText + '\'' +
				", actionViewTextColor='" + actionViewTextColor + '\'' +
				", titleColor='" + titleColor + '\'' +
				", contentColor='" + contentColor + '\'' +
				", title='" + title + '\'' +
				", subTitle='" + subTitle + '\'' +
				", scheme='" + scheme + '\'' +
				", schemeHalf='" + schemeHalf + '\'' +
				", image='" + image + '\'' +
				", tipExpires='" + tipExpires + '\'' +
				", tipText='" + tipText + '\'' +
				", dismissTimeout=" + dismissTimeout +
				", weight=" + weight +
				", type=" + type +
				", scene=" + scene +
				", bgImage='" + bgImage + '\'' +
				", rewardId='" + rewardId + '\'' +
				", delay_time_show=" + delay_time_show +
				", showImageWhenNon=" + showImageWhenNon +
				", checkboxText='" + checkboxText + '\'' +
				", showRemindLastTime=" + showRemindLastTime +
				", imageRes=" + imageRes +
				", msgId=" + msgId +
				", pushFrom='" + pushFrom + '\'' +
				", from='" + from + '\'' +
				", slideAction='" + slideAction + '\'' +
				", authorId='" + authorId + '\'' +
				'}';
	}

	@Override
	public void parse(JSONObject pushExtra) {
		super.parse(pushExtra);
		// super.parse has already received the object; this check guards only the reads below.
		if (pushExtra == null) {
			return;
		}
		bgStartColor = pushExtra.optString("bgColor1");
		bgEndColor = pushExtra.optString("bgColor2");
		// When exactly one background color is present, it is copied into the other, giving a
		// single-color background. When both are empty, both stay "".
		if (TextUtils.isEmpty(bgStartColor) && !TextUtils.isEmpty(bgEndColor)) {
			bgStartColor = bgEndColor;
		}else if (!TextUtils.isEmpty(bgStartColor) && TextUtils.isEmpty(bgEndColor)) {
			bgEndColor = bgStartColor;
		}
		actionViewStartColor= pushExtra.optString("buttonBgColor");
		// Both button colors come from the same key, so after parse the button uses one color
		// until a setter changes either value.
		actionViewEndColor= pushExtra.optString("buttonBgColor");
		actionViewText= pushExtra.optString("buttonText");
		actionViewTextColor= pushExtra.optString("buttonTextColor");
		titleColor = pushExtra.optString("titleColor");
		contentColor = pushExtra.optString("subTitleColor");
		title = pushExtra.optString("title");
		subTitle = pushExtra.optString("subTitle");
		scheme = pushExtra.optString("scheme");
		schemeHalf = pushExtra.optString("schemeHalf");
		image = pushExtra.optString("image");
		dismissTimeout = pushExtra.optInt("duration");
		weight = pushExtra.optInt("weight");
		type = pushExtra.optInt("type");
		// The fallback of 7 matches the field initializer.
		scene = pushExtra.optInt("scene", 7);
		bgImage = pushExtra.optString("bgImage");
		tipExpires = pushExtra.optString("tipExpires");
		tipText = pushExtra.optString("tipText");
		pushFrom = pushExtra.optString("pushFrom");
		from = pushExtra.optString("from");
		slideAction = pushExtra.optString("slideAction");
		authorId = pushExtra.optString("authorId");
	}

	/**
	 * Applies the parse fallback again when read, covering values set through the setters. The
	 * copied value is written back into the field, so later reads see it.
	 */
	public String getBgStartColor() {
		if (TextUtils.isEmpty(bgStartColor) && !TextUtils.isEmpty(bgEndColor)) {
			bgStartColor = bgEndColor;
		}
		return bgStartColor;
	}

	/**
	 * Mirror of getBgStartColor: an empty end color takes the start color and keeps it.
	 */
	public String getBgEndColor() {
		if (!TextUtils.isEmpty(bgStartColor) && TextUtils.isEmpty(bgEndColor)) {
			bgEndColor = bgStartColor;
		}
		return bgEndColor;
	}

	public String getActionViewStartColor() {
		return actionViewStartColor;
	}

	/**
	 * Unlike the background getters, this returns the start color without storing it. Example:
	 * start "#FF0000" and end "" give "#FF0000".
	 */
	public String getActionViewEndColor() {
		if (TextUtils.isEmpty(actionViewEndColor)) {
			return actionViewStartColor;
		}
		return actionViewEndColor;
	}
	public void setActionViewStartColor(String actionViewStartColor){
		this.actionViewStartColor=actionViewStartColor;
	}
	public void setActionViewEndColor(String actionViewEndColor){
		this.actionViewEndColor=actionViewEndColor;
	}
	public void setBgEndColor(String bgEndColor) {
		this.bgEndColor = bgEndColor;
	}
	public void setBgStartColor(String bgStartColor){
		this.bgStartColor=bgStartColor;
	}
	/**
	 * Converts seconds to milliseconds: a duration of 3 gives 3000. Products above the int range
	 * wrap around, which happens beyond 2147483 seconds.
	 */
	public int getDismissTimeout() {
		return dismissTimeout * 1000;
	}
	public void setDismissTimeout(int dismissTimeout){
		this.dismissTimeout=dismissTimeout;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The base part goes first, matching super(in).
		super.writeToParcel(dest, flags);
		dest.writeString(this.bgStartColor);
		dest.writeString(this.bgEndColor);
		dest.writeString(this.actionViewStartColor);
		dest.writeString(this.actionViewEndColor);
		dest.writeString(this.actionViewText);
		dest.writeString(this.actionViewTextColor);
		dest.writeString(this.titleColor);
		dest.writeString(this.contentColor);
		dest.writeString(this.title);
		dest.writeString(this.subTitle);
		dest.writeString(this.scheme);
		dest.writeString(this.schemeHalf);
		dest.writeString(this.image);
		dest.writeInt(this.weight);
		dest.writeInt(this.type);
		dest.writeInt(this.scene);
		dest.writeString(this.bgImage);
		dest.writeString(this.tipExpires);
		dest.writeString(this.tipText);
		dest.writeString(this.pushFrom);
		dest.writeString(this.from);
		dest.writeString(this.slideAction);
		dest.writeString(this.authorId);
	}

	/**
	 * Reads in writeToParcel's exact order. Fields outside that list keep their initializer
	 * values, which run after super(in).
	 */
	protected PushPopWindowBean(Parcel in) {
		super(in);
		this.bgStartColor = in.readString();
		this.bgEndColor = in.readString();
		this.actionViewStartColor = in.readString();
		this.actionViewEndColor = in.readString();
		this.actionViewText = in.readString();
		this.actionViewTextColor = in.readString();
		this.titleColor = in.readString();
		this.contentColor = in.readString();
		this.title = in.readString();
		this.subTitle = in.readString();
		this.scheme = in.readString();
		this.schemeHalf = in.readString();
		this.image = in.readString();
		this.weight = in.readInt();
		this.type = in.readInt();
		this.scene = in.readInt();
		this.bgImage = in.readString();
		this.tipExpires = in.readString();
		this.tipText = in.readString();
		this.pushFrom = in.readString();
		this.from = in.readString();
		this.slideAction = in.readString();
		this.authorId = in.readString();
	}

	public static final Parcelable.Creator<PushPopWindowBean> CREATOR = new Parcelable.Creator<PushPopWindowBean>() {
		@Override
		public PushPopWindowBean createFromParcel(Parcel source) {
			return new PushPopWindowBean(source);
		}

		@Override
		public PushPopWindowBean[] newArray(int size) {
			return new PushPopWindowBean[size];
		}
	};
}
