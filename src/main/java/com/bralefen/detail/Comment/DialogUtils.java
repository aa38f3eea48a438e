package com.bralefen.detail.Comment;

import com.bralefen.network.utils.EncryptBean;

/**
 * Reading of the red-packet answers of the server.
 */
public class DialogUtils {

    /**
     * The state of a red packet in a server answer; decrypt says whether the answer's data is
     * encrypted. Null when it cannot be read.
     */
    public static DialogPackageInfoBean parsePackageInfo(String data, boolean decrypt) {
        try {
            EncryptBean<DialogPackageInfoBean> bean = new EncryptBean<>();
            return decrypt ? bean.parseString(data, DialogPackageInfoBean.class)
                    : bean.parseStringNoDecrypt(data, DialogPackageInfoBean.class);
        } catch (Throwable e) {
            return null;
        }
    }
}
