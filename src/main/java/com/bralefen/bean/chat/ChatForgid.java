/*
 * Bean for a forbid message whose only parsed data is the sender, as the author.
 */
package com.bralefen.bean.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatForgid extends BaseChatText {

	@Override
	protected boolean parse(JSONObject jsonObject) {
		try {
			JSONObject sender = jsonObject.optJSONObject("sender");
            if (sender != null) {
                mAuthorBean = ChatJsonUtils.parseAuchorBean(sender);
            }

			if(mAuthorBean!=null){
				return true ;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

}
