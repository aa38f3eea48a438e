/*
 * Verification details for a user, sent across Parcels after the BaseBean fields. Only label,
 * credentials, type, realname, official and systemGroup are written. error, idcard, status, the
 * credentials_* detail fields and is_show_credentials come back at their defaults after a Parcel
 * round trip.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class VerifiedBean extends BaseBean {
    public String error;
    public String idcard;
    public int status;
    public List<String> label;
    public String credentials;
    public int type;
    public String realname;
    public boolean official;
    public boolean systemGroup;//左下角 管家官号
    //新加性字段。不为空才显示
    public String credentials_production_category;//职业分类
    public String credentials_address;//地址
    public String credentials_effective_contact;//有效联系方式
    public int is_show_credentials;

    public VerifiedBean() {
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeStringList(this.label);
		dest.writeString(this.credentials);
		dest.writeInt(this.type);
		dest.writeString(this.realname);
		// Each boolean takes one byte, 1 or 0; the reader maps any non-zero byte to true.
		dest.writeByte(this.official ? (byte) 1 : (byte) 0);
		dest.writeByte(this.systemGroup ? (byte) 1 : (byte) 0);
	}

	public static final Parcelable.Creator<VerifiedBean> CREATOR = new Parcelable.Creator<VerifiedBean>() {
		public VerifiedBean createFromParcel(Parcel source) {
			return new VerifiedBean(source);
		}

		public VerifiedBean[] newArray(int size) {
			return new VerifiedBean[size];
		}
	};

	/**
	 * Reads the base fields first, then the six fields in exactly the order writeToParcel wrote
	 * them.
	 */
	protected VerifiedBean(Parcel in) {
		super(in);
		this.label = in.createStringArrayList();
		this.credentials = in.readString();
		this.type = in.readInt();
		this.realname = in.readString();
		this.official = in.readByte() != 0;
		this.systemGroup = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
