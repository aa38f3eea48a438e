package com.bralefen.redpacket;

import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.qihoo.qchat.model.QChatCallback;

/**
 * Hands a red packet's status reply on to the screen's listener; the reply carries the same bean as
 * the detail reply and is relayed the same way.
 */
public class GetRedBagStatusCallback extends GetRedBagDetailCallback {

    public GetRedBagStatusCallback(QChatCallback<DialogPackageInfoBean> listener) {
        super(listener);
    }
}
