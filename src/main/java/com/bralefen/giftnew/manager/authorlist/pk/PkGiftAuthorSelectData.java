package com.bralefen.giftnew.manager.authorlist.pk;

import com.prinono.zego.bean.LinkPkGetPkInfoBean;

/** The PK a gift goes to (pkInfoBean) and the side picked in it (pkinfo). */
public class PkGiftAuthorSelectData {
    public LinkPkGetPkInfoBean pkInfoBean;
    public LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfo;

    /** Id of the PK, or null while none is known. */
    public String getPkId() {
        return pkInfoBean == null ? null : pkInfoBean.getPkid();
    }
}
