package com.bralefen.main.home.listener;

/**
 * Hears the end of a sign-in with an outside platform (WeChat): the platform's authorisation code,
 * or a failure with its message.
 */
public interface LoginListener {
	void onAuthorized(String code);

	void onFailed(String message);
}
