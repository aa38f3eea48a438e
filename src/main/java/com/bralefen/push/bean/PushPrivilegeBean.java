/*
 * Push message that carries a sender. parse reads "creatime" and the "sender" JSON text, decodes
 * the text into a sender, and copies its uid into the inherited sendUserId. convert runs the base
 * convert and then repeats the decoding from the kept text. Only the base part and the decoded
 * sender go into the Parcel.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class PushPrivilegeBean extends BasePushMessage {
	public String creatime;

    /**
     * Starts as "" so convert skips decoding on a bean that was never parsed.
     */
    public String senderJson ="";

    public AuchorBean sender;

    @Override
	 public void convert(){
    super.convert();
	    if (!TextUtils.isEmpty(senderJson)) {
			sender = JSONUtils.fromJson(AuchorBean.class, senderJson);
			if(sender!=null){
				// Copies the uid even when it is null or empty, unlike the other push beans, which
				// require a non-empty uid.
				sendUserId = sender.uid;
			}
	    }
	}

	@Override
	public void parse(JSONObject extra){
    super.parse(extra);

	    creatime = extra.optString("creatime");

	    senderJson = extra.optString("sender");
	    if(!TextUtils.isEmpty(senderJson)){
			sender = JSONUtils.fromJson(AuchorBean.class, senderJson);
			if(sender!=null){
				sendUserId = sender.uid;
			}
	    }
	}

	public PushPrivilegeBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.sender, flags);
	}

	/**
	 * Reads the base part and then the sender, matching writeToParcel; creatime and senderJson are
	 * not read back.
	 */
	protected PushPrivilegeBean(Parcel in) {
		super(in);
		this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
	}

	public static final Parcelable.Creator<PushPrivilegeBean> CREATOR = new Parcelable.Creator<PushPrivilegeBean>() {
		@Override
		public PushPrivilegeBean createFromParcel(Parcel source) {
			return new PushPrivilegeBean(source);
		}

		@Override
		public PushPrivilegeBean[] newArray(int size) {
			return new PushPrivilegeBean[size];
		}
	};
}
