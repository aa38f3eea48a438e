package com.bralefen.wxapi.auth;

import com.bralefen.main.home.listener.LoginListener;

/**
 * Holds the listener of the WeChat sign-in in progress: the login screen sets it when WeChat took
 * the request, and WeChat's answer is handed to it.
 */
public class WeixinAuth {
	public static LoginListener listener;
}
