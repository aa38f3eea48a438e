package com.bralefen.search.bean;

import com.bralefen.bean.AuchorBean;

/**
 * One row of the search result list (search/SearchResultAdapterKT): its kind {@code p} (the
 * list's view type), the text {@code o} it carries, and the user {@code q} that a tap on the row
 * opens.
 */
public class SearchResultBean {
    public int p;
    public String o;
    public AuchorBean q;
}
