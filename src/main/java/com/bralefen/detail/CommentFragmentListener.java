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

	/** The old player screen's panels: a sign-in way chosen ("mobile", "sina", "wx") from a dialog of type id, a sign-in's end. */
	default void onLoginTypeSelected(String type, int id) {
	}

	default void onLoginResult(boolean success) {
	}

	/** The play ended: the finish page shows, with the picture at jsonUserInfo. */
	default void onPlayFinished(String jsonUserInfo) {
	}

	/** The last url a panel opened, and a share's result (1 done). */
	default void setLastUrl(String url) {
	}

	default void onShareResult(int shareType, int result) {
	}
}
