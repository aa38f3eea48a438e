/*
 * A mode-specific author list that GiftAuthorView creates, attaches with init, feeds with
 * updateData and updateStates, and ends with destroy.
 */
package com.bralefen.giftnew.manager.authorlist;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

public interface IGiftAuthorViewManager<T> {
	void init(Context context, ViewGroup parent);

	void updateData(T gAuthorData);

	void updateStates(Map<String, Boolean> states);

	void refresh();

	void dismiss();

	void destroy();
}
