package com.bralefen.detail.Comment;

import android.text.TextUtils;

import com.bralefen.network.utils.EncryptBean;
import com.qihoo.qchat.model.RedBagTipMessageBody;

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

    /**
     * The line a group chat shows for a red packet tip: the tip's own comment, else by its act
     * ("open": the packet was taken, "over": none is left); empty for anything else.
     */
    public static String getRedBagTipContent(RedBagTipMessageBody body) {
        if (body == null) {
            return "";
        }
        if (!TextUtils.isEmpty(body.getComment())) {
            return body.getComment();
        }
        if (RedBagTipMessageBody.ACT_OPEN.equals(body.getAct())) {
            return "领取了你的红包";
        }
        if (RedBagTipMessageBody.ACT_OVER.equals(body.getAct())) {
            return "你的红包已被领完";
        }
        return "";
    }
}
