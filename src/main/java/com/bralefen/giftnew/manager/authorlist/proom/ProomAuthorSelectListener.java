/*
 * Callback for party-room author selection that can also report a single author being deselected.
 */
package com.bralefen.giftnew.manager.authorlist.proom;

import com.bralefen.bean.AuchorBean;

public interface ProomAuthorSelectListener {
    // 当选中主播时调用
    void onAuthorSelected(AuchorBean authorBean);
    // 当全部取消时调用
    void onSelectionCleared();
    void onAuthorDeselected(AuchorBean bean);
}
