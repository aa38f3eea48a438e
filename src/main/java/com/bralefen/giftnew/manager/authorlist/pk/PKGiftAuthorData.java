/*
 * Holds the PK info entries, the anchor and the selected index that the backpack panel uses to
 * show PK authors; all three fields are public and are set only by the constructor.
 */
package com.bralefen.giftnew.manager.authorlist.pk;

import com.bralefen.bean.AuchorBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.List;

public class PKGiftAuthorData{
    public List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfoList;
    public AuchorBean anchor;
    public int selectPosition;
    public PKGiftAuthorData(List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfoList,AuchorBean anchor,int selectPosition){
        this.pkInfoList=pkInfoList;
        this.anchor=anchor;
        this.selectPosition=selectPosition;
    }
}
