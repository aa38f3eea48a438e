package com.bralefen.bar.bean;

import com.lidroid.xutils.BaseBean;

/**
 * Answer of Bar/BAR_LIST: the bar to enter and its poster image.
 */
public class BarList extends BaseBean {
    public String barid;
    public String poster;
}
