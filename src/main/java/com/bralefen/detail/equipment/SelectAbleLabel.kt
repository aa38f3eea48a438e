/*
 * Pairs a wearable label with a selection flag. labelData is declared in the body, so equals and
 * copy ignore it.
 */
package com.bralefen.detail.equipment

import com.bralefen.fansgroup.label.WearAbleLabel
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2

data class SelectAbleLabel(
    val isSelect: Boolean,
    val wearAbleLabel: WearAbleLabel
) {
    val labelData: FansGroupLevelLabelV2.LabelData = wearAbleLabel.labelData
}
