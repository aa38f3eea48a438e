/*
 * Callbacks from the party-room author list; deselection also reports whether a user click caused
 * it.
 */
package com.bralefen.giftnew.manager.authorlist.proom;

import com.bralefen.bean.AuchorBean;

public interface ProomGiftAuthorListener {
    void onAuthorClicked(AuchorBean authorBean);
    void onAuthorLongClicked(AuchorBean authorBean);
    void onAuthorSelected(AuchorBean authorBean, ProomGiftAuthorSelectData data);
    void onAuthorDeselected(AuchorBean authorBean, ProomGiftAuthorSelectData data, boolean userClicked);
    void onAuthorSelectionChanged(AuchorBean authorBean, ProomGiftAuthorSelectData data);
}
