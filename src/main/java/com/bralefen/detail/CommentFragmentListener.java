package com.bralefen.detail;

/** The old room's screen as its panels (the end page) talk to it. */
public interface CommentFragmentListener {
	/** The user leaves the ended broadcast: to the home page when toHome, else back. */
	void onExit(boolean toHome);

	/** A recording to path starts. */
	default void onRecordStart(String path) {
	}

	/** A tip over the room (null: none). */
	default void showTip(String tip) {
	}

	/** The comment panel closes the room (toHome as onExit). */
	default void close(boolean toHome) {
		onExit(toHome);
	}
}
