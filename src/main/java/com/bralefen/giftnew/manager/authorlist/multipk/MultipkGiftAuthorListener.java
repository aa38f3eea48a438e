/*
 * Callbacks from the multi-PK author list for taps, long presses and selection changes, each
 * selection event carrying the current selection data.
 */
package com.bralefen.giftnew.manager.authorlist.multipk;

import com.bralefen.bean.AuchorBean;

public interface MultipkGiftAuthorListener {
    void onAuthorClicked(AuchorBean authorBean);
    void onAuthorLongClicked(AuchorBean authorBean);
    void onAuthorSelected(AuchorBean authorBean, MultipkGiftAuthorSelectData data);
    void onAuthorDeselected(AuchorBean authorBean, MultipkGiftAuthorSelectData data);
    void onAuthorSelectionChanged(AuchorBean authorBean, MultipkGiftAuthorSelectData data);
}
