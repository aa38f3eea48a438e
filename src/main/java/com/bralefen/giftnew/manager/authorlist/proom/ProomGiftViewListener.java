package com.bralefen.giftnew.manager.authorlist.proom;

/** What the gift bar asks its party room about before a boss-club gift may be sent. */
public interface ProomGiftViewListener {
    boolean hasBossClub();

    boolean isBossClubActive();
}
