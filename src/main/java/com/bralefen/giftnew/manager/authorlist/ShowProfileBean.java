package com.bralefen.giftnew.manager.authorlist;

import com.bralefen.bean.AuchorBean;

/**
 * A request from the gift panel's author list to show someone's profile: the anchor and the kind
 * of list the tap came from (the live room ignores type 1).
 */
public class ShowProfileBean {
    public AuchorBean auchorBean;
    public int type;
    /** Whether the card may offer adding a tag to the person. */
    public boolean showAddTagBtn;
}
