/*
 * Builds chat-list row holders from an integer view type. The constructor stores the Context and
 * the conversation's chatType, and createHolder passes both, plus the caller's itemType, into the
 * holder class that the type selects. The holder types in the other files (voice, card and emoji
 * rows) are built here: types 10, 17, 18, 19 and 20. Each holder's bindData accepts only items
 * whose viewType equals that same number. So the type used to create a holder and the item's
 * viewType must match, or bindData leaves the row untouched.
 */
package com.bralefen.imchat.chatadapter;

import android.content.Context;

import com.bralefen.newimchat.main.chatadapter.holder.ChatBaseHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftAudioHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftCardHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftGIFHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftGiftHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftGiftVideoHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftImageHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftRedPacketsHolder;
import com.bralefen.imchat.chatadapter.holder.ChatLeftTextHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRedPacketsTishiHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightAudioHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightCardHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightGIFHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightGiftHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightGiftVideoHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightImageHolder;
import com.bralefen.imchat.chatadapter.holder.ChatRightRedPacketsHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightTextHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatTishiHolder;
import com.bralefen.newimchat.main.chatadapter.holder.GeneralTishii;
import com.bralefen.newimchat.main.chatadapter.holder.LaHeiTiShiHolder;
import com.bralefen.newimchat.main.chatadapter.holder.PengpengHolder;

public class ChatAdapterHelp {
	/**
	 * Text rows use 0 for incoming and 1 for outgoing. Every other type is a bare literal inside
	 * createHolder.
	 */
	public final static int TYPE_LEFT_TEXT = 0;
	public final static int TYPE_RIGHT_TEXT = 1;//右边的文字
	/**
	 * context
	 */
	private Context context = null;
	/**
	 * Stays -1 only until the constructor runs. After that it is handed unchanged to every holder
	 * this instance creates.
	 */
	private int chatType = -1;

	public ChatAdapterHelp(Context context, int chatType) {
		super();
		this.context = context;
		this.chatType = chatType;
	}
	
	/**
	 * Returns a new holder on each call; nothing is cached or reused. The branches are not in
	 * numeric order, for example 9 is tested before 5 to 8. So a mapping is found by its literal,
	 * not by its position: type 9 gives ChatRedPacketsTishiHolder and type 16 gives
	 * PengpengHolder.
	 */
	public ChatBaseHolder createHolder(int type,int itemType) {
		if (type == ChatAdapterHelp.TYPE_LEFT_TEXT) {
			return new ChatLeftTextHolder(context, chatType, itemType);
		} else if (type == ChatAdapterHelp.TYPE_RIGHT_TEXT) {
			return new ChatRightTextHolder(context, chatType, itemType);
		}else if(type==2){
			return new ChatTishiHolder(context, chatType, itemType);
		}else if(type==3){
			return new ChatLeftImageHolder(context, chatType, itemType);
		}else if(type==4){
			return new ChatRightImageHolder(context, chatType, itemType);
		}else if(type==9){
			return new ChatRedPacketsTishiHolder(context, chatType, itemType);
		}else if(type==6){
			return new ChatRightGiftHolder(context, chatType, itemType);
		}else if(type==5){
			return new ChatLeftGiftHolder(context, chatType, itemType);
		}else if(type==7){
			return new ChatLeftRedPacketsHolder(context, chatType, itemType);
		}else if(type==8){
			return new ChatRightRedPacketsHolder(context, chatType, itemType);
		}else if(type==10){
			return new ChatLeftGIFHolder(context, chatType, itemType);
		}else if(type==11){
			return new ChatRightGIFHolder(context, chatType, itemType);
		}else if(type==12){
			return new GeneralTishii(context, chatType, itemType);
		}else if(type==13){
			return new LaHeiTiShiHolder(context, chatType, itemType);
		}else if (type == 14) {
			return new ChatLeftGiftVideoHolder(context, chatType, itemType);
		}else if (type == 15) {
			return new ChatRightGiftVideoHolder(context, chatType, itemType);
		}else if (type == 16) {
			return new PengpengHolder(context,chatType, itemType);
		}else if (type == 17) {
			return new ChatLeftAudioHolder(context,chatType, itemType);
		}else if (type == 18) {
			return new ChatRightAudioHolder(context,chatType, itemType);
		}
		else if (type == 19) {
			return new ChatLeftCardHolder(context,chatType, itemType);
		}
		else if (type == 20) {
			return new ChatRightCardHolder(context,chatType, itemType);
		}
		// Every value from 0 to 20 has a branch. So null comes back only for negative types or
		// types above 20, and the caller must handle that null.
		return null;
	}
}
