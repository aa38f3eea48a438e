/*
 * Parses a chat message carrying an author bean and an optional style-control block, and accepts
 * it only when the inherited text is non-empty.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.push.bean.SimuStyleControlBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatGongmu extends BaseChat {
	
	public AuchorBean mAuchorBean;
	public SimuStyleControlBean styleControl;
	
	@Override
	public boolean parseExtends(int type, JSONObject jsonObject) {
		try {
			mAuchorBean = ChatJsonUtils.parseAuchorBean(jsonObject);
			JSONObject js = jsonObject.optJSONObject("styleControl");
			if (js!=null) {
				styleControl = new SimuStyleControlBean();
				styleControl.parse(js);
			}

			// A message with null or empty text is rejected even when the author and style were
			// parsed.
			if (TextUtils.isEmpty(text)) {
				return false;
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns an empty string, never null, when no author was parsed.
	 */
	public String getTitle() {
		return mAuchorBean!=null?mAuchorBean.getVerifiedName():"";
	}

}
