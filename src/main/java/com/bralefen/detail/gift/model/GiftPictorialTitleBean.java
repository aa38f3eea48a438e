package com.bralefen.detail.gift.model;

import com.lidroid.xutils.BaseBean;

/**
 * The pictorial (collection book) title of a gift: the gift it belongs to, its title and its
 * collection.
 * The title cache keeps these by gift id and uses the bean's time to tell when it was fetched.
 */
public class GiftPictorialTitleBean extends BaseBean {
    public String giftid;
    public GiftTitleBean title;
    public GiftPictorialBean collection;
}
