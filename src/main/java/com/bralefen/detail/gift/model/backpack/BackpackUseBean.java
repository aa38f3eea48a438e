/*
 * Carries the parameters for using a backpack item: live and host ids, target user ids, a platform
 * code, flags for isQuanMai, isProom, isLinkPk and isMultiPK along with their ids, and a list of
 * PK members. getUserCount works out how many target users userid names. writeToParcel and the
 * Parcel constructor handle the fields in the same fixed order, which is different from the order
 * they are declared in.
 */
package com.bralefen.detail.gift.model.backpack;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;

import java.util.List;

public class BackpackUseBean implements Parcelable{

	public String liveid;
	/**
	 * When isQuanMai is set, this is read as a comma-separated list of ids.
	 */
	public String userid;
	public String hostuid;
	public String useFrom;

	public String verifyCode;

	public int platform;

	public String dscn;
	public long ext_id;

	public String rewardExtra;

	public List<MultipkGiftAuthorViewManager.PKMember> author_array;

	public String tjdot;

	public String payforUid;

	public boolean isQuanMai;

	public boolean isProom;

	public String proomId;

	/**
	 * 连麦PK
	 */
	public boolean isLinkPk;
	public String link_pk_id;

	/**
	 * 多人PK
	 */
	public boolean isMultiPK;

	//多人PK
	public String link_room_id;

	public BackpackUseBean() {
	}

	/**
	 * Example with isQuanMai: "a,,b," splits into "a", "" and "b", because split drops trailing
	 * empty parts, and gives 2. Without isQuanMai, any non-empty string gives 1, commas included.
	 * Null or empty gives 0.
	 */
	public int getUserCount() {
		if (TextUtils.isEmpty(userid)) {
			return 0;
		} else if (!isQuanMai) {
			return 1;
		} else {
			String[] array = userid.split(",");
			int size = 0;
			for (String id : array) {
				if (!TextUtils.isEmpty(id)) {
					size++;
				}
			}
			return size;
		}
	}

	@Override
	public String toString() {
		// Prints only five fields; hostuid appears under the label hostid.
		return "BackpackUseBean{" +
				"liveid='" + liveid + '\'' +
				", userid='" + userid + '\'' +
				", hostid='" + hostuid + '\'' +
				", useFrom='" + useFrom + '\'' +
				", platform=" + platform +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<BackpackUseBean> CREATOR = new Creator<BackpackUseBean>() {
		@Override
		public BackpackUseBean createFromParcel(Parcel source) {
			return new BackpackUseBean(source);
		}

		@Override
		public BackpackUseBean[] newArray(int size) {
			return new BackpackUseBean[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match the constructor step for step; author_array is read back through
		// PKMember.CREATOR.
		dest.writeString(this.liveid);
		dest.writeString(this.userid);
		dest.writeString(this.hostuid);
		dest.writeString(this.useFrom);
		dest.writeString(this.verifyCode);
		dest.writeInt(this.platform);
		dest.writeString(this.tjdot);
		dest.writeString(this.payforUid);
		dest.writeByte(this.isQuanMai ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isProom ? (byte) 1 : (byte) 0);
		dest.writeString(this.proomId);
		dest.writeByte(this.isLinkPk ? (byte) 1 : (byte) 0);
		dest.writeString(this.link_pk_id);
		dest.writeByte(this.isMultiPK ? (byte) 1 : (byte) 0);
		dest.writeString(this.link_room_id);
		dest.writeTypedList(this.author_array);
		dest.writeString(this.rewardExtra);
		dest.writeLong(this.ext_id);
		dest.writeString(this.dscn);
	}

	protected BackpackUseBean(Parcel in) {
		this.liveid = in.readString();
		this.userid = in.readString();
		this.hostuid = in.readString();
		this.useFrom = in.readString();
		this.verifyCode = in.readString();
		this.platform = in.readInt();
		this.tjdot = in.readString();
		this.payforUid = in.readString();
		this.isQuanMai = in.readByte() != 0;
		this.isProom = in.readByte() != 0;
		this.proomId = in.readString();
		this.isLinkPk = in.readByte() != 0;
		this.link_pk_id = in.readString();
		this.isMultiPK = in.readByte() != 0;
		this.link_room_id = in.readString();
		// A list written as null comes back as null, not as an empty list.
		this.author_array = in.createTypedArrayList(MultipkGiftAuthorViewManager.PKMember.CREATOR);
		this.rewardExtra = in.readString();
		this.ext_id = in.readLong();
		this.dscn = in.readString();
	}
}
