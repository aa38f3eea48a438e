/*
 * Parses a kick-out chat notice from JSON: the affected user goes into mAuthorBean, the optional
 * "operator" object into mOperator, and "text" into text. When the user parses, a notice span
 * wrapper is created once and given the user so the line can render. The IJoinQuit getters expose
 * inherited fields, and getWatches reports the larger of the user's watch count and memberCount.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatKickOut extends BaseChatText implements IJoinQuit {
	 public AuchorBean mOperator;

	@Override
	public AuchorBean getAuchorBean() {
		return mAuthorBean;
	}

	@Override
	public int getMemberCount() {
		return memberCount;
	}

	@Override
	public String getRelateid() {
		return mRelateId;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getWatches() {
		// Without a parsed user, memberCount alone is reported; with watches 120 and memberCount
		// 95 the result is 120.
		if(mAuthorBean!=null){
			int watches=mAuthorBean.watches;
			return Math.max(watches, memberCount);
		}
		return memberCount;
	}

	@Override
	protected boolean parse(JSONObject json) {
		try {
			mAuthorBean = ChatJsonUtils.parseAuchorBean(json);
			// 操作者
			JSONObject operator = json.optJSONObject("operator");
			text = json.optString("text");
			if(operator!=null){
				mOperator = ChatJsonUtils.parseAuchorBean(operator);
			}
			if (mAuthorBean != null) {
				if(mBaseSpannableImp== null) {
	                mBaseSpannableImp = SpanArrayWrapperBuilder.buildNoticeWrapper();
				}
				SpanBean name = new SpanBean();
				name.setData(66, mAuthorBean);
				name.setData(73, mAuthorBean);
				name.setData(67, mAuthorBean.spanKnight);
				mBaseSpannableImp.applySpans(name);
			}
			// Both the user and the operator are required, so a notice with no "operator" object
			// fails even though the user's spans were already applied above.
			if (mAuthorBean==null||mOperator == null) {
				return false;
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
