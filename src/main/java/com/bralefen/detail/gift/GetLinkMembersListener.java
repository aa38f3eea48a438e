package com.bralefen.detail.gift;

import androidx.annotation.NonNull;

import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asked, when a gift goes to the anchors of a linked room, for the PK members to send it to: it
 * may add the members of the link to the given list and returns the list.
 */
public interface GetLinkMembersListener {
    @NonNull
    List<MultipkGiftAuthorViewManager.PKMember> getLinkMembers(@NonNull ArrayList<MultipkGiftAuthorViewManager.PKMember> authorArray);
}
