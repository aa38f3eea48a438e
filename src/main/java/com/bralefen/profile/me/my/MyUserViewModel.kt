/*
 * Loads the profile page's menu list and ad banner from MyMenuService and publishes them, plus a
 * task count, through flows that callers observe. getMyMenu suspends until the service callback
 * arrives, caches the menus, emits both values, then resumes with the result, or with null on
 * failure.
 */
package com.bralefen.profile.me.my

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.bean.AdBannerBean
import com.bralefen.bean.CommonMenuBean
import com.bralefen.kotlin.NoParam2
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class MyUserViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Stays empty until a successful getMyMenu, so calling updateMyMenus before that emits an
     * empty list.
     */
    private var menus = mutableListOf<CommonMenuBean>()

    /**
     * Has no replay, so a collector that subscribes after an emission does not receive it.
     */
    private val menuFlow = MutableSharedFlow<List<CommonMenuBean>>()
    private val adBannerFlow = MutableStateFlow<AdBannerBean?>(null)
    private val taskCountFlow = MutableStateFlow<Int>(0)

    /**
     * Resumes only while the continuation is active, so a cancelled caller is not resumed; the
     * error itself is discarded.
     */
    suspend fun getMyMenu() = suspendCancellableCoroutine<Any?> { cont ->
        MyMenuService.request(NoParam2) { result ->
            result.fold({ e ->
                cont.takeIf { it.isActive }?.resume(null)
            }) {
                // 目前先只取这两个
                viewModelScope.launch {
                    menus = it.menu as MutableList<CommonMenuBean>
                    menuFlow.emit(it.menu as MutableList<CommonMenuBean>)
                    adBannerFlow.emit(it.ad)
                    // Resumes after both emissions, so a caller of getMyMenu finds the banner
                    // state already updated.
                    cont.takeIf { c -> c.isActive }?.resume(it)
                }
            }
        }
    }

    fun updateMyMenus() {
        viewModelScope.launch {
            menuFlow.emit(menus)
        }
    }

    fun updateTaskCount(count: Int) {
        viewModelScope.launch {
            taskCountFlow.emit(count)
        }
    }

    /**
     * Returns the mutable flow, so callers can also emit into it.
     */
    fun getMenuFlow(): MutableSharedFlow<List<CommonMenuBean>> = menuFlow

    fun getAdBannerFlow(): MutableStateFlow<AdBannerBean?> = adBannerFlow

    fun getTaskCountFlow(): MutableStateFlow<Int> = taskCountFlow

    companion object
}
