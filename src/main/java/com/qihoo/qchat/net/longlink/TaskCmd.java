/*
 * Defines the integer codes for long-link task commands and turns them into log text. For example,
 * getString(17) gives "cmd 17(LOGIN)".
 */
package com.qihoo.qchat.net.longlink;

public class TaskCmd {
    public final static int NOOP = 1;
    public final static int SIGNALKEEP = 2;

	public final static int INIT_LOGIN = 16;
	public final static int LOGIN = 17;
	public final static int LOGOUT = 18;
	public final static int GET_MSG = 19;
	public final static int PUSH_MSG = 20;

	public static String getString(int cmd) {
		String s;
		switch (cmd) {
		case NOOP:
			s = "NOOP";break;
		case SIGNALKEEP:
			s = "SIGNALKEEP";break;
		case INIT_LOGIN:
			s = "INIT_LOGIN";break;
		case LOGIN:
			s = "LOGIN";break;
		case LOGOUT:
			s = "LOGOUT";break;
		case GET_MSG:
			s = "GET_MSG";break;
		case PUSH_MSG:
			s = "PUSH_MSG";break;
		// Unlisted codes such as 5 give "cmd 5(unk)".
		default:
			s = "unk";break;
		}
		return "cmd " + cmd + "(" + s + ")";
	}
}
