package com.bralefen.comment;

/** Told when the host's detail panel opens or closes. */
public interface PanelListener {
	void onPanelVisibilityChanged(boolean visible);
}
