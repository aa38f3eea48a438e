/*
 * Click listener for the checkbox row of LianmaiPkInvitedByFriendView.
 */
package com.prinono.zego.lianmaipk.view;

import android.view.View;

import com.bralefen.user.UserUtils;

// 切换勾选状态并保存
class LianmaiPkInvitedByFriendView$1 implements View.OnClickListener {

    /**
     * Works on the outer view's package-private checked flag and checkbox image.
     */
    final LianmaiPkInvitedByFriendView outer;

    LianmaiPkInvitedByFriendView$1(LianmaiPkInvitedByFriendView outerView) {
        super();
        outer = outerView;
    }

    @Override
    public void onClick(View v) {
        // The image is picked from the new value of checked, so the image and the flag stay in
        // step before the value is handed to UserUtils.
        if (outer.checked) {
            outer.checked = false;
            outer.checkbox.setImageResource(2131167483);
        } else {
            outer.checked = true;
            outer.checkbox.setImageResource(2131167484);
        }
        UserUtils.setPkInviteChecked(outer.checked);
    }
}
