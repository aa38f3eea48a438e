/*
 * Exposes the shared MySuperFansLabelManager's current-label flow to the UI and forwards label
 * fetch requests to it, adding no logic of its own.
 */
package com.bralefen.fansgroup.label

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import kotlinx.coroutines.flow.Flow

class FansGroupSuperLabelViewModel(uid: String, app: Application) : AndroidViewModel(app) {

    private val manager = MySuperFansLabelManager
    val currentLabelFlow: Flow<FansGroupLevelLabelV2.LabelData?> = manager.currentLabelFlow

    fun fetchLabels() {
        manager.fetchLabels()
    }
}
