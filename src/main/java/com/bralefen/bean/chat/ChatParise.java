/*
 * Chat message carrying an author and a count. parseExtends accepts it only when an author is
 * parsed and num is above zero, so a missing num, read as 0, rejects the message.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatParise extends BaseChat {

	public AuchorBean mAuchorBean;
	public int num;
	@Override
	public boolean parseExtends(int requestId, JSONObject json) {
		
		try {
			mAuchorBean=ChatJsonUtils.parseAuchorBean(json);
			num=json.optInt("num");
			if(mAuchorBean!=null && num>0){
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

}
