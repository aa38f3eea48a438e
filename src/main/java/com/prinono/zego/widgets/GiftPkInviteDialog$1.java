/*
 * Handles the result of the invite dialog's WeChat image share: success shows one toast, any error
 * whose code is not "401" shows another, and cancelling does nothing.
 */
package com.prinono.zego.widgets;

import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

class GiftPkInviteDialog$1 implements ShareListener {
    final GiftPkInviteDialog dialog;

    GiftPkInviteDialog$1(GiftPkInviteDialog giftPkInviteDialog) {
        this.dialog = giftPkInviteDialog;
    }

    public void onSuccess(Object result, ShareManager.ShareChannel shareChannel) {
        ToastUtils.showToast(this.dialog.getContext(), StringUtils.getString(2131298203, new Object[0]));
    }

    public void onError(String errorCode, String desc) {
        // The "401" code is skipped silently; every other code, null included, shows the failure
        // toast.
        if (!"401".equals(errorCode)) {
            ToastUtils.showToast(this.dialog.getContext(), StringUtils.getString(2131298200, new Object[0]));
        }
    }

    public void onCancel() {
    }
}
