package com.bralefen.user.listener;

/** A list screen whose rows can change the list: after a row's action it loads the list again. */
public interface ListActionListener {
	void reloadList();
}
