/*
 * Supplies the room id, the owner id (either may be null) and the isProom flag.
 */
package com.bralefen.detail.equipment

interface LiveMyEquipmentContainer {

    fun getRoomId(): String?

    fun getOwnerId(): String?

    fun isProom(): Boolean
}
