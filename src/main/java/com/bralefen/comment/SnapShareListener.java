package com.bralefen.comment;

/** Told when the snapshot card's share is clicked (the snapshot's file). */
public interface SnapShareListener {
	void onSnapShareClick(String snapPath);
}
