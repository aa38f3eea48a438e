package com.bralefen.detail.equipment

/**
 * Supplies room details. Both ids are nullable, so callers must handle null.
 */
interface LiveMyEquipmentContainer {

    val roomId: String?

    val ownerId: String?

    val isProom: Boolean
}
