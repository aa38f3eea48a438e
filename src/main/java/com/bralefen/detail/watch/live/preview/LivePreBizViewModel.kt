/*
 * Holds the live preview's UI state as one LivePreBizData in dataFlow, replaced with a modified
 * copy on every change. Setters toggle audio, login, guide and auto-go fields, and launchAutoGo
 * waits a configured delay before turning autoGo on, while cancelAutoGo stops that wait and clears
 * the flag. The init collector hides the guide 3 seconds after it turns on. onFirstCancel shows
 * the guide only when a preference flag is still unset, then sets it.
 */
package com.bralefen.detail.watch.live.preview

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.detail.watch.simple.SelectFeedAudioSwitchHolder
import com.bralefen.main.home.banner.HomeBannerHolder
import com.bralefen.main.home.banner.HomeBottomBanner
import com.bralefen.manager.PreferenceManagerLite
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

class LivePreBizViewModel(private val initData: LivePreBizData, app: Application) : AndroidViewModel(app) {

    companion object

    /**
     * Every method changes state through update with copy, so collectors always receive a whole
     * new value.
     */
    val dataFlow = MutableStateFlow(initData)

    val bannerFlow: StateFlow<HomeBottomBanner> = HomeBannerHolder.bottomBannerFlow

    val guideHeight: MutableState<Dp> = mutableStateOf(0.dp)

    /**
     * Kept apart from dataFlow's autoGo field, and read back through isAutoGoCancelled.
     */
    private val autoGoCancelledFlow = MutableStateFlow(false)

    private val autoGoCancelledState: StateFlow<Boolean> = autoGoCancelledFlow

    /**
     * Holds the coroutine from the latest launchAutoGo call, which cancelAutoGo checks and
     * cancels.
     */
    private var job: Job? = null

    init {
        viewModelScope.launch {
            // Each time the guide is shown, hide it again after 3 seconds
            dataFlow.map {
                it.showGuid
            }.distinctUntilChanged().collectLatest { showGuide ->
                if (showGuide) {
                    // collectLatest cancels this wait if showGuid changes first, so switching it
                    // off and on again restarts the full 3 seconds.
                    delay(3000L)
                    dataFlow.update {
                        it.copy(showGuid = false)
                    }
                }
            }
        }
    }

    fun setAudioOn(audioOn: Boolean) {
        dataFlow.update {
            it.copy(isAudioOn = audioOn)
        }
    }

    fun cancelAutoGo(): Boolean {
        // Read before cancel, because the job is no longer active afterwards; the result is true
        // if a pending timer or an already-set autoGo was stopped.
        val isActive = job?.isActive == true
        job?.cancel()
        val autoGo = dataFlow.value.autoGo
        if (autoGo) {
            dataFlow.update {
                it.copy(autoGo = false)
            }
        }
        return isActive || autoGo
    }

    fun setAutoGoCancelled(cancelledAutoGo: Boolean) {
        autoGoCancelledFlow.update {
            cancelledAutoGo
        }
    }

    fun isAutoGoCancelled() : Boolean {
        return autoGoCancelledState.value
    }

    fun launchAutoGo() {
        job =  viewModelScope.launch {
            val styleDuration = SelectFeedAudioSwitchHolder.getStyleDuration()
            val enterDuration = SelectFeedAudioSwitchHolder.getEnterDuration()
            val str = "autoStyle:" + styleDuration +
                    ",autoEnter:" + enterDuration
            // Durations are in seconds: styleDuration 5 waits 5000 ms, and enterDuration 3 gives
            // autoGoDuration 3000.
            delay(styleDuration * 1000L)
            dataFlow.update {
                it.copy(autoGo = true, autoGoDuration = enterDuration * 1000)
            }
        }
    }

    fun onFirstCancel() {
        val key = "key_first_cancel"
        // Reads false while the key has never been written, so the first call shows the guide and
        // then stores true.
        val firstCancel = PreferenceManagerLite.getBooleanPref(key, false)
        dataFlow.update {
            it.copy(
                autoGo = false,
                showGuid = !firstCancel
            )
        }
        if (!firstCancel) {
            PreferenceManagerLite.putBooleanPref(key, true)
            hideGuideLater()
        }
    }

    private fun hideGuideLater() {
        viewModelScope.launch {
            delay(3000L)
            dataFlow.update {
                it.copy(showGuid = false)
            }
        }
    }

    fun setShowGuide(show: Boolean) {
        dataFlow.update {
            it.copy(showGuid = show)
        }
    }

    fun updateShowAutoGo(living: Long) {
        dataFlow.update {
            // Once any nonzero living value arrives, showAutoGo stays true; for example 5 followed
            // by 0 leaves it true.
            it.copy(showAutoGo = it.showAutoGo || living != 0L)
        }
    }

    fun setLogin(login: Boolean) {
        dataFlow.update {
            it.copy(login = login)
        }
    }
}
