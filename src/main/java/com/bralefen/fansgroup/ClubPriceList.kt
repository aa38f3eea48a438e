package com.bralefen.fansgroup

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class ClubPriceList(val list: List<ClubPriceItemEntity>?) : Parcelable {
    // First entry of the given type that has both a price and a duration
    fun validatePrice(type: Int): ClubPriceItemEntity? {
        // A null list or no complete match gives null; earlier matches win over later duplicates.
        list?.run {
            for (entity in this) {
                if (entity.type == type && null != entity.bean && null != entity.day) {
                    return entity
                }
            }
        }
        return null
    }
}
