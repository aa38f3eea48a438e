package com.bralefen.redpacket;

import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.qihoo.qchat.model.QChatCallback;

/**
 * Hands a red packet's status reply on to the screen's listener. The screen clears listener when
 * it goes away, and a reply that comes later is dropped.
 */
public class GetRedBagStatusCallback extends QChatCallback<DialogPackageInfoBean> {

    public QChatCallback<DialogPackageInfoBean> listener;

    public GetRedBagStatusCallback(QChatCallback<DialogPackageInfoBean> listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(DialogPackageInfoBean data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    @Override
    public void onError(int errno, String errmsg) {
        if (listener != null) {
            listener.onError(errno, errmsg);
        }
    }
}
