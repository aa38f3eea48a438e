/*
 * Wraps a PK info bean built by ChatJsonUtils.parseGiftPKBean. The three accessors delegate to it
 * and fall back to false or "" while it is null.
 */
package com.bralefen.bean.chat;

import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import org.json.JSONObject;

public class ChatPk extends BaseChat{

    public LinkPkGetPkInfoBean pkInfoBean;

    public boolean isFastStart() {
        if (pkInfoBean != null) {
            return pkInfoBean.isFastStart();
        }
        return false;
    }

    public String getTopic() {
        if (pkInfoBean != null) {
            return pkInfoBean.getTopic();
        }
        return "";
    }

    public boolean isStopPk(){
        if (pkInfoBean != null) {
            return pkInfoBean.isStopPk();
        }
        return false;
    }

    @Override
    public boolean parseExtends(int eventid, JSONObject json) {
        pkInfoBean = ChatJsonUtils.parseGiftPKBean(json);
        if (pkInfoBean != null) {
            // Copies this message's time into both time fields of the bean. When parsing yields
            // null, pkInfoBean stays null and false is returned.
            pkInfoBean.mTime = time;
            pkInfoBean.time = time;
            return true;
        }
        return false;
    }
}
