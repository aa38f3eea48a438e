/*
 * Event object carrying the target user's id and display name.
 */
package com.bralefen.bean.event;

/**
 * 将被私信的人带到与其的私信详情页面
 */
public class Go2ChatDetailEvent {

	public String toUid;
	public String toName;
	
	public Go2ChatDetailEvent(String toUid, String toName) {
		this.toUid = toUid;
		this.toName = toName;
	}
}
