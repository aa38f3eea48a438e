/*
 * Holds the main screen's UI state as flows: setters push values into private MutableStateFlows,
 * and combine/map pipelines derive banner, guide, drawer and home-style visibility. The immerse
 * flag is true only while base display is on and the tab index is 0. It feeds most derived flows
 * and is mirrored into a process-wide companion flag. Login dialog events arrive over EventBus,
 * registered in init and unregistered in onCleared.
 */
package com.bralefen.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.env.AppEnvLite
import com.bralefen.home.HomeStyle
import com.bralefen.home.isCustomSkin
import com.bralefen.home.channels.hot.LahuoBigFeedManager
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.event.LoginAndRegisterShowEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainViewModel(app: Application) : AndroidViewModel(app) {
    private val isLeftState = MutableStateFlow(true)
    fun setSelectedIndex(index: Int) {
        selectedIndexState.update { index }
    }
    private val baseShowState = MutableStateFlow(false)
    private val selectedState = MutableStateFlow(false)
    fun setSelected(isSelected: Boolean) {
        selectedState.update {
            isSelected
        }
    }
    fun setBaseShow(isShow: Boolean) {
        baseShowState.update {
            isShow
        }
    }


    val isSelected: Boolean
        get() = selectedState.value
    var isPendingShow = false
        private set
    var isLoginShown = false
        private set
    var isDialogStyleShown = false
        private set
    private val loginState = MutableStateFlow(false)
    private val tabIndexState = MutableStateFlow(-1)
    /**
     * tabIndexState starts at -1, so this stays false until setTabIndex(0) is called.
     */
    private val isFirstTabState = tabIndexState.map { index ->
        index == 0
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)
    /**
     * This is a cold flow, not a StateFlow, so each collector runs its own combine.
     */
    private val isImmerseShowState = combine(baseShowState, isFirstTabState) { isBaseShow, isCurrentFirst ->
        return@combine isBaseShow && isCurrentFirst
    }
    private val childState = MutableStateFlow(false)
    /**
     * Example: immerse false and child false give true, and either flag set to true hides the
     * banner. The seed true matches those initial inputs.
     */
    val bottomBannerSHowState: StateFlow<Boolean> = combine(isImmerseShowState, childState) { isImmerseShow, isChild ->
        !isImmerseShow && !isChild
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), true)
    private val loginPackageShowState: StateFlow<Boolean> = combine(isImmerseShowState, loginState) { isImmerseShow, isLogin ->
        !isImmerseShow && !isLogin
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), true)
    /**
     * Eagerly starts collecting at construction, so the false seed turns true once the all-false
     * inputs first combine. It becomes false if immerse, login or child is set.
     */
    val youkeGuideShowState: StateFlow<Boolean> = combine(isImmerseShowState, loginState, childState) { isImmerseShow, isLogin, isChild ->
        !isImmerseShow && !isLogin && !isChild
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * isCustomSkin() is re-read on each immerse emission, and a custom skin overrides both LIGHT
     * and DEFAULT.
     */
    val homeStyleState: StateFlow<HomeStyle> = isImmerseShowState.map { isImmerseShow -> if (isCustomSkin()) HomeStyle.CUSTOM else if (isImmerseShow) HomeStyle.LIGHT else HomeStyle.DEFAULT }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), if (isCustomSkin()) HomeStyle.CUSTOM else HomeStyle.DEFAULT)

    /**
     * This is the same mapping without the custom-skin override; the lambda's parameter carries
     * the immerse flag.
     */
    val defaultHomeStyleState = isImmerseShowState.map { isCurrentFirst ->
        if (isCurrentFirst) HomeStyle.LIGHT else HomeStyle.DEFAULT
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(), HomeStyle.DEFAULT)

    private var autoLoginTabs: List<String>? = null

    init {
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this)
        }
        // Mirror the immerse state into the shared companion flag
        viewModelScope.launch {
            // The collector lives in viewModelScope, so mirroring stops when the ViewModel is
            // cleared, and onCleared then resets the flag to false.
            immerseShowFlow.collect {
                sharedFlagState.update { _ ->
                    return@update it
                }
            }
        }
        // LahuoBigFeedManager gets the flag before the preference is marked done.
        if (PreferenceManagerLite.isAppFirstStart()) {
            LahuoBigFeedManager.setFirstStart(true)
            PreferenceManagerLite.setAppFirstStartDone()
        }
    }

    private val selectedIndexState = MutableStateFlow(0)
    /**
     * The initial values are index 0, left true and login false, so this stays false until
     * setLogin(true).
     */
    val enableDrawer: Flow<Boolean> = combine(selectedIndexState, isLeftState, loginState) { selectedIndex, isLeft, isLogin ->
        return@combine selectedIndex == 0 && isLeft && isLogin
    }

    val immerseShowFlow: Flow<Boolean>
        get() = isImmerseShowState

    override fun onCleared() {
        super.onCleared()
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this)
        }
        sharedFlagState.update { _ ->
            return@update false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LoginAndRegisterShowEvent) {
        // isLoginShown only latches to true here and is cleared only by resetLoginShown, while
        // isDialogStyleShown follows each event.
        val shown = event.isShown
        if (shown) {
            isLoginShown = true
        }
        this.isDialogStyleShown = event.isDialogStyle && event.isShown
    }

    fun setLeft(isLeft: Boolean) {
        isLeftState.update { _ ->
            return@update isLeft
        }
    }

    fun setTabIndex(tabIndex: Int) {
        tabIndexState.update { _ ->
            return@update tabIndex
        }
    }

    fun setPendingShow(pendingShow: Boolean) {
        isPendingShow = pendingShow
    }

    fun resetLoginShown() {
        this.isLoginShown = false
    }

    // Reads the comma-separated list from preferences until a non-empty one is cached
    private fun loadAutoLoginTabs() {
        // An empty or missing preference leaves the cache empty, so the next call reads it again.
        // Entries are split on commas without trimming.
        if (autoLoginTabs.isNullOrEmpty()) {
            val sequence: String? =
                PreferenceManagerLite.getStringPrefWithDefault("hottab_auto_logindialog", "")
            if (!sequence.isNullOrEmpty()) {
                autoLoginTabs = sequence.split(",")
            }
        }
    }

    // A single "all" entry disables the auto login everywhere
    fun shouldShowAutoLogin(): Boolean {
        loadAutoLoginTabs()
        val tabs = autoLoginTabs
        // Example: "all,x" has two entries, so "all" is not special, and false is returned only
        // for channel "all" or "x". When there is no list, the result is true.
        if (!tabs.isNullOrEmpty()) {
            if (tabs.size == 1 && tabs.contains("all")) {
                return false
            } else {
                return !tabs.contains(AppEnvLite.getChannel())
            }
        }
        return true
    }

    fun setChild(isChild: Boolean) {
        childState.update { _ ->
            return@update isChild
        }
    }

    fun setLogin(isLogin: Boolean) {
        loginState.update { _ ->
            return@update isLogin
        }
    }

    companion object {
        /**
         * There is one flag per process, written by every instance's collector and reset to false
         * when any instance is cleared.
         */
        private val sharedFlagState = MutableStateFlow(false)
        val sharedFlagValue: Boolean
            get() = sharedFlagState.value
    }
}
