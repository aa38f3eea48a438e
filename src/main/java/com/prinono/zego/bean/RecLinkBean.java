package com.prinono.zego.bean;

import com.bralefen.bean.link.SlaveLink;

import java.util.List;

/**
 * One page of the anchors that the PK dialog offers (candidates or past opponents): the links,
 * whether more pages follow and the offset of the next one.
 */
public class RecLinkBean {
    public List<SlaveLink> list;
    public boolean more;
    public int offset;

    public List<SlaveLink> getList() {
        return list;
    }

    public boolean isMore() {
        return more;
    }

    public int getOffset() {
        return offset;
    }
}
