package com.bralefen.comment;

import android.view.View;

/** Told of every click on the host view, after the view has handled it. */
public interface HostFocusListener {
	void onViewClicked(View v);
}
