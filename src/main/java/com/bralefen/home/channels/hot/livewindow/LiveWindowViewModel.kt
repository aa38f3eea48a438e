/*
 * Drives a small live window: windows arriving from the outer view model are held back until their
 * LiveFeed is fetched, and only then published in windowLiveData. Publishing or clearing a window
 * resets mute and list visibility to true and nulls currentWindow, so currentWindow marks a window
 * whose feed request is still pending. loadFeedList builds the recommendation list for the
 * published window and reports it through outViewModel.onLiveWindowChanged.
 */
package com.bralefen.home.channels.hot.livewindow

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.GetFeedInfoService
import com.bralefen.home.channels.hot.GetLiveWindowFeedListUseCase
import com.bralefen.home.channels.hot.LiveWindow
import com.bralefen.home.channels.hot.LiveWindowFeedParam

class LiveWindowViewModel(private val outViewModel: OutLiveWindowViewModel, app: Application) :
        AndroidViewModel(app) {
    /**
     * Holds only windows whose feed has loaded, or null; values from the outer source are never
     * copied in directly.
     */
    private val windowLiveData: MediatorLiveData<LiveWindow> = MediatorLiveData()

    /**
     * 推荐列表流相关参数包裹
     */
    private val feedWrapperLiveData: MutableLiveData<LiveWindowFeedWrapper> = MutableLiveData()

    private val feedListUseCase = GetLiveWindowFeedListUseCase()

    private val muteLiveData = MediatorLiveData<Boolean>()

    /**
     * 控制推荐列表显示
     */
    private val visibleLiveData = MediatorLiveData<Boolean>()

    /**
     * 新赋值的live window，需要重新请求feed
     */
    private var currentWindow: LiveWindow? = null

    /**
     * Runs on every change of windowLiveData, including null, so any publish or clear cancels a
     * pending feed load by clearing currentWindow.
     */
    private val windowObserver = Observer<LiveWindow?> {
        currentWindow = null
    }

    init {
        outViewModel.getLiveWindowLiveData()?.let {
            // A null from the source clears the window. An equal window is ignored. A different
            // one starts a feed load while the published value stays unchanged.
            windowLiveData.addSource(it) { lwindow ->
                if (lwindow == null) {
                    windowLiveData.value = null
                } else if (lwindow != windowLiveData.value) {
                    currentWindow = lwindow
                    loadFeedInfo(lwindow.liveId)
                }
            }
        }
        // Each emission of windowLiveData, including null, forces mute back to true; this source
        // only runs while muteLiveData has an active observer.
        muteLiveData.addSource(windowLiveData) {
            muteLiveData.value = true
        }
        visibleLiveData.addSource(windowLiveData){
            visibleLiveData.value = true
        }
        // observeForever keeps windowLiveData active, so values from outViewModel keep being
        // delivered even without UI observers, until onCleared.
        windowLiveData.observeForever(windowObserver)
    }

    fun getWindowLiveData():LiveData<LiveWindow>{
        return windowLiveData
    }

    fun getMuteLiveData():MediatorLiveData<Boolean>{
        return muteLiveData
    }

    /**
     * 关闭windoe
     */
    fun releaseWindow() {
        // Only reports the published window; nothing is cleared here.
        getCurrentWindow()?.let {
            outViewModel.onLiveWindowChanged(it)
        }
    }

    /**
     * 清空当前窗口
     */
    fun clearWindow(){
        windowLiveData.value = null
    }

    private fun loadFeedInfo(liveId: String) {
        // Snapshot compared by identity when the response arrives. If another window arrived, or a
        // window was published or cleared in the meantime, the response is dropped.
        val originWindow = currentWindow
        GetFeedInfoService.instance.request(GetFeedInfoService.Param(liveId, "1")) {
            // Failures are ignored, and a result that is not a LiveFeed publishes nothing.
            it.fold({}, {
                if (originWindow !== currentWindow) {
                    return@fold
                }
                (it as? LiveFeed)?.let { feed ->
                    currentWindow?.let {
                        it.feed = feed
                        windowLiveData.value = it
                    }
                }
            })
        }
    }

    fun loadFeedList() {
        val window = getCurrentWindow()
        if (window != null) {
            // Without a listName no request is made. On failure the message is logged, and
            // nothing is published.
            window.listName?.let { listName ->
                feedListUseCase.execute(LiveWindowFeedParam(listName)) {
                    it.fold({ failure ->
                        Log.w("LiveWindowViewModel", StringBuilder().apply {
                            append("getLiveWindowFeedList failed,failure:")
                            append(failure)
                        }.toString())
                    }, { list ->
                        getCurrentWindow()?.let { window ->
                            window.feed?.let {
                                val feeds: MutableList<LiveFeed> = mutableListOf()
                                list.feeds.forEach { feed ->
                                    if (feed.relateid != it.relateid) {
                                        //去除window对应主播
                                        feeds.add(feed)
                                    }
                                }
                                // The window's own feed goes first. Example: a window feed with
                                // relateid A and a list [A, B, C] gives [window feed, B, C].
                                val finalFeeds = listOf(it) + feeds
                                // Stores the returned offset, or empty when null, as the parameter
                                // for the next page.
                                val data = LiveWindowFeedWrapper(it, finalFeeds, LiveWindowFeedParam(listName, list.offset
                                        ?: ""), list.isMore, window)
                                feedWrapperLiveData.value = data
                                outViewModel.onLiveWindowChanged(window)
                            }
                        }

                    })
                }
            }
        }

    }

    fun toggleMute() {
        // A missing value counts as false, so the first toggle gives true.
        muteLiveData.value = (!(muteLiveData.value ?: false))
    }

    /**
     * 隐藏推荐列表
     */
    fun clearVisible(){
        visibleLiveData.value = false
    }

    fun getVisibleLiveData():MediatorLiveData<Boolean>{
        return visibleLiveData
    }

    fun getFeedWrapperLiveData():LiveData<LiveWindowFeedWrapper>{
        return feedWrapperLiveData
    }

    fun setMute(isMute: Boolean) {
        muteLiveData.value = isMute
    }

    fun getCurrentWindow(): LiveWindow? {
        return windowLiveData.getValue()
    }

    override fun onCleared() {
        super.onCleared()
        // Undoes the observeForever from init; without it the observer would outlive this view
        // model.
        windowLiveData.removeObserver(windowObserver)
    }
}
