/*
 * Carries the data of one room together with its anchor. The fields are filled from JSON through
 * Gson annotations, and the bean is passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order, and
 * CREATOR builds instances through that constructor when a parcel is read back.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.gson.Ignore;
import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.BaseBean;

public class AnchorProomBean extends BaseBean {
	/**
	 * Required by the Parcelable contract; newArray only allocates the array and leaves every slot
	 * null.
	 */
	public static final Parcelable.Creator<AnchorProomBean> CREATOR = new Parcelable.Creator<AnchorProomBean>() {
		@Override
		public AnchorProomBean createFromParcel(Parcel source) {
			return new AnchorProomBean(source);
		}

		@Override
		public AnchorProomBean[] newArray(int size) {
			return new AnchorProomBean[size];
		}
	};
	public String prid;// ---房间ID
	public String prname;// ---房间名字
	public String prlogo;// ---房间图片
	public String authorlogo;
	public String mic_uid;
	public String micId;
	public String liveid;// ---live流id

	public String tag;
	public String defaultimg;// --默认图片
	public String avatar;// ---主播头像
	public String duration;// ---正在播放视频时长

	public int watches;// ---观看数量
	public String mode;// --直播模式
	public String is_link;// --是否能够连麦
	public String is_mic;// --是否麦上
	public int status;// --当前主播状态
	public String waittime;// --等待时间
	public int waitpeople;//队列等待的人数
	@Ignore
	public AuchorBean user;//主播
	public boolean isCollected;//是否收藏了
	public long current_heat;// --当前直播热度
	public long collect;// --收藏数
	public long living;// --直播热度

	/**
	 * Gson maps the JSON key extends, which is a Java keyword and cannot be a field name, to
	 * extendss.
	 */
	@SerializedName("extends")
	public String extendss;//---   等待房间扩展字段

	public String room_background_url;// ---房间背景图

	public AnchorProomBean() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in parcel order, not declaration order: first the string fields, then watches, status
	 * and waitpeople, then the boolean, the three longs, the two late strings and finally the
	 * nested user.
	 */
	protected AnchorProomBean(Parcel in) {
		this.prid = in.readString();
		this.prname = in.readString();
		this.prlogo = in.readString();
		this.authorlogo = in.readString();
		this.mic_uid = in.readString();
		this.micId = in.readString();
		this.liveid = in.readString();
		this.tag = in.readString();
		this.defaultimg = in.readString();
		this.avatar = in.readString();
		this.duration = in.readString();
		this.mode = in.readString();
		this.is_link = in.readString();
		this.is_mic = in.readString();
		this.waittime = in.readString();
		this.watches = in.readInt();
		this.status = in.readInt();
		this.waitpeople = in.readInt();
		// The boolean travels as one byte, and any non-zero value reads as true.
		this.isCollected = in.readByte() != 0;
		this.current_heat = in.readLong();
		this.collect = in.readLong();
		this.living = in.readLong();
		this.room_background_url = in.readString();
		this.extendss = in.readString();
		// Uses AuchorBean's class loader so the nested Parcelable class can be resolved; a null
		// user written by writeToParcel comes back as null.
		this.user = in.readParcelable(AuchorBean.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.prid);
		dest.writeString(this.prname);
		dest.writeString(this.prlogo);
		dest.writeString(this.authorlogo);
		dest.writeString(this.mic_uid);
		dest.writeString(this.micId);
		dest.writeString(this.liveid);
		dest.writeString(this.tag);
		dest.writeString(this.defaultimg);
		dest.writeString(this.avatar);
		dest.writeString(this.duration);
		dest.writeString(this.mode);
		dest.writeString(this.is_link);
		dest.writeString(this.is_mic);
		dest.writeString(this.waittime);
		dest.writeInt(this.watches);
		dest.writeInt(this.status);
		dest.writeInt(this.waitpeople);
		dest.writeByte(this.isCollected ? (byte) 1 : (byte) 0);
		dest.writeLong(this.current_heat);
		dest.writeLong(this.collect);
		dest.writeLong(this.living);
		dest.writeString(this.room_background_url);
		dest.writeString(this.extendss);
		dest.writeParcelable(this.user, flags);
	}
}
