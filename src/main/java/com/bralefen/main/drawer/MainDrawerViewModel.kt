/*
 * Keeps the drawer's data in five independent MutableStateFlows and merges them into one
 * DrawerViewState stream. load sets the user info at once, then starts two coroutines. One reads
 * local watch history and fetches its details on the IO dispatcher; the other loads extend data
 * and splits it into banners, activities and functions. Each source updates only its own flow, so
 * the results may arrive in any order.
 */
package com.bralefen.main.drawer

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.bean.drawer.MainExtendData
import com.bralefen.composeui.main.drawer.CommonFunctionBean
import com.bralefen.composeui.main.drawer.DrawerActivityItemBean
import com.bralefen.composeui.main.drawer.DrawerRecentBean
import com.bralefen.composeui.main.drawer.DrawerSection
import com.bralefen.composeui.main.drawer.DrawerUserInfoBean
import com.bralefen.composeui.widget.Banner
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MainDrawerViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        /**
         * Shared placeholder, used as both the user flow's start value and part of uiState's
         * initial value.
         */
        private val emptyUserInfo = DrawerUserInfoBean("", "", "")
    }

    private val userInfoFlow = MutableStateFlow(emptyUserInfo)
    private val bannersFlow = MutableStateFlow<List<Banner>>(emptyList())
    private val activitiesFlow = MutableStateFlow(
        DrawerSection<DrawerActivityItemBean>("", emptyList()),
    )
    private val recentWatchFlow = MutableStateFlow<List<DrawerRecentBean>>(emptyList())
    private val functionsFlow = MutableStateFlow(
        DrawerSection<CommonFunctionBean>("", emptyList()),
    )

    /**
     * Started eagerly, so it collects from creation. combine emits once every flow has a value,
     * which StateFlows have immediately. The initial value mirrors the empty flow defaults.
     */
    val uiState = combine(
        userInfoFlow,
        bannersFlow,
        activitiesFlow,
        recentWatchFlow,
        functionsFlow,
    ) { userInfo, banners, activities, recentWatch, functions ->
        "banners:$banners".log()

        DrawerViewState(
            userInfo = userInfo,
            banners = banners,
            activities = activities,
            recentWatch = recentWatch,
            functions = functions,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = DrawerViewState(
            userInfo = emptyUserInfo,
            banners = emptyList(),
            activities = DrawerSection("", emptyList()),
            recentWatch = emptyList(),
            functions = DrawerSection("", emptyList()),
        ),
    )


    private suspend fun loadRecent() {
        // Reads local history with argument 0, then fetches network entries by anchor user id.
        // toRecentBean drops entries without a uid.
        val list = WatchHistoryManager.getInstance().findAllWatchHistory(0)
        val netList = fetchWatchHistory(list.map { it.anchoruserid })
        val recent = netList.mapNotNull { it.toRecentBean() }
        recentWatchFlow.update {
            recent
        }
    }

    private fun applyExtend(mainExtend: MainExtendData) {
        bannersFlow.update {
            // A null banner map gives an empty list, and null values inside it are skipped.
            mainExtend.banner?.values?.mapNotNull { it?.toBanner() } ?: emptyList()
        }

        activitiesFlow.update {
            mainExtend.icon?.toActivityItemSection() ?: DrawerSection("", emptyList())
        }

        functionsFlow.update {
            mainExtend.common?.toCommonFunctionSection() ?: DrawerSection("", emptyList())
        }
    }

    fun load(){
        "load:$this".log()
        userInfoFlow.update {
            DrawerUserInfoBean(
                UserUtilsLite.getUserAvatar(),
                UserUtilsLite.getUserVerifiedName(),
                ""
            )
        }
        // History loading runs on IO, while the extend load uses viewModelScope's default
        // dispatcher. If the extend load returns null, nothing is applied.
        viewModelScope.launch(Dispatchers.IO) {
            loadRecent()
        }
        viewModelScope.launch {
            loadMainExtend()?.let {
                applyExtend(it)
            }
        }
    }
}
