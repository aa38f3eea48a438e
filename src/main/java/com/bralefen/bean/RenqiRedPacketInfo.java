/*
 * Describes the state of one red packet: timestamps, status, sender and receiver, amount and type.
 * fromJSON maps a JSON object onto the fields through JSONUtils and then derives leftTime from the
 * two timestamps. getLeftTimeStr formats that value for display. All fields, leftTime included,
 * pass through a Parcel in a fixed order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.utils.TimeUtils;

import org.json.JSONObject;

public class RenqiRedPacketInfo implements Parcelable {
	public interface RedPacketStatus {
		int NOTHING = 0;
		int WAITING = 1;
		int OPENING = 2;
		int NO_LOGIN = 10;
		int HAS_RECEIVED = 20;
	}
	public interface RedPacketType {
		int HJD = 1;
		int GIFT = 2;
	}
	public long nowTimestamp;
	public long endTimestamp;
	public int num;
	public String feedId;
	public int queueNum;
	public AuchorBean receiverUserInfo;
	public AuchorBean senderUserInfo;
	public int status;// 取值：RedPacketStatus
	public long amount;
	public String rule;
	public String tsId;
	public long version;
	/**
	 * Defaults to HJD (1), so an instance whose constructor or parsed JSON sets no type counts as
	 * HJD.
	 */
	public int type = RedPacketType.HJD;

	/**
	 * fromJSON overwrites this with endTimestamp - nowTimestamp; for example, 1000 and 940 give
	 * 60. It is also parceled, so it survives a Parcel round trip without being recomputed.
	 */
	public long leftTime;


	public RenqiRedPacketInfo() {
	}

	public static RenqiRedPacketInfo fromJSON(final JSONObject json) {
		if (json == null) {
			return null;
		}
		// This blank instance is what gets returned if JSONUtils.fromJson throws.
		RenqiRedPacketInfo rrpInfo = new RenqiRedPacketInfo();
		try {
			// If fromJson returns null, the next line throws, the catch swallows it, and null is
			// returned instead of the blank instance.
			rrpInfo = JSONUtils.fromJson(RenqiRedPacketInfo.class, json.toString());

			// Uses nowTimestamp from the JSON rather than the device clock, so the difference does
			// not depend on local time.
			rrpInfo.leftTime = rrpInfo.endTimestamp - rrpInfo.nowTimestamp;
		} catch (Exception e) {
		}
		return rrpInfo;
	}

	public String getLeftTimeStr() {
		String res = "倒计时：";
		// The label is prefixed to whatever TimeUtils.formatDuration produces from leftTime.
		res += TimeUtils.formatDuration(leftTime);

		return res;
	}

	public boolean isStarted() {
		// Only OPENING (2) counts as started; WAITING and every other status give false.
		return status == RedPacketStatus.OPENING;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.nowTimestamp);
		dest.writeLong(this.endTimestamp);
		dest.writeInt(this.num);
		dest.writeString(this.feedId);
		dest.writeInt(this.queueNum);
		dest.writeParcelable(this.receiverUserInfo, flags);
		dest.writeParcelable(this.senderUserInfo, flags);
		dest.writeInt(this.status);
		dest.writeLong(this.amount);
		dest.writeString(this.rule);
		dest.writeString(this.tsId);
		dest.writeLong(this.version);
		// leftTime goes after version and before type, and the constructor reads it at the same
		// position.
		dest.writeLong(this.leftTime);
		dest.writeInt(this.type);
	}

	protected RenqiRedPacketInfo(Parcel in) {
		this.nowTimestamp = in.readLong();
		this.endTimestamp = in.readLong();
		this.num = in.readInt();
		this.feedId = in.readString();
		this.queueNum = in.readInt();
		this.receiverUserInfo = in.readParcelable(AuchorBean.class.getClassLoader());
		this.senderUserInfo = in.readParcelable(AuchorBean.class.getClassLoader());
		this.status = in.readInt();
		this.amount = in.readLong();
		this.rule = in.readString();
		this.tsId = in.readString();
		this.version = in.readLong();
		this.leftTime = in.readLong();
		this.type = in.readInt();
	}

	public static final Creator<RenqiRedPacketInfo> CREATOR = new Creator<RenqiRedPacketInfo>() {
		@Override
		public RenqiRedPacketInfo createFromParcel(Parcel source) {
			return new RenqiRedPacketInfo(source);
		}

		@Override
		public RenqiRedPacketInfo[] newArray(int size) {
			return new RenqiRedPacketInfo[size];
		}
	};

	@Override
	public String toString() {
		// Only the uid of each user bean is printed, or "" when that bean is null.
		return "RenqiRedPacketInfo{" +
				"nowTimestamp=" + nowTimestamp +
				", endTimestamp=" + endTimestamp +
				", num=" + num +
				", feedId='" + feedId + '\'' +
				", queueNum=" + queueNum +
				", receiverUserUid=" + (receiverUserInfo != null ? receiverUserInfo.getUid() : "") +
				", senderUserUid=" + (senderUserInfo != null ? senderUserInfo.getUid() : "") +
				", status=" + status +
				", amount=" + amount +
				", rule='" + rule + '\'' +
				", tsId='" + tsId + '\'' +
				", version=" + version +
				", leftTime=" + leftTime +
				", type=" + type +
				'}';
	}
}
