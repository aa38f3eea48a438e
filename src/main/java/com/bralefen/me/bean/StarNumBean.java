package com.bralefen.me.bean;

import com.lidroid.xutils.BaseBean;

/** The user's star count that the me page's loader can report. */
public class StarNumBean extends BaseBean {
    public int starNum;
}
