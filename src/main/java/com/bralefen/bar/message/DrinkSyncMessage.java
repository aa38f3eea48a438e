/*
 * Syncs one drink step of an invitation from push JSON: the status, the chosen drink and its wine
 * details, both parties' ids and wine rates, and a text for each role. parse builds the nested
 * wine object and the texts only when their JSON objects exist. The is... checks match drinkid
 * against fixed sentinel strings. The object moves between components as a Parcelable whose read
 * order mirrors its write order.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bar.bean.BarConfig;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class DrinkSyncMessage extends BasePushMessage {
	public static final int STATUS_INVITE = 0;//"邀";
	public static final int STATUS_ACCEPT = 1;//"接";
	public static final int STATUS_REJECT = 2;//"拒";


	public String invitedid;
	public int status;//状态 0邀请，1接受，2拒绝
	public String drinkid;//酒ID
	public BarConfig.Wine wine;
	public String sender_suid;//触发者ID
	public String receiver_suid;// 接受者ID
	public int send_wine_rate;//触发者酒量
	public int receiver_wine_rate;//接受者酒量

	public String senderText;//触发者文案
	public String receiverText;//接受者文案

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		invitedid = json.optString("invitedid");
		drinkid = json.optString("drinkid");
		status = json.optInt("status");
		// Without a "wine" object, wine stays null, so callers must check it before use.
		JSONObject wineJson = json.optJSONObject("wine");
		if (wineJson != null) {
			wine = new BarConfig.Wine();
			wine.id = wineJson.optInt("id");
			wine.name = wineJson.optString("name");
			wine.icon = wineJson.optString("icon");
			wine.wine_rate = wineJson.optInt("wine_rate");
			wine.relation_value = wineJson.optInt("relation_value");
			wine.content = wineJson.optString("content");
			wine.emoji = wineJson.optString("emoji");
		}
		sender_suid = json.optString("sender_suid");
		receiver_suid = json.optString("receiver_suid");
		send_wine_rate = json.optInt("send_wine_rate");
		receiver_wine_rate = json.optInt("receiver_wine_rate");
		// Both texts come from the nested "msgs" object under the keys "sender" and "receiver". If
		// that object is absent, both stay null, unlike top-level strings, which default to empty.
		JSONObject message = json.optJSONObject("msgs");
		if (message != null) {
			senderText = message.optString("sender");
			receiverText = message.optString("receiver");
		}
	}




	/**
	 * drinkid is compared as a string, so a missing id ("") matches none of the three sentinels
	 * "0", "-1" and "-2".
	 */
	public boolean isLinkSuccessDrink() {
		return "0".equals(drinkid);
	}

	public boolean isLinkSelfDrink() {
		return "-1".equals(drinkid);
	}
	public boolean isGameCupOfSelfPunishment() {
		return "-2".equals(drinkid);
	}

	public DrinkSyncMessage() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.invitedid);
		dest.writeInt(this.status);
		dest.writeString(this.drinkid);
		// writeParcelable accepts a null wine, and the reader gets null back.
		dest.writeParcelable(this.wine, flags);
		dest.writeString(this.sender_suid);
		dest.writeString(this.receiver_suid);
		dest.writeInt(this.send_wine_rate);
		dest.writeInt(this.receiver_wine_rate);
		dest.writeString(this.senderText);
		dest.writeString(this.receiverText);
	}

	protected DrinkSyncMessage(Parcel in) {
		super(in);
		this.invitedid = in.readString();
		this.status = in.readInt();
		this.drinkid = in.readString();
		// Wine's class loader lets the parcel rebuild that type. This read sits between drinkid
		// and sender_suid, as it does on the write side.
		this.wine = in.readParcelable(BarConfig.Wine.class.getClassLoader());
		this.sender_suid = in.readString();
		this.receiver_suid = in.readString();
		this.send_wine_rate = in.readInt();
		this.receiver_wine_rate = in.readInt();
		this.senderText = in.readString();
		this.receiverText = in.readString();
	}


	public static final Parcelable.Creator<DrinkSyncMessage> CREATOR = new Parcelable.Creator<DrinkSyncMessage>() {
		@Override
		public DrinkSyncMessage createFromParcel(Parcel source) {
			return new DrinkSyncMessage(source);
		}

		@Override
		public DrinkSyncMessage[] newArray(int size) {
			return new DrinkSyncMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "DrinkSyncMessage{" +
				"invitedid='" + invitedid + '\'' +
				", status=" + status +
				", drinkid='" + drinkid + '\'' +
				", wine=" + wine +
				", sender_suid='" + sender_suid + '\'' +
				", receiver_suid='" + receiver_suid + '\'' +
				", send_wine_rate=" + send_wine_rate +
				", receiver_wine_rate=" + receiver_wine_rate +
				", senderText='" + senderText + '\'' +
				", receiverText='" + receiverText + '\'' +
				'}';
	}
}
