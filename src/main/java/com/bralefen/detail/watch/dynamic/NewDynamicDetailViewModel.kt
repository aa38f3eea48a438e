/*
 * Backs a dynamic detail screen. At creation it runs two loads in parallel in viewModelScope: one
 * for the dynamic detail, whose fields fill the nullable state flows, and one for the feed info,
 * which goes into feed. Each flow holds null until its response arrives, so collectors must read
 * null as "not loaded yet". Container lifecycle calls go to the container state manager, whose
 * state is exposed as containerState, and audio switching goes through a shared holder.
 */
package com.bralefen.detail.watch.dynamic

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.detail.watch.live.LiveWatchContainerStateManagerImpl
import com.bralefen.detail.watch.live.biz.core.HjResponse
import com.bralefen.detail.watch.live.biz.core.getFeedInfo
import com.bralefen.detail.watch.simple.SelectFeedAudioSwitchHolder
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.user.UserHttpManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class NewDynamicDetailViewModel(
    private val app: Application,
    val relateId: String,
    private val containerManager: LiveWatchContainerStateManagerImpl = LiveWatchContainerStateManagerImpl()
) : AndroidViewModel(app) {

    /**
     * These flows stay null until loadNewFeedInfo sets them, and they drop back to null if the
     * detail comes back without data.
     */
    val favorited = MutableStateFlow<Boolean?>(null)
    val praises = MutableStateFlow<Int?>(null)
    val title = MutableStateFlow<String?>(null)
    val replies = MutableStateFlow<Int?>(null)
    val followed = MutableStateFlow<Boolean?>(null)
    val living = MutableStateFlow<Long?>(null)
    val musicUrl = MutableStateFlow<String?>(null)
    val location = MutableStateFlow<String?>(null)
    val selfDeclaration = MutableStateFlow<String?>(null)
    /** The shown feed's publish time, set as each feed arrives (FeedUpdateCollector). */
    val creatime = MutableStateFlow<String?>(null)

    val containerState = containerManager.getState()

    private val ready = MutableStateFlow(false)
    val feed = MutableStateFlow<BaseFocusFeed?>(null)

    val audioSwitchEnabled = SelectFeedAudioSwitchHolder.getAudioSwitchFlow()

    init {
        viewModelScope.launch {
            // The two loads are sibling coroutines, so neither waits for the other and their
            // results can land in either order. Both are cancelled with viewModelScope.
            launch {
                loadNewFeedInfo()
            }
            launch {
                // Uses the constructor's relateId, the same id the detail request sends.
                val newFeed = getFeedInfo(relateId).getData()
                feed.update { newFeed }
            }
        }
    }

    fun setAsPrimary(asPrimary: Boolean) {
        containerManager.setPrimary(asPrimary)
    }

    /**
     * Suspends until DynamicDetailRequestListener resumes the continuation from the request
     * callback. The listener is attached to the request before executeAsync starts it.
     */
    suspend fun getDynamicFeedInfo(relateId: String): HjResponse<DynamicDetail> = suspendCancellableCoroutine { continuation ->
        val listener = DynamicDetailRequestListener(continuation)
        val request = ModelRequest(HttpConstant.FEED.DYNAMIC_DETAIL, listener)
        request.addGetParameter("relateid", relateId)
        HttpClient.executeAsync(request)
    }

    /**
     * All fields come from one detail object; when getData returns null, each field is set to
     * null.
     */
    suspend fun loadNewFeedInfo() {
        val detail = getDynamicFeedInfo(relateId).getData()
        praises.update { detail?.praises }
        favorited.update { detail?.favorited }
        followed.update { detail?.followed }
        replies.update { detail?.replies }
        living.update { detail?.living }
        musicUrl.update { detail?.musicUrl }
        location.update { detail?.location }
        selfDeclaration.update { detail?.self_declaration }
    }

    fun sendRelateIdCancel(relateId: String) {
        UserHttpManager.getInstance().cancelRelateAction(relateId, "")
    }

    fun sendRelateIdAction(relateId: String) {
        UserHttpManager.getInstance().sendRelateAction(relateId, "")
    }

    fun requestRelateInfo(relateId: String) {
        // With a null listener nothing reads the answer, so this call only sends the relateid.
        val request: HttpRequest<*> = ModelRequest<Any?>(HttpConstant.FEED.RELATE_INFO, null)
        request.addGetParameter("relateid", relateId)
        HttpClient.executeAsync(request)
    }

    fun toggleAudioSwitch() {
        SelectFeedAudioSwitchHolder.toggleAudioSwitch()
    }

    /**
     * pause, resume and start map onto hide, show and peek of the container manager.
     */
    fun pauseContainer() {
        containerManager.hide()
    }

    fun resumeContainer() {
        containerManager.show()
    }

    fun startContainer() {
        containerManager.peek()
    }

    companion object
}
