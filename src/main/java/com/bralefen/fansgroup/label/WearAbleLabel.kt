/*
 * Immutable label entry; the worn flag changes only by copying the item.
 */
package com.bralefen.fansgroup.label

import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2

data class WearAbleLabel(val isWear: Boolean,
                         val anchorId: String,
                         val clubId: String,
                         val labelData: FansGroupLevelLabelV2.LabelData)
