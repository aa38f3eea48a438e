/*
 * Shows a full-screen Compose overlay for a live-room preview, backed by a view model built from
 * the fragment's bundled arguments. The view model's data and banner flows are collected as state
 * and drawn by the composable, and taps go to the nearest Listener among the parent fragments or
 * to the activity. The auto-go countdown starts when the view is created. It is cancelled on pause
 * and relaunched on resume only if the pause cancelled it and the args allow auto-go. Login events
 * come over the event bus between onCreate and onDestroy, and hosts push offset, living and audio
 * values through the public update methods.
 */
package com.bralefen.detail.watch.live.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.Dp
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.bralefen.composeui.hjTheme
import com.bralefen.composeui.live.preview.LivePreBizCompose
import com.bralefen.detail.watch.activityresult.GetActivityResultHolder
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.requireApplication
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.main.home.banner.HomeBannerHolder
import com.bralefen.main.home.banner.HomeBottomBanner
import com.bralefen.manager.EventBusManager
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.JumpUtils
import kotlinx.coroutines.flow.Flow
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LivePreBizFragment : Fragment(), HasDefaultViewModelProviderFactory {

    companion object {

        /**
         * The values go into the arguments Bundle so they survive re-creation, and args and
         * noPageClick read them back under the same keys.
         */
        fun newInstance(livePreArgs: LivePreBizData, noPageClick: Boolean = false): LivePreBizFragment {
            val args = Bundle().apply {
                putParcelable(Extras.KEY_ARGS, livePreArgs)
                putBoolean(Extras.KEY_NO_PAGE_CLICK, noPageClick)
            }
            return LivePreBizFragment().apply {
                arguments = args
            }
        }

        /**
         * Only the default factory calls this, so the fragment must already hold arguments when
         * the view model is first requested.
         */
        private fun createViewModel(fragment: LivePreBizFragment): LivePreBizViewModel {
            return LivePreBizViewModel(fragment.args, fragment.requireApplication())
        }

        /**
         * The preview overlay: the anchor's name and description, the auto-go countdown, the guide
         * image, and the bottom banner's image (or, logged out, the tag that opens the login).
         */
        @Composable
        private fun LivePreBizContent(
            fragment: LivePreBizFragment, banner: State<HomeBottomBanner>, data: State<LivePreBizData>
        ) {
            // Reading value here subscribes the composable to both states, so each new emission
            // recomposes the overlay.
            val state = data.value
            val bottomBanner = banner.value
            LivePreBizCompose(
                name = state.nickName, desc = state.desc, isFollowed = false,
                modifier = Modifier,
                showCountdown = state.autoGo,
                bottomOffset = fragment.viewModel.guideHeight,
                isVisible = state.showGuid,
                hasAvatar = state.login,
                avatarOffset = state.loginBottom,
                coverUrl = state.guideImage,
                autoGoDuration = state.autoGoDuration,
                onFollow = { fragment.listener?.onPageClicked() },
                onCardClick = { fragment.listener?.onAutoGo(false) },
                onRoomClick = { fragment.listener?.onPageClicked() },
                onCancel = { fragment.viewModel.onFirstCancel() },
                onAutoGo = { fragment.listener?.onAutoGo(true) },
                onIconClick = { fragment.activity?.let { ActivityJumpUtils.jumpLoginActivity(it) } },
                showClick = fragment.noPageClick,
                showBg = state.showBottomShadow,
                canShowCountdown = state.showAutoGo,
                canShowBottomContent = state.showInfo,
                headUrl = bottomBanner.pic,
                onHeadClick = {
                    JumpUtils.H5Inner.url(bottomBanner.scheme).start(fragment.requireContext())
                    HomeBannerHolder.onBannerClicked(bottomBanner)
                },
            )
        }
    }

    private object Extras {
        const val KEY_ARGS = "key_args"
        const val KEY_NO_PAGE_CLICK = "key_no_page_click"
    }

    private val args by lazy {
        // The non-null assertion means a fragment built without a parcelable under KEY_ARGS
        // crashes on first access, at the latest when the view model is created.
        BundleCompat.getParcelable(requireArguments(), Extras.KEY_ARGS, LivePreBizData::class.java)!!
    }

    private val noPageClick by lazy {
        requireArguments().getBoolean(Extras.KEY_NO_PAGE_CLICK, false)
    }

    /**
     * viewModels() uses defaultViewModelProviderFactory below, so the model is built through
     * createViewModel.
     */
    private val viewModel: LivePreBizViewModel by viewModels()

    // Nearest parent fragment implementing Listener, else the activity
    private val listener by lazy {
        // Resolved once, on first use; if neither a parent nor the activity implements Listener,
        // it stays null and every callback that uses it does nothing.
        generateSequence(parentFragment) { it.parentFragment }.filterIsInstance<Listener>()
            .firstOrNull() ?: activity as? Listener
    }

    private val activityResultHolder by lazy {
        generateSequence(parentFragment) { it.parentFragment }
            .filterIsInstance<GetActivityResultHolder>().firstOrNull()
            ?: activity as? GetActivityResultHolder
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(LivePreBizViewModel::class.java) {
            createViewModel(this)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration spans onCreate to onDestroy, not the view's lifetime, so login results
        // still arrive while paused or after the view is torn down; the isRegistered checks keep
        // register and unregister from running twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            setContent {
                // collectAsState without an initial value needs a StateFlow, so both flows always
                // have a current value to draw.
                val data = viewModel.dataFlow.collectAsState()
                val banner = viewModel.bannerFlow.collectAsState()
                hjTheme {
                    LivePreBizContent(this@LivePreBizFragment, banner, data)
                }
            }
        }
    }

    override fun onDestroy() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(userBean: UserBean) {
        // Only types 1 and 15 go on; for example, type 3 returns here, while type 15 with errno 0
        // marks the user as logged in. A nonzero errno leaves the login state as it was.
        when (userBean.type) {
            1 -> {}
            15 -> {}
            else -> return
        }
        if (userBean.errno == 0) {
            viewModel.setLogin(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // The Boolean result is stored so onResume can tell whether this pause interrupted a
        // countdown.
        val autoCancelled = viewModel.cancelAutoGo()
        viewModel.setAutoGoCancelled(autoCancelled)
    }

    override fun onResume() {
        super.onResume()
        // Both conditions must hold: a countdown cut off by pause is restarted only if the args
        // allow auto-go at all.
        if (viewModel.isAutoGoCancelled() && args.canAutoGo) {
            viewModel.launchAutoGo()
        }
        // The flag is cleared on each resume so an earlier pause cannot trigger a second relaunch.
        viewModel.setAutoGoCancelled(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (args.canAutoGo) {
            viewModel.launchAutoGo()
        }
        // The guide holder is looked up the same way as listener, but afresh on each view
        // creation; with no holder, guide visibility is never updated from outside.
        val holder = generateSequence(parentFragment) { it.parentFragment }
            .filterIsInstance<ShowGuideHolder>().firstOrNull()
            ?: activity as? ShowGuideHolder
        holder?.let {
            val flow = it.guideFlow
            repeatOnResumed(Lifecycle.State.RESUMED) {
                flow.collect(viewModel::setShowGuide)
            }
        }
    }

    fun updateChangeDp(changeDp: Float) {
        // Dp wraps the number as-is with no density conversion, so callers must pass dp, not
        // pixels.
        viewModel.guideHeight.value = Dp(changeDp)
    }

    fun updateLiving(living: Long?) {
        // A null living value becomes 0 before it reaches the view model.
        viewModel.updateShowAutoGo(living ?: 0L)
    }

    fun updateAudioOn(audioOn: Boolean) {
        viewModel.setAudioOn(audioOn)
    }

    /**
     * Implemented by a parent fragment or the host activity: onAutoGo gets true from the countdown
     * and false from a card tap.
     */
    interface Listener {
        fun onPageClicked()
        fun onAutoGo(isAuto: Boolean)
    }

    /**
     * A host provides this flow; each Boolean it emits sets whether the guide is shown.
     */
    interface ShowGuideHolder {
        val guideFlow: Flow<Boolean>
    }
}
