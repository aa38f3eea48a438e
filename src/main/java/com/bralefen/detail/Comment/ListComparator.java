package com.bralefen.detail.Comment;

import com.bralefen.bean.AuchorBean;

import java.util.Comparator;

/**
 * Order of a live room's audience list: ranked users first, by ascending rank (1 is the top
 * contributor); users without a rank (0 or less) after them. Equal users keep their order, since
 * the list sorts are stable.
 */
public class ListComparator implements Comparator<AuchorBean> {

    @Override
    public int compare(AuchorBean bean, AuchorBean anotherBean) {
        if (bean == null || anotherBean == null) {
            return 0;
        }
        boolean ranked = bean.rank > 0;
        boolean anotherRanked = anotherBean.rank > 0;
        if (ranked != anotherRanked) {
            return ranked ? -1 : 1;
        }
        return ranked ? Long.compare(bean.rank, anotherBean.rank) : 0;
    }
}
