/*
 * Wraps a user's extra-info JSON string and derives values from it: role, active mark and the
 * equipments object are parsed eagerly each time setOriginJsonStr runs, while the noble level id
 * is parsed lazily on the first getNobleId call. The raw string is the single stored source, so
 * toJson returns it unchanged and the parcel carries only it. Parse failures are swallowed and
 * leave derived fields at their defaults or earlier values.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.equipments.activity.ActivityBean;
import com.bralefen.bean.equipments.activity.ActivityItemBean;

import org.json.JSONObject;

public class BizUserExtInfo implements Parcelable {

	private String mOriginJsonStr = null;//json格式
	
	private String mNobleId = null;//用户贵族等级  

	private String mActiveMarkStr = ""; //活动标识字段
	private int mRole = 0; //角色

	private EquipmentsBean equipments;

	public BizUserExtInfo() {

	}
	
	/**
	 * @param activeMark 行为标识 为一个json串
	 */
	private void parseActiveMark(String activeMark) {
		
		// Empty input, or input that is not a JSON object, resets role to 0 and the mark to ""; a
		// missing active_mark clears only the mark and keeps the parsed role.
		if( TextUtils.isEmpty(activeMark) ) {
			mActiveMarkStr = "";
			mRole = 0;
			return;
		}
		
		JSONObject activeMarkjson = null;
		try {
			activeMarkjson = new JSONObject(activeMark);
		}catch( Exception e ) {
		}
		if( activeMarkjson == null ) {
			mActiveMarkStr = "";
			mRole = 0;
			return;
		}
		// role and active_mark are read from the top level of the same JSON that also holds noble
		// and equipments.
		mRole = activeMarkjson.optInt("role", 0);
		String activeMarkStr = activeMarkjson.optString("active_mark") ;
		if( TextUtils.isEmpty( activeMarkStr ) ) {
			mActiveMarkStr = "";
			return ;
		}
		mActiveMarkStr = activeMarkStr;
	}

	private void parseEquipments() {
		// Nothing is cleared here: empty JSON, a missing equipments object or a failed conversion
		// keep whatever equipments was parsed before.
		if (TextUtils.isEmpty(mOriginJsonStr)) {
			return;
		}
		try {
			JSONObject max_object = new JSONObject(mOriginJsonStr);
			JSONObject json = max_object.optJSONObject("equipments");
			if (json != null) {
				equipments = JSONUtils.fromJson(EquipmentsBean.class, json.toString());
			}
		} catch (Throwable e) {
		}
	}

	public String getActiveMarkText() {
		return mActiveMarkStr ;
	}
	
	/**
	 * Follows equipments, then activity, then chatbg_im, and returns its url, or null as soon as
	 * any link is missing.
	 */
	public String getIMChatBgUrl() {
		EquipmentsBean equipments = this.equipments;
		if (equipments != null) {
			ActivityBean activity = equipments.activity;
			if (activity != null) {
				ActivityItemBean chatbg_im = activity.chatbg_im;
				if (chatbg_im != null) {
					return chatbg_im.url;
				}
			}
		}
		return null;
	}

	public String getNobleId() {
		// mNobleId stays null when the JSON has no noble object, so every call then parses the
		// JSON again.
		if (mNobleId == null) {
			parseJson();
		}
		return mNobleId;
	}
	
	public int getRole() {
		return mRole;
	}

	public void parseJson() {
		if (TextUtils.isEmpty(mOriginJsonStr)) {
			return ;
		}

		try {
			JSONObject max_object = new JSONObject(mOriginJsonStr);
			JSONObject json = max_object.optJSONObject("noble");
			if (json != null) {
				// A noble object without id yields "0", not null; {"noble":{"id":5}} gives "5".
				mNobleId = String.valueOf(json.optInt("id", 0));
			}
		} catch (Throwable e) {

		}
	}
	

	/**
	 * A value set here is replaced by the next parseJson that finds a noble object, and it is not
	 * written to the parcel.
	 */
	public void setNobleId(String nobleId) {
		mNobleId = nobleId;
	}

	public void setOriginJsonStr(String jsonStr) {
		mOriginJsonStr = jsonStr;
		// The string must be stored before parseEquipments runs, since it reads mOriginJsonStr
		// rather than the argument.
		parseActiveMark( jsonStr );
		parseEquipments();
	}

	public String toJson() {
		return mOriginJsonStr;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.mOriginJsonStr);
	}

	/**
	 * Only the raw JSON crosses the parcel; the role, active mark and equipments are derived from it here.
	 */
	protected BizUserExtInfo(Parcel in) {

		setOriginJsonStr(in.readString());
	}

	public static final Creator<BizUserExtInfo> CREATOR = new Creator<BizUserExtInfo>() {
		@Override
		public BizUserExtInfo createFromParcel(Parcel source) {
			return new BizUserExtInfo(source);
		}

		@Override
		public BizUserExtInfo[] newArray(int size) {
			return new BizUserExtInfo[size];
		}
	};
}
