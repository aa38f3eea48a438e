/*
 * Keeps two photo lists, all photos and the selected ones, as state flows that screens push into
 * and observe. The update methods replace a list wholesale. The collect methods forward the
 * current list and every later one to a callback. Collectors live in viewModelScope until the
 * ViewModel is cleared, so each collect call adds another subscriber.
 */
package com.bralefen.picturecreate.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.picturecreate.manager.PhotoItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PhotoPickViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "PhotoPickViewModel"

    /**
     * Both flows start empty, so a new collector first gets an empty list.
     */
    private val selectPhotos = MutableStateFlow<List<PhotoItem>>(listOf())
    private val allPhotos = MutableStateFlow<List<PhotoItem>>(listOf())

    /**
     * 收集全部图片的状态
     */
    fun collectAllPhotoState(getDate: (list: List<PhotoItem>) -> Unit) {
        viewModelScope.launch {
            allPhotos.collect {
                getDate(it)
            }
        }
    }

    /**
     * 收集选定的的图片的状态
     */
    fun collectSelectPhotoState(getDate: (list: List<PhotoItem>) -> Unit) {
        viewModelScope.launch {
            selectPhotos.collect {
                getDate(it)
            }
        }
    }

    /**
     * 全部图片状态改变
     */
    fun updateAllPhotoState(list: List<PhotoItem>) {
        viewModelScope.launch {
            // Setting a list equal to the current one emits nothing, because StateFlow skips equal
            // values.
            allPhotos.update {
                list
            }
        }
    }

    /**
     * 选定的图片状态改变
     */
    fun updateSelectPhotoState(list: List<PhotoItem>) {
        viewModelScope.launch {
            selectPhotos.update {
                list
            }
        }
    }

}
