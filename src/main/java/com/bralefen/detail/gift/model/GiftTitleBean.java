package com.bralefen.detail.gift.model;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

/**
 * A gift's title: its name, the page its link opens, and the users who hold it as receiver and
 * sender. The title cache keeps these by gift id and uses the bean's time to tell when it was
 * fetched.
 */
public class GiftTitleBean extends BaseBean {
    public String giftid;
    public String title_name;
    public String title_link;
    public AuchorBean title_receiver;
    public AuchorBean title_sender;
}
