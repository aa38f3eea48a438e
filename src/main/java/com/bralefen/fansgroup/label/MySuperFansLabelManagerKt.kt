/*
 * Converts the logo wear list response into WearAbleLabel items for MySuperFansLabelManager,
 * keeping only entries that have a club name.
 */
package com.bralefen.fansgroup.label

import com.bralefen.fansgroup.LogoWearListEntity
import com.bralefen.fansgroup.LogoWearListItemEntity
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2

fun LogoWearListEntity.toWearLabels(): List<WearAbleLabel> {
    // A null list yields an empty list; null entries and entries without label data are dropped,
    // while missing ids become empty strings.
    return logoWearList?.filterNotNull()?.mapNotNull { logoWearListItemEntity ->
        logoWearListItemEntity.toLabelData()?.let {
            WearAbleLabel(logoWearListItemEntity.isWear(), logoWearListItemEntity.authorId ?: "", logoWearListItemEntity.clubId ?: "", it)
        }
    } ?: emptyList()
}

private fun LogoWearListItemEntity.toLabelData(): FansGroupLevelLabelV2.LabelData? {
    return clubName?.let {
        FansGroupLevelLabelV2.LabelData(
            memberLevel, it, hideName = false,
            showHjIcon = true,
            logoStatus = logoStatus
        )
    }
}
