package com.bralefen.imchat.imchathelper;

import com.bralefen.detail.Comment.DialogPackageInfoBean;

/**
 * Answer of ImRedPacketHelper.checkRedPacketDetail.
 */
public interface CheckRedPacketDetailListener {
    void onSuccess(DialogPackageInfoBean dialogBean);

    void onFailed();
}
