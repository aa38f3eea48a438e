/*
 * Parses a ranking message with a required top sender, an optional previous top sender and the
 * subtype and incrid numbers. It then maps subtype to a drawable, a text color and a localized
 * name. ChatExceedRankHelper reads the package-private subtype and incrid to drop older messages.
 */
package com.bralefen.bean.chat;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatExceedRank extends BaseChat {
	
	public AuchorBean topSender;
	
	public AuchorBean lastTopSender;
	
	int subtype;
	int incrid;
	
	public ChatExceedRank(){
		
	}

	@Override
	public boolean parseExtends(int type, JSONObject json) {
		try{
			JSONObject topJson = json.optJSONObject("top");
			// Without a top object the message is rejected; a JSONException from parseAuchorBean
			// also returns false.
			if(topJson==null){
				return false;
			}
			JSONObject topJsonSender= topJson.optJSONObject("sender");
			topSender = ChatJsonUtils.parseAuchorBean(topJsonSender);
			JSONObject lastTopJson = json.optJSONObject("last_top");
			if(lastTopJson!=null){
				JSONObject topJsonSender2= lastTopJson.optJSONObject("sender");
				lastTopSender = ChatJsonUtils.parseAuchorBean(topJsonSender2);
					
			}
			subtype = json.optInt("subtype");
			incrid = json.optInt("incrid");
		}catch(JSONException e){
			e.getMessage();
			return false;
		}
		return true;
	}
	
	/**
	 * Subtypes 2, 3 and 5 have their own drawable; any other value gets the default.
	 */
	public int getResInt(){
	    switch (subtype) {
            case 2 : {
                return R.drawable.r8;
            }
            case 3 : {
                return R.drawable.t8;
            }
            case 5 : {
                return R.drawable.q8;
            }
        }
		return R.drawable.d;
	}

	/**
	 * Only subtype 5 gets "#704922"; every other subtype uses white.
	 */
	public String getFontColor(){
		switch (subtype) {
			case 5 : {
				return "#704922";
			}
		}
		return "#FFFFFF";
	}
	
	/**
	 * Subtypes 2 to 5 each have a string; any other value, including 0 from a missing key, gets
	 * the Ol string.
	 */
	public String getRankName(){
        switch (subtype) {
            case 2 : {
                return BaseApplication.getInstance().getResources().getString(R.string.Nl);
            }
            case 3 : {
                return BaseApplication.getInstance().getResources().getString(R.string.Rl);
            }
            case 4 : {
                return BaseApplication.getInstance().getResources().getString(R.string.Pl);
            }
            case 5 : {
                return BaseApplication.getInstance().getResources().getString(R.string.Ql);
            }
        }
	    return BaseApplication.getInstance().getResources().getString(R.string.Ol);
	}

}
