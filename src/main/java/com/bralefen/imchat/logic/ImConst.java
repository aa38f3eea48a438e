/*
 * Holds the chat module's fixed texts and one length setting as static fields, each text looked up
 * through StringUtilsLite.getString from an Android string resource. Every static final string is
 * resolved once, when the class is initialized, and keeps that value afterwards.
 */
package com.bralefen.imchat.logic;

import com.bralefen.im.R;
import com.bralefen.utils.StringUtilsLite;

public class ImConst {
	
	//默认打招呼消息
	public static final String defaultGreeting = StringUtilsLite.getString(R.string.im_default_greeting);
	
	//送出礼物提示消息
	public static final String giftSentText = StringUtilsLite.getString(R.string.im_gift_sent);
	
	//收到礼物提示消息
	public static final String giftReceivedText = StringUtilsLite.getString(R.string.im_gift_received);

	//收到礼物提示回复默认消息
	public static final String giftThanksText = StringUtilsLite.getString(R.string.im_gift_thanks);

	//分享给好友-文字消息
	public static final String shareLinkText = StringUtilsLite.getString(R.string.im_share_link);

	//撤回通知
	public static final String recallNoticeText = StringUtilsLite.getString(R.string.im_recall_notice);
	
	//邀请观看视频消息
	public static final String videoCallText = StringUtilsLite.getString(R.string.im_video_call);

	/**
	 * Image message summary text; imageMessageAltText below reads the same resource, so the two
	 * always hold equal text.
	 */
	public static final String imageMessageText = StringUtilsLite.getString(R.string.im_image_message);
	
	//voice message		
	public static final String voiceCallText = StringUtilsLite.getString(R.string.im_voice_call);

	//私信视频邀请
	public static final String videoInviteText = StringUtilsLite.getString(R.string.im_video_invite);

	//未知消息类型的提示
	public static final String unknownMessageText = StringUtilsLite.getString(R.string.im_unknown_message);
	
	//收到图片消息的内容
	public static final String imageMessageAltText = StringUtilsLite.getString(R.string.im_image_message);
	
	/**
	 * Used as the content of a type 10 message when its text JSON has no "content" value.
	 */
	public static final String emptyContentText = StringUtilsLite.getString(R.string.im_empty_content);
	
	/**
	 * Not final, unlike the texts above, so other code can change it at runtime.
	 */
	public static int maxMessageLength = 500;

	//没有网络时的提示
	public static final String NET_UNAVAILABLE_TIP = StringUtilsLite.getString(R.string.im_net_unavailable);
}
