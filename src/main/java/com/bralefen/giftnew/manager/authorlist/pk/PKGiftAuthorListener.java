package com.bralefen.giftnew.manager.authorlist.pk;

import com.bralefen.bean.AuchorBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

/** Receiver list of a PK room: the author tapped, with the PK side they stand on. */
public interface PKGiftAuthorListener {
    void onPkAuthorSelected(AuchorBean author, LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfo);
}
