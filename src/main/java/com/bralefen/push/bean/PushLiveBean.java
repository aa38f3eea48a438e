/*
 * Carries a push about a live stream. parse reads ids and display fields, decodes the text value
 * as nested JSON to get from and slideAction, and builds an optional popup style bean from
 * newStyle. Values parsed earlier are copied onto that popup bean, so the order of steps inside
 * parse matters. msgId comes only from the int constructor and is not written to the Parcel.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLiveBean extends BasePushMessage {
	/**
	 * Defaults to true and travels as the first byte after the base fields.
	 */
	public boolean isPush=true;
	public int mFid;
	public String mLiveid;
	public int mTid;
	public String mUserid;
	public String mNickname;
	public String headline;
	public String mAvatar;
	public String livetype;
	public String tjdot;

	public String pushFrom;
	public String slideAction;
	/**
	 * Set only by the int constructor; parse copies it into the popup bean.
	 */
	private int msgId;

    public PushPopWindowBean pushPopWindowBean;
	
	public PushLiveBean() {
	}

	@Override
	public void parse(JSONObject obj) {
		super.parse(obj);
		mFid = obj.optInt("fid");
		mTid = obj.optInt("tid");
		mLiveid = obj.optString("liveid");
		tjdot = obj.optString("tjdot");
		mUserid = obj.optString("userid");
		mNickname = obj.optString("nickname");
		headline = obj.optString("headline");
		mAvatar = obj.optString("avatar");
		livetype = obj.optString("livetype");
		// The text value is itself a JSON string, e.g. {"from":"a","slideAction":"b"}; this local
		// shadows the field, hence this.pushFrom below.
		String pushFrom = obj.optString("text");
		if (!TextUtils.isEmpty(pushFrom)) {
			try {
				JSONObject json = new JSONObject(pushFrom);
				this.pushFrom = json.optString("from");
				slideAction = json.optString("slideAction");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs after text is decoded so from and slideAction can be copied onto the popup bean; a
		// missing newStyle reaches fromJson as an empty string.
		pushPopWindowBean = JSONUtils.fromJson(PushPopWindowBean.class, obj.optString("newStyle"));
		if (pushPopWindowBean != null) {
			pushPopWindowBean.msgId = msgId;
			// Only non-empty values override what newStyle itself supplied.
			if (!TextUtils.isEmpty(this.pushFrom)) {
				pushPopWindowBean.pushFrom = this.pushFrom;
			}
			if (!TextUtils.isEmpty(this.slideAction)) {
				pushPopWindowBean.slideAction = this.slideAction;
			}
		}

		// sendUserId keeps its inherited value when userid is empty.
		if (!TextUtils.isEmpty(mUserid)) {
			sendUserId = mUserid;
		}
	}

	@Override
	public String toString() {
		return "PushLiveBean{" +
				"mFid=" + mFid +
				", mLiveid='" + mLiveid + '\'' +
				", mTid=" + mTid +
				", mUserid='" + mUserid + '\'' +
				", mNickname='" + mNickname + '\'' +
				",headline''" + headline + '\'' +
				", mAvatar='" + mAvatar + '\'' +
				", livetype='" + livetype + '\'' +
				", pushFrom='" + pushFrom + '\'' +
				", slideAction='" + slideAction + '\'' +
				", pushPopWindowBean='" + pushPopWindowBean + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeByte(this.isPush ? (byte) 1 : (byte) 0);
		dest.writeInt(this.mFid);
		dest.writeString(this.mLiveid);
		dest.writeInt(this.mTid);
		dest.writeString(this.mUserid);
		dest.writeString(this.mNickname);
		dest.writeString(this.headline);
		dest.writeString(this.mAvatar);
		dest.writeString(this.livetype);
		dest.writeString(this.pushFrom);
		dest.writeString(this.slideAction);
		dest.writeParcelable(this.pushPopWindowBean, flags);
		// tjdot goes last, after the popup bean, and the Parcel constructor reads it last too.
		dest.writeString(this.tjdot);
	}

	/**
	 * Lets the caller supply msgId before parse, so the popup bean receives it.
	 */
	public PushLiveBean(int msgId) {
		this.msgId = msgId;
	}

	protected PushLiveBean(Parcel in) {
		super(in);
		this.isPush = in.readByte() != 0;
		this.mFid = in.readInt();
		this.mLiveid = in.readString();
		this.mTid = in.readInt();
		this.mUserid = in.readString();
		this.mNickname = in.readString();
		this.headline = in.readString();
		this.mAvatar = in.readString();
		this.livetype = in.readString();
		this.pushFrom = in.readString();
		this.slideAction = in.readString();
		this.pushPopWindowBean = in.readParcelable(PushPopWindowBean.class.getClassLoader());
		this.tjdot = in.readString();
	}

	public static final Parcelable.Creator<PushLiveBean> CREATOR = new Parcelable.Creator<PushLiveBean>() {
		@Override
		public PushLiveBean createFromParcel(Parcel source) {
			return new PushLiveBean(source);
		}

		@Override
		public PushLiveBean[] newArray(int size) {
			return new PushLiveBean[size];
		}
	};
}
