/*
 * Holds the detail of a red packet as a Parcelable on top of BaseBean: amounts, counts, a rule,
 * the sender and two lists of nested items. writeToParcel lets BaseBean write first and then
 * appends its own fields. The Parcel constructor calls super(in) first and reads the same fields
 * in the same order. GiftItem and ReceiveListItemBean are the element types of the two lists and
 * parcel themselves through their own CREATORs.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class RenqiRedPacketDetailBean extends BaseBean {

	public long amount;
	public int num;
	public int isNull;
	public List<GiftItem> itemList;
	public long receiveAmount;
	public List<ReceiveListItemBean> receivelist;
	public String rule;
	public AuchorBean senderUserInfo;
	public String tsId;
	public int type;

	public RenqiRedPacketDetailBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// BaseBean's data must come first, because the Parcel constructor reads it through
		// super(in) before any field of this class.
		super.writeToParcel(dest, flags);
		dest.writeLong(this.amount);
		dest.writeInt(this.num);
		dest.writeInt(this.isNull);
		// writeTypedList stores the element count and then each item; a null list is written as a
		// -1 count, which createTypedArrayList reads back as null.
		dest.writeTypedList(this.itemList);
		dest.writeLong(this.receiveAmount);
		dest.writeTypedList(this.receivelist);
		dest.writeString(this.rule);
		dest.writeParcelable(this.senderUserInfo, flags);
		dest.writeString(this.tsId);
		dest.writeInt(this.type);
	}

	protected RenqiRedPacketDetailBean(Parcel in) {
		super(in);
		this.amount = in.readLong();
		this.num = in.readInt();
		this.isNull = in.readInt();
		// createTypedArrayList builds each element through GiftItem.CREATOR, so it must match the
		// writeTypedList call at the same position in writeToParcel.
		this.itemList = in.createTypedArrayList(GiftItem.CREATOR);
		this.receiveAmount = in.readLong();
		this.receivelist = in.createTypedArrayList(ReceiveListItemBean.CREATOR);
		this.rule = in.readString();
		// Read after the two lists and rule, in write order; AuchorBean's class loader is needed
		// to rebuild the nested bean.
		this.senderUserInfo = in.readParcelable(AuchorBean.class.getClassLoader());
		this.tsId = in.readString();
		this.type = in.readInt();
	}

	public static final Creator<RenqiRedPacketDetailBean> CREATOR = new Creator<RenqiRedPacketDetailBean>() {
		@Override
		public RenqiRedPacketDetailBean createFromParcel(Parcel source) {
			return new RenqiRedPacketDetailBean(source);
		}

		@Override
		public RenqiRedPacketDetailBean[] newArray(int size) {
			return new RenqiRedPacketDetailBean[size];
		}
	};

	public static class GiftItem implements Parcelable {
		public long amount;
		public String icon;
		public String itemId;
		public String name;
		public int num;

		public GiftItem() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The GiftItem Parcel constructor reads these five fields back in this order.
			dest.writeLong(this.amount);
			dest.writeString(this.icon);
			dest.writeString(this.itemId);
			dest.writeString(this.name);
			dest.writeInt(this.num);
		}

		protected GiftItem(Parcel in) {
			this.amount = in.readLong();
			this.icon = in.readString();
			this.itemId = in.readString();
			this.name = in.readString();
			this.num = in.readInt();
		}

		public static final Creator<GiftItem> CREATOR = new Creator<GiftItem>() {
			@Override
			public GiftItem createFromParcel(Parcel source) {
				return new GiftItem(source);
			}

			@Override
			public GiftItem[] newArray(int size) {
				return new GiftItem[size];
			}
		};
	}

	public static class ReceiveListItemBean implements Parcelable {
		public String content;
		public AuchorBean userInfo;

		public ReceiveListItemBean() {
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// content is written before userInfo, and the constructor below reads them in that
			// order.
			dest.writeString(this.content);
			dest.writeParcelable(this.userInfo, flags);
		}

		protected ReceiveListItemBean(Parcel in) {
			this.content = in.readString();
			this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
		}

		public static final Creator<ReceiveListItemBean> CREATOR = new Creator<ReceiveListItemBean>() {
			@Override
			public ReceiveListItemBean createFromParcel(Parcel source) {
				return new ReceiveListItemBean(source);
			}

			@Override
			public ReceiveListItemBean[] newArray(int size) {
				return new ReceiveListItemBean[size];
			}
		};
	}
}
