/*
 * Chooses the gift panel layout from GiftPanelWithData's live room state. A null liveState makes
 * every check fall through, giving NORMAL, or PROOM when isProom is true.
 */
package com.bralefen.giftnew

fun GiftPanelWithData.panelType2(): GiftPanelType {
    val pkObj = this.liveState?.pkObj
    val linkRoomGiftOpen = this.liveState?.linkRoomGiftOpen
    val isMultiPk = this.liveState?.isMultiPk
    "panelType() check: linkRoomGiftOpen=${linkRoomGiftOpen}, pkObjStrIsNull=${pkObj == null}, isProom=${isProom}, isMultiPk=${isMultiPk}"
    return when {
        // Checked first, so an open link room never yields TWO_PK even when a PK object exists;
        // such a room can still become MULTI_PK below.
        linkRoomGiftOpen != true && pkObj != null -> GiftPanelType.TWO_PK
        this.liveState?.proomData?.proomUsers.isNullOrEmpty() && !isProom -> when {
            this.liveState?.linkRoomGiftOpen == true || this.liveState?.isMultiPk == true -> GiftPanelType.MULTI_PK
            else -> GiftPanelType.NORMAL
        }

        else -> GiftPanelType.PROOM
    }

}
