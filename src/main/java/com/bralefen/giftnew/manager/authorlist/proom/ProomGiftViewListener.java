package com.bralefen.giftnew.manager.authorlist.proom;

/**
 * What the party room's gift panel asks its host: whether the panel may be used and is showing
 * (GiftPanelFragment answers from its GiftPanelListener), and, before a boss-club gift may be sent,
 * whether the room has an active boss club. The panel's listener knows of no boss club, so a
 * listener that does not say otherwise has none.
 */
public interface ProomGiftViewListener {
    boolean isGiftPanelEnabled();

    boolean isPanelShowing();

    default boolean hasBossClub() {
        return false;
    }

    default boolean isBossClubActive() {
        return false;
    }
}
