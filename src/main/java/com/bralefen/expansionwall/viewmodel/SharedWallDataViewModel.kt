/*
 * Shares a tag list between observers of the same ViewModel instance.
 */
package com.bralefen.expansionwall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * @Description:使用SharedViewModel传值
 */
class SharedWallDataViewModel : ViewModel() {
    val tags = MutableStateFlow<List<String>>(emptyList())
    fun updateTags(tags: List<String>) {
        viewModelScope.launch {
            // StateFlow drops values equal to the current one, so re-emitting an equal list does
            // not notify collectors again.
            this@SharedWallDataViewModel.tags.emit(tags)
        }
    }
}
