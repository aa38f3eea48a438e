package com.bralefen.search.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/** The answer of the suggest request: the suggested words. */
public class SearchKeyInfo extends BaseBean {
    public List<SearchKeyItemInfo> result;
}
