package com.bralefen.main.home.listener;

/** Told when a dialog page's back arrow closed it, so the page that opened it can show again. */
public interface BackClickListener {
	void onBackClick();
}
