package com.bralefen.user.bean;

import com.bralefen.bean.AuchorMeBean;
import com.lidroid.xutils.BaseBean;

/**
 * Event of the user layer, posted on the event bus after a user request (login, register,
 * follow, bind, ...). {@code type} tells which request it answers; errno/errmsg/data come from
 * BaseBean and carry the server's answer.
 */
public class UserBean extends BaseBean {

	/** Which request this event answers (set by the listener that posts it). */
	public int type;
	/** The signed-in user's profile, where the answer carries one. */
	public AuchorMeBean anchorBean;
	/** The user a follow/unfollow event is about. */
	public String mUserId;
	/** Whether the receiver should show its toast for this event. */
	public boolean mShowToast;
	/** The image captcha a captcha request answered with. */
	public String captcha;

	public UserBean(int type) {
		this.type = type;
	}
}
