package com.bralefen.giftnew.data;

import com.bralefen.bean.AuchorBean;

/** An author picked in the multi-PK receiver list; selectAll tells whether the whole list was picked. */
public class MultipkSelectAuthor {
    public boolean selectAll;
    public AuchorBean author;

    public MultipkSelectAuthor(boolean selectAll, AuchorBean author) {
        this.selectAll = selectAll;
        this.author = author;
    }
}
