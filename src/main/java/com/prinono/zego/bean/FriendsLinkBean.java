package com.prinono.zego.bean;

import com.bralefen.bean.link.SlaveLink;

import java.util.List;

/**
 * One page of the friends that the gift PK invite dialog offers: the links, whether more pages
 * follow and the offset of the next one.
 */
public class FriendsLinkBean {
    public List<SlaveLink> friends;
    public boolean more;
    public int offset;

    public List<SlaveLink> getFriends() {
        return friends;
    }

    public int getOffset() {
        return offset;
    }
}
