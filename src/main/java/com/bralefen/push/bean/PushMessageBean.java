/*
 * Carries a message push whose sender sits as JSON under the extends key. parse deserializes that
 * sender, takes sendUserId from its userid and the title from its nickname, and builds a
 * per-sender notification tag and id. convert re-derives user and sendUserId from userJson,
 * reading uid instead of userid.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class PushMessageBean extends BasePushMessage {
	
	 public String userJson;
	 /**
	  * Private; assigned by parse and convert and restored from the Parcel.
	  */
	 private AuchorBean user;
	/**
	 * Not written to the Parcel, so it is 0 after unparceling.
	 */
	public int sxType = 0;
	
	public PushMessageBean()
	{
		
	}
	
	@Override
	public void convert()
	{
		if(!TextUtils.isEmpty(userJson))
			user = JSONUtils.fromJson(AuchorBean.class, userJson);
		if(null != user && !TextUtils.isEmpty(user.uid))
			sendUserId = user.uid;
	}
	
	@Override
	public void parse(JSONObject obj)
	{
		userJson = obj.optString("extends");
		if(!TextUtils.isEmpty(userJson))
			user = JSONUtils.fromJson(AuchorBean.class, userJson);
		new StringBuilder().append("PushMessageBean----解析私信的消息---userJson===").append(userJson);
		if(user != null){
			// Each field is only overwritten when its source is non-empty.
			if(!TextUtils.isEmpty(user.userid))
				sendUserId = user.userid;
			if(!TextUtils.isEmpty(user.nickname))
				mTitle = user.nickname;
			if(!TextUtils.isEmpty(user.userid))
			{
				// The same sender gives the same tag, e.g. userid 42 gives hj_im_ntf_42, so mnID
				// from its hashCode is stable per sender.
				tag = "hj_im_ntf_" + user.userid;
				mnID = tag.hashCode();
				new StringBuilder().append("PushMessageBean parse tag:").append(tag).append(",mnID:").append(mnID);
			}
		}
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.userJson);
        dest.writeParcelable(this.user, 0);
    }

    protected PushMessageBean(Parcel in) {
        super(in);
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushMessageBean> CREATOR = new Parcelable.Creator<PushMessageBean>() {
        @Override
        public PushMessageBean createFromParcel(Parcel source) {
            return new PushMessageBean(source);
        }

        @Override
        public PushMessageBean[] newArray(int size) {
            return new PushMessageBean[size];
        }
    };
}
