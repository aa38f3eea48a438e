/*
 * Keeps the selected fans type as a StateFlow starting at COMMON, which selectType writes and the
 * fragment collects.
 */
package com.bralefen.fansgroup.privilege.all

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bralefen.fansgroup.FansType
import kotlinx.coroutines.flow.MutableStateFlow

class FansGroupAllPrivilegeViewModel(app: Application) : AndroidViewModel(app) {

    val typeFlow = MutableStateFlow<FansType>(FansType.COMMON)

    fun selectType(type: FansType) {
        typeFlow.value = type
    }

}
