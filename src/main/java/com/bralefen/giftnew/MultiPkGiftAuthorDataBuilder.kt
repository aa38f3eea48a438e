/*
 * Turns multi-PK gift recipients into the author data the gift panel shows. Both public builders
 * go through buildSnapshot. It drops the viewer's own entry, collects the remaining users and
 * display items, and appends their PK members after the given ones. With no recipient besides the
 * viewer, both return null rather than empty data.
 */
package com.bralefen.giftnew

import com.bralefen.bean.AuchorBean
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager

object MultiPkGiftAuthorDataBuilder {
    /**
     * members and displayItems stay index-aligned; authorArray also starts with the external
     * members.
     */
    private data class Snapshot(
        val members: ArrayList<AuchorBean>,
        val displayItems: ArrayList<MultiPkRecipientDisplayItem>,
        val authorArray: ArrayList<MultipkGiftAuthorViewManager.PKMember>,
        val selectUser: AuchorBean?
    )

    /**
     * Also resolves the preselected recipient from selectUid and passes the link room id and -1 to
     * MultipkGiftAuthorData.
     */
    fun createPanelSnapshot(
        linkRoomId: String,
        giftTargets: List<MultiPkRecipientDisplayItem>,
        extAuthorArray: List<MultipkGiftAuthorViewManager.PKMember>,
        selectUid: String?,
        myUid: String
    ): MultiPkGiftPanelSnapshot? {
        val snapshot = buildSnapshot(
            giftTargets,
            extAuthorArray,
            selectUid,
            myUid
        ) ?: return null
        return MultiPkGiftPanelSnapshot(
            selectUser = snapshot.selectUser,
            authorData = MultipkGiftAuthorData(
                linkRoomId,
                snapshot.members,
                snapshot.displayItems,
                snapshot.authorArray,
                -1
            )
        )
    }

    /**
     * Same build with no selection or room id, using the three-list constructor.
     */
    fun createAuthorData(
        giftTargets: List<MultiPkRecipientDisplayItem>,
        extAuthorArray: List<MultipkGiftAuthorViewManager.PKMember>,
        myUid: String
    ): MultipkGiftAuthorData? {
        val snapshot = buildSnapshot(
            giftTargets,
            extAuthorArray,
            null,
            myUid
        ) ?: return null
        return MultipkGiftAuthorData(
            snapshot.members,
            snapshot.displayItems,
            snapshot.authorArray
        )
    }

    private fun buildSnapshot(
        giftTargets: List<MultiPkRecipientDisplayItem>,
        extAuthorArray: List<MultipkGiftAuthorViewManager.PKMember>,
        selectUid: String?,
        myUid: String
    ): Snapshot? {
        if (giftTargets.isEmpty()) {
            return null
        }

        val members = arrayListOf<AuchorBean>()
        val displayItems = arrayListOf<MultiPkRecipientDisplayItem>()
        val authorArray = arrayListOf<MultipkGiftAuthorViewManager.PKMember>()
        // External members come first; a recipient's member is appended only when no equal entry
        // already exists.
        authorArray.addAll(extAuthorArray)

        val isEmpty = selectUid.isNullOrEmpty()
        var selectUser: AuchorBean? = null
        for (displayItem in giftTargets) {
            // The viewer's own entry is left out of all three lists.
            if (displayItem.uid == myUid) {
                continue
            }
            members.add(displayItem.user)
            displayItems.add(displayItem)
            val pkMember = MultipkGiftAuthorViewManager.PKMember(displayItem.uid, displayItem.liveId)
            if (!authorArray.contains(pkMember)) {
                authorArray.add(pkMember)
            }
            // A null or empty selectUid never matches; if several items share that uid, the last
            // one wins.
            if (!isEmpty && selectUid == displayItem.uid) {
                selectUser = displayItem.user
            }
        }
        // For example, targets holding only myUid leave members empty, so null is returned just as
        // for an empty input.
        if (members.isEmpty()) {
            return null
        }
        return Snapshot(members, displayItems, authorArray, selectUser)
    }
}
