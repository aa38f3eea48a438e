package com.bralefen.detail;

/** The old room's screen as its panels (the end page) talk to it. */
public interface CommentFragmentListener {
	/** The user leaves the ended broadcast: to the home page when toHome, else back. */
	void onExit(boolean toHome);
}
