package com.bralefen.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.home.manager.FloatingDataEntity
import com.bralefen.home.manager.FloatingDataManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

/** The state of the home top bar: its tabs and the floating entry. */
class HomeTopViewModel : ViewModel() {

    private val categoryState = MutableStateFlow<List<HomeTopCategory>>(emptyList())
    private val userState = MutableStateFlow("")

    val categories: StateFlow<List<HomeTopCategory>> = categoryState.asStateFlow()

    /** Every new tab list, starting with the current one. */
    val categoryUpdates: Flow<List<HomeTopCategory>> = categoryState

    /** The available floating entry, or null. */
    val floatingData: StateFlow<FloatingDataEntity?> =
        FloatingDataManager.getInstance().getFlow().stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The user the bar is shown for. */
    val userId: StateFlow<String> = userState.asStateFlow()

    fun setCategories(topList: List<HomeTopCategory>) {
        categoryState.value = topList
    }

    fun updateUser(uid: String?) {
        userState.value = uid ?: ""
    }
}
