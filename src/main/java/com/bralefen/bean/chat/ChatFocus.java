/*
 * Parses a follow message into the author who followed and the followed user, and builds display
 * spans. The author's member, club and equipment data come from "follower". For type 395,
 * "following" is an array and a follow-guide button is added to the tail spans when it applies.
 * Other types read "following" as a single object.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.wrapper.SpanArrayWrapper;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;
import com.bralefen.livespan.spankind.kinds.DanmuFollowGuideSetting;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFocus extends BaseChatText {
	public AuchorBean mFollowing;
	public boolean isFollowMult;
	public boolean isShowBtn;

	@Override
	protected boolean parse(JSONObject jsonObject) {
		try {
			mAuthorBean = ChatJsonUtils.parseAuchorBean(jsonObject);
			JSONObject followerJson = jsonObject.optJSONObject("follower");
			if (followerJson != null) {
				AuchorBean followBean = ChatJsonUtils.parseAuchorBean(followerJson);
				if (followBean != null && mAuthorBean != null) {
					// Only non-null follower fields overwrite the author's, so data already on the
					// author stays when the follower lacks it.
					if (followBean.member != null) {
						mAuthorBean.member = followBean.member;
					}
					if (followBean.club != null) {
						mAuthorBean.club = followBean.club;
					}
					if (followBean.equipments != null) {
						mAuthorBean.equipments = followBean.equipments;
					}
					SpanBean spanBean = new SpanBean();
					if (mBaseSpannableImp == null) {
						mBaseSpannableImp = SpanArrayWrapperBuilder.buildMessageWrapper();
					}
					spanBean.setData(66, mAuthorBean);
					spanBean.setData(73, mAuthorBean);
					if (followBean.spanKnight != null) {
						spanBean.setData(67, followBean.spanKnight);
					}
					mBaseSpannableImp.applySpans(spanBean);
				}
			}
			// type is already set by ChatFactory before parsing, so this branch sees the real chat
			// type.
			if(type == 395){
				// follow_type "0" marks a multi-follow, which never shows the button.
				isFollowMult = "0".equals(jsonObject.optString("follow_type"));
				JSONArray followingJson = jsonObject.optJSONArray("following");
				if (followingJson != null && followingJson.length() > 0 && followingJson.get(0) != null) {
					mFollowing = ChatJsonUtils.parseAuchorBean(new JSONObject(followingJson.get(0).toString()));
				}
				// The button shows when the first followed user is missing or is not the logged-in
				// user. For example, follow_type "1" with a following uid different from the
				// current user's gives isShowBtn true.
				boolean notFollow = mFollowing == null || !mFollowing.getUid().equals(UserUtilsLite.getUserId());
				if (notFollow && !isFollowMult) {
					isShowBtn = true;
					if (mBaseSpannableImpTail == null) {
						mBaseSpannableImpTail = SpanArrayWrapperBuilder.buildTailWrapper(true);
					}
					if (mBaseSpannableImpTail instanceof SpanArrayWrapper)
						((SpanArrayWrapper) mBaseSpannableImpTail).addSpan(new DanmuFollowGuideSetting());
					SpanBean button = new SpanBean();
					button.setData(72, "");
					mBaseSpannableImpTail.applySpans(button);
				}
			}else{
				JSONObject follwingJson = jsonObject.optJSONObject("following");
				if(follwingJson != null){
					mFollowing = ChatJsonUtils.parseAuchorBean(follwingJson);
				}
			}
			if (mAuthorBean != null && mFollowing != null) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
