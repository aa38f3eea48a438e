/*
 * Carries link state parsed from push JSON: status and reason, the invite_ and invited_ ids, video
 * and editing flags, the topic, and three optional nested objects. parse copies the flat keys
 * first. It then builds user_info field by field, end_info through its own parseJSON, and
 * lock_info by sending the JSON text to JSONUtils. The getters prefer user_info over the flat
 * fields when it is present. The parcel constructor reads every field in the order writeToParcel
 * writes them.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bar.bean.EndInfo;
import com.bralefen.bar.bean.Users;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class LinkSyncMessage extends BasePushMessage {
	public String invitedid;
	public int status;
	public String reason;
	public String invited_sn;
	public String invite_sn;
	public String invite_uid;
	public String invited_uid;
	public int open_video;// 是否是视频，1表示是
	public String virtual;
	public int editting;// 是否在编辑，1在编辑
	public int is_reset_topic;// 进行重置操作，1在设置
	public String suid;
	public String topic;
	public Users.User user_info;//用户信息
	public String toast;
	public String impression_info;

	public EndInfo end_info;
	public Users.LockInfo lock_info;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		invitedid = json.optString("invitedid");
		status = json.optInt("status");
		reason = json.optString("reason");
		invited_sn = json.optString("invited_sn");
		invite_sn = json.optString("invite_sn");
		invited_uid = json.optString("invited_uid");
		invite_uid = json.optString("invite_uid");
		open_video = json.optInt("open_video");
		virtual = json.optString("virtual");
		editting = json.optInt("editting");
		is_reset_topic = json.optInt("is_reset_topic");
		suid = json.optString("suid");
		topic = json.optString("topic");
		toast = json.optString("toast");
		impression_info = json.optString("impression_info");

		// user_info is filled by hand from only seven keys. A missing object leaves it null, and
		// the getters below rely on that null to fall back to the flat fields.
		JSONObject userJson = json.optJSONObject("user_info");
		if (userJson != null) {
			user_info = new Users.User();
			user_info.avatar = userJson.optString("avatar");
			user_info.suid = userJson.optString("suid");
			user_info.virtual = userJson.optString("virtual");
			user_info.wine_rate = userJson.optInt("wine_rate");
			user_info.topic = userJson.optString("topic");
			user_info.open_video = userJson.optInt("open_video");
			user_info.gender = userJson.optString("gender");
		}

		JSONObject endJson = json.optJSONObject("end_info");
		if (endJson != null) {
			end_info = new EndInfo();
			end_info.parseJSON(endJson);
		}
		JSONObject lockJson = json.optJSONObject("lock_info");
		if (lockJson != null) {
			// lock_info makes a round trip through a string into JSONUtils.fromJson, so its field
			// mapping depends on that helper rather than on anything listed here.
			lock_info = JSONUtils.fromJson(Users.LockInfo.class, lockJson.toString());
		}
	}

	/**
	 * user_info wins when present: a user_info.open_video of 0 with a top-level open_video of 1
	 * gives false. Only the value 1 counts as on.
	 */
	public boolean isShowCamera() {
		if (user_info != null) {
			return user_info.open_video == 1;
		}
		return open_video == 1;
	}

	public String getVirtualId() {
		// When user_info is present, its virtual is returned even if empty, because the fallback
		// checks only for a null user_info.
		return (user_info != null) ? user_info.virtual : virtual;
	}
	public boolean isEditing() {
		// Strict compare: a value of 2, or a missing key read as 0, is not editing.
		return editting == 1;
	}
	public boolean isResetTopic() {
		return is_reset_topic == 1;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.invitedid);
		dest.writeInt(this.status);
		dest.writeString(this.reason);
		dest.writeString(this.invited_sn);
		dest.writeString(this.invite_sn);
		dest.writeString(this.invite_uid);
		dest.writeString(this.invited_uid);
		dest.writeInt(this.open_video);
		dest.writeString(this.virtual);
		dest.writeInt(this.editting);
		dest.writeInt(this.is_reset_topic);
		dest.writeString(this.suid);
		dest.writeString(this.topic);
		// user_info sits between topic and toast in the parcel, and the constructor reads it at
		// the same spot. Null nested objects come back as null.
		dest.writeParcelable(this.user_info, flags);
		dest.writeString(this.toast);
		dest.writeString(this.impression_info);
		dest.writeParcelable(this.end_info, flags);
		dest.writeParcelable(this.lock_info, flags);
	}

	public LinkSyncMessage() {
	}

	protected LinkSyncMessage(Parcel in) {
		super(in);
		this.invitedid = in.readString();
		this.status = in.readInt();
		this.reason = in.readString();
		this.invited_sn = in.readString();
		this.invite_sn = in.readString();
		this.invite_uid = in.readString();
		this.invited_uid = in.readString();
		this.open_video = in.readInt();
		this.virtual = in.readString();
		this.editting = in.readInt();
		this.is_reset_topic = in.readInt();
		this.suid = in.readString();
		this.topic = in.readString();
		// Each nested object is read with its own class's loader so the parcel can rebuild it.
		this.user_info = in.readParcelable(Users.User.class.getClassLoader());
		this.toast = in.readString();
		this.impression_info = in.readString();
		this.end_info = in.readParcelable(EndInfo.class.getClassLoader());
		this.lock_info = in.readParcelable(Users.LockInfo.class.getClassLoader());
	}

	public static final Parcelable.Creator<LinkSyncMessage> CREATOR = new Parcelable.Creator<LinkSyncMessage>() {
		@Override
		public LinkSyncMessage createFromParcel(Parcel source) {
			return new LinkSyncMessage(source);
		}

		@Override
		public LinkSyncMessage[] newArray(int size) {
			return new LinkSyncMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "LinkSyncMessage{" +
				"invitedid='" + invitedid + '\'' +
				", status=" + status +
				", reason='" + reason + '\'' +
				", invited_sn='" + invited_sn + '\'' +
				", invite_sn='" + invite_sn + '\'' +
				", invited_uid='" + invited_uid + '\'' +
				", invite_uid='" + invite_uid + '\'' +
				", open_video=" + open_video +
				", virtual='" + virtual + '\'' +
				", editting=" + editting +
				", is_reset_topic=" + is_reset_topic +
				", suid='" + suid + '\'' +
				", topic='" + topic + '\'' +
				", toast='" + toast + '\'' +
				", end_info=" + end_info +
				", user_info=" + user_info +
				'}';
	}
}
