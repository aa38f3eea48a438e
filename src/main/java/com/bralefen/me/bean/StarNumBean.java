package com.bralefen.me.bean;

import com.lidroid.xutils.BaseBean;

/** The user's star count answer that the me page's loader can hand on (nothing reads its fields yet). */
public class StarNumBean extends BaseBean {
}
