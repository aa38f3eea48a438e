/*
 * Carries a follow-notification push. parse reads liveid, creatime and from off the push JSON,
 * copies userid into a uid key, and deserializes the whole object as the AuchorBean user, whose
 * uid becomes sendUserId. convert rebuilds user, fromin and sendUserId from userJson alone. Parcel
 * writing and the Parcel constructor must keep the same field order after the base class fields.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushFollowerBean extends BasePushMessage {
	public String liveid;
	/**
	 * Raw JSON of the sender; after parse it is the whole push object with uid added, not a nested
	 * user object.
	 */
	public String userJson;	
	public AuchorBean user;
	public String creatime;
	public String fromin;
	
	public PushFollowerBean() {
	}
	public static int getPushFrom(String fromIn) {
	    int pushFrom = 0;
	    // A null or empty fromIn returns before any comparison.
	    if (TextUtils.isEmpty(fromIn)) {
	        return pushFrom;
        } else if (TextUtils.equals(fromIn, "live")) {
            pushFrom = 0;
        } else if (TextUtils.equals(fromIn, "video")) {
            pushFrom = 0;
        }
        return pushFrom;
    }
	@Override
	public void convert()
	{
		// Skipped when userJson is null or empty, leaving user and fromin unchanged.
		if(!TextUtils.isEmpty(userJson))
		{
			user = JSONUtils.fromJson(AuchorBean.class, userJson);
            // A malformed string is swallowed here, so fromin keeps its earlier value.
            try {
                JSONObject obj = new JSONObject(userJson);
                fromin = obj.optString("from");
            } catch (Exception e) {
            }
		}
		// sendUserId is only overwritten with a non-empty uid.
		if(null != user && !TextUtils.isEmpty(user.uid))
			sendUserId = user.uid;
	}
	
	@Override
	public void parse(JSONObject obj) {
		super.parse(obj);
		liveid = obj.optString("liveid");
		creatime = obj.optString("creatime");
		fromin = obj.optString("from");
        
		try {
			// Copying userid into uid lets the AuchorBean built below find the id under uid, e.g.
			// {"userid":"42"} becomes {"userid":"42","uid":"42"}; a missing userid puts "" there.
			// This changes the caller's JSONObject.
			obj.put("uid", obj.optString("userid"));
			userJson = obj.toString();
			if(!TextUtils.isEmpty(userJson))
				user = JSONUtils.fromJson(AuchorBean.class, userJson);
			if(null != user && !TextUtils.isEmpty(user.uid))
				sendUserId = user.uid;
		} catch (JSONException e) {
			// On failure userJson and user keep their previous values.
			e.printStackTrace();
		}
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first; the Parcel constructor reads them back through super(in) at the
        // same position.
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.userJson);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.creatime);
        dest.writeString(this.fromin);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; a change to one must be mirrored in the
     * other.
     */
    protected PushFollowerBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.creatime = in.readString();
        this.fromin = in.readString();
    }

    public static final Parcelable.Creator<PushFollowerBean> CREATOR = new Parcelable.Creator<PushFollowerBean>() {
        @Override
        public PushFollowerBean createFromParcel(Parcel source) {
            return new PushFollowerBean(source);
        }

        @Override
        public PushFollowerBean[] newArray(int size) {
            return new PushFollowerBean[size];
        }
    };
}
