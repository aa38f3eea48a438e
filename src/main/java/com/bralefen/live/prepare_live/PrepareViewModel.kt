/*
 * Exposes the share options from ShareDataRepository's flow as LiveData and toggles at most one
 * selection, writing the chosen key into PrepareManager.
 */
package com.bralefen.live.prepare_live

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.live.manager.PrepareManager
import com.bralefen.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PrepareViewModel : ViewModel() {
    val shareList = MutableLiveData<List<ShareBean>>()

    init {
        // Collects on Main for the ViewModel's lifetime, so each emission replaces the whole list.
        viewModelScope.launch(Dispatchers.Main) {
            ShareDataRepository.createShareBeanFlow().collect {
                shareList.value = it
            }
        }
    }

    fun selectShare(index: Int) {
        val list = shareList.value ?: ArrayList()
        list.forEachIndexed { i, shareBean ->
            val sb = shareBean.isSelected
            // This toggles the tapped item and clears all others. Example: if item 2 is selected,
            // selectShare(2) leaves nothing selected and stores the key "".
            shareBean.isSelected = index == i && !sb
            if (index == i) {
                PrepareManager.setShareKey(if (shareBean.isSelected) shareBean.key else "")
            }
        }
        // The items were changed in place, so the same list is assigned again to notify observers.
        shareList.value = list
    }

    companion object {
        private val logger = Logger(this::class.java.simpleName)
    }
}
