/*
 * Callback for picking a multi-PK author or clearing the selection.
 */
package com.bralefen.giftnew.manager.authorlist.multipk;

import com.bralefen.bean.AuchorBean;

public interface MultipkAuthorSelectListener {
    void onAuthorSelected(AuchorBean authorBean);
    void onSelectionCleared();
}
