/*
 * Shows one dynamic, either a video or an image post, with its author row, description, like,
 * comment, share, follow and more controls, and, in simplePreview mode, an overlaid live preview.
 * The arguments carry a DynamicWatch and a pager position. The view model, keyed by the dynamic's
 * relateId, exposes flows such as the feed, the live id and the praise and reply counts, and
 * collectData turns them into views and child media fragments. onViewCreated runs a fixed order:
 * it registers the screen-on observer, binds the views, starts the collectors and container state,
 * reads the intent, requests the detail, marks the dynamic watched and adds the comments fragment.
 * Host services are found by walking up the parent fragments and then falling back to the
 * activity.
 */
package com.bralefen.detail.watch.dynamic

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.airbnb.lottie.LottieAnimationView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.VideoFeed
import com.bralefen.cloudcontrol.DotConfig
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper
import com.bralefen.detail.watch.DynamicWatch
import com.bralefen.detail.watch.PeekFragment
import com.bralefen.detail.watch.WatchFragmentListener
import com.bralefen.detail.watch.dynamic.collection.holder.DynamicCollectionHolder
import com.bralefen.detail.watch.dynamic.collection.holder.GetDynamicCollectionHolder
import com.bralefen.detail.watch.live.LiveWatchContainer
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveBottomTouchContainer
import com.bralefen.detail.watch.live.preview.LivePreBizData
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.live.preview.config
import com.bralefen.dispatch.ActivityJumpCenter
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.FollowHelper
import com.bralefen.kotlin.fragment.viewModelFactory
import com.bralefen.feeds.AtPersonClickable
import com.bralefen.feeds.InjectHelper
import com.bralefen.feeds.NewReportEvent
import com.bralefen.finder.event.FinderEvents
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.immerse.MarginWindowInsets
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.kotlin.fragment.requireApplication
import com.bralefen.main.home.view.VideoDeletePopupMenuNew.DeleteVideoListener
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.newimchat.newsyahello.SayHelloDialogManager
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.profile.watchhistory.event.PraiseClickEvent
import com.bralefen.profile.watchhistory.helper.WatchedDynamicManager
import com.bralefen.share.ContentShareMenu
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.video.bottom.DynamicVideoCommentsFragment
import com.bralefen.video.bottom.DynamicVideosManager
import com.bralefen.video.bottom.bindCommentEvents
import com.bralefen.video.bottom.event.DynamicCommentsEvent
import com.bralefen.video.callback.VideoDetailInputController
import com.bralefen.video.callback.VideoPlayCallback
import com.bralefen.video.callback.VideoPlayManager
import com.bralefen.video.dialog.VideoDetailInputDialog
import com.bralefen.video.download.DownloadVideoDialog
import com.bralefen.video.menu.VideoDetailMoreMenu
import com.bralefen.video.utils.VideoUtil
import com.bralefen.video.view.VideoDetailInputView
import com.bralefen.video.widget.FeedCommentDialogFragment
import com.bralefen.video_render.engine.VideoRenderEngine
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bralefen.views.LivePowerRoundedView
import com.bralefen.voicesign.view.VoiceSignAudioPlayer
import com.bralefen.resources.R as ResourcesR
import com.cymenix.android.readmore.ReadMoreTextView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Many VideoPlayManager members below do nothing or return a fixed false, 0 or null. The live
 * state comes from the view model flows and from the child media fragments attached in
 * attachMediaFragment.
 */
class NewDynamicDetailFragment : BaseFragment(), VideoPlayManager, VideoDetailInputView.InputCallback, VideoDetailInputDialog.InputDialogCallback, FeedCommentDialogFragment.OnCommentTotalChangeListener, PeekFragment, CommonDynamicInterface, LivePreBizFragment.Listener, WatchFragmentListener, HasDefaultViewModelProviderFactory, VideoDynamicFragment.Listener {
    private val watchDataLazy = lazy {
        // Read lazily because arguments exist only after creation. requireArguments throws if no
        // arguments were set, so the fragment must be built through newInstance. The result is
        // null when "key_args" is missing or is not a DynamicWatch, and every later watchData?.
        // read then falls back to its default.
        BundleCompat.getParcelable(requireArguments(), "key_args", DynamicWatch::class.java)
    }

    /**
     * Falls back to 0 when absent. It is only passed to LiveWatchContainer.switchToLive.
     */
    private val positionLazy = lazy { requireArguments().getInt("key_position", 0) }

    private val listenerLazy = lazy {
        // Finds the nearest ancestor fragment that implements Listener, then tries the activity.
        // The result is null when neither implements it. Because the value is cached, the first
        // read must happen while attached, and later changes to the hierarchy are not seen.
        var parent = parentFragment
        while (parent != null && parent !is Listener) {
            parent = parent.parentFragment
        }
        (parent as? Listener) ?: activity as? Listener
    }

    private val pausePreListenerLazy = lazy {
        // Uses the same parent-walk lookup for ForbidPausePreListener. When it reports true,
        // onPause skips its reporting and pausing, and shouldKeepPlaying returns true.
        var parent = parentFragment
        while (parent != null && parent !is ForbidPausePreListener) {
            parent = parent.parentFragment
        }
        (parent as? ForbidPausePreListener) ?: activity as? ForbidPausePreListener
    }

    private val collectionHolderLazy = lazy {
        // Caches the holder from the nearest GetDynamicCollectionHolder. When no owner is found,
        // addToCollection does nothing and isCollectionShowing reports false.
        var parent = parentFragment
        while (parent != null && parent !is GetDynamicCollectionHolder) {
            parent = parent.parentFragment
        }
        val holderOwner = (parent as? GetDynamicCollectionHolder) ?: activity as? GetDynamicCollectionHolder
        holderOwner?.getDynamicCollectionHolder()
    }

    /**
     * viewModels uses defaultViewModelProviderFactory below, so the view model is built with this
     * dynamic's relateId.
     */
    private val viewModelLazy = viewModels<NewDynamicDetailViewModel>()

    /**
     * Built on first use with requireContext, so the first access must happen while attached. The
     * same menu instance is reused for every share click and for isShareMenuShowing.
     */
    private val shareMenuLazy = lazy { ContentShareMenu(requireContext(), "video_details") }

    protected val shareMenu: ContentShareMenu
        get() = shareMenuLazy.value

    private val liveTouchContainerLazy = lazy {
        // Uses the same parent-then-activity lookup, here for LiveBottomTouchContainer.
        var parent = parentFragment
        while (parent != null && parent !is LiveBottomTouchContainer) {
            parent = parent.parentFragment
        }
        (parent as? LiveBottomTouchContainer) ?: activity as? LiveBottomTouchContainer
    }

    /**
     * Created on first use. onResume and release resume it, onPause and showControls pause it,
     * setMuted mutes it, and onDestroy stops it.
     */
    private val audioPlayerLazy = lazy { VoiceSignAudioPlayer(true) }

    /**
     * Its events() stream is bound to the comments fragment, and displayInputText posts into it.
     */
    private val videosManagerLazy = lazy { DynamicVideosManager() }

    private fun getVideosManager(): DynamicVideosManager {
        return videosManagerLazy.value
    }

    private val forbidPausePreListener: ForbidPausePreListener?
        get() {
        return pausePreListenerLazy.value
    }

    private val listener: Listener?
        get() {
        return listenerLazy.value
    }

    private val collectionHolder: DynamicCollectionHolder?
        get() {
        return collectionHolderLazy.value
    }

    private val position: Int
        get() {
        return positionLazy.value
    }

    internal fun getAudioPlayer(): VoiceSignAudioPlayer {
        return audioPlayerLazy.value
    }

    val viewModel: NewDynamicDetailViewModel
        get() = viewModelLazy.value

    internal val watchData: DynamicWatch?
        get() = watchDataLazy.value

    /**
     * Created on the first editController call and kept for the fragment's lifetime.
     */
    private var inputController: VideoDetailInputController? = null

    /**
     * Reports false until the input controller has been created.
     */
    private val isInputShowing: Boolean
        get() = inputController?.isShowing() == true

    private var commentDialog: FeedCommentDialogFragment? = null

    fun isDialogShowing(): Boolean {
        // Reports false when no comment dialog was built or its Dialog does not exist yet.
        return commentDialog?.dialog?.isShowing ?: false
    }

    private var moreMenu: VideoDetailMoreMenu? = null

    private val isMoreMenuShowing: Boolean
        get() = moreMenu?.isShowing() ?: false

    private fun isShareMenuShowing(): Boolean {
        return shareMenu.isPopupShowing()
    }

    private fun isCollectionShowing(): Boolean {
        return collectionHolder?.isCollectionDialogShowing() ?: false
    }

    /**
     * Makes sure the "play" event is reported once per fragment instance, not on every resume.
     */
    private var playReported = false

    /**
     * The elapsedRealtime value at the last onResume. onPause subtracts it to get the stay
     * duration.
     */
    private var lastResumeTime = 0L

    /**
     * The countdown started by startWatchTimer. A new one replaces it after each pause.
     */
    private var watchTimerJob: Job? = null

    /**
     * Set once play_time has been reported. After that the timer is neither restarted nor
     * cancelled.
     */
    private var timerExpired = false

    /**
     * Assigned when the coroutine in addLivePreContainer commits the preview. It stays null before
     * that, so early description toggles do not move anything.
     */
    private var livePreFragment: LivePreBizFragment? = null

    /**
     * Tracks the coroutine that builds the live preview and keeps its stateIn sharing alive.
     * Cancelling it also stops feeding live ids to that preview.
     */
    private var preFragmentJob: Job? = null

    internal fun attachMediaOnce() {
        attachMediaFragment()
    }

    private fun editController(): VideoDetailInputController {
        // Builds the input dialog once, with this fragment as its callback and the current
        // relateId, and returns the same instance afterwards. Because it uses context, the first
        // call must happen while the fragment is attached.
        val controller = inputController
        if (controller != null) {
            return controller
        }
        val value = VideoDetailInputDialog(context, null).apply {
            this.setInputDialogCallback(this@NewDynamicDetailFragment)
            this.setRelateId(watchData?.relateId)
        }
        inputController = value
        return value
    }

    /**
     * Read only when the live preview is created, as isAudioOn = !musicMuted. Later mute changes
     * reach the audio player but not an existing preview's data.
     */
    internal var musicMuted = false

    // The source the live room is opened with from this page, set on attach.
    private var firstSource: String = ""

    /**
     * Set by initFromIntent in onViewCreated and passed with every exposure, stay, resume and
     * interaction report. It is empty before the view is created.
     */
    private var fromPage: String = ""

    internal var pageSource: String = ""

    private var closeButton: ImageView? = null

    private var moreButton: ImageView? = null

    internal var followIcon: ImageView? = null

    internal var authorNameText: TextView? = null

    internal var tagText: TextView? = null

    internal var infoText: TextView? = null

    internal var statusText: TextView? = null

    internal var descriptionText: ReadMoreTextView? = null

    /** The line naming the live room a recorded video comes from (FeedUpdateCollector). */
    internal var recordText: TextView? = null

    private var collectionRow: View? = null

    private var collectionNameText: TextView? = null

    private var collectionIcon: ImageView? = null

    internal var subtitleText: TextView? = null

    internal var commentEntry: TextView? = null

    private var liveHintText: TextView? = null

    private var likeAnimation: LottieAnimationView? = null

    internal var likeIconView: ImageView? = null

    internal var avatarView: ImageView? = null

    private var bottomBar: RelativeLayout? = null

    private var commentContainer: View? = null

    internal var viewIdLivePower: LivePowerRoundedView? = null

    /**
     * Handed to the share menu each time it is shown. The download happens only when the feed
     * prepared for sharing is a VideoFeed.
     */
    private val downloadListener = ContentShareMenu.DownloadVideoListener { downloadVideo() }

    // Keeps the screen on only while this page is visible and resumed
    private val screenOnObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            // Checked again on each resume, so a hidden fragment does not set the window flag.
            if (shouldKeepScreenOn()) {
                requireActivity().window.addFlags(128)
            }
        }

        override fun onPause(owner: LifecycleOwner) {
            // Cleared unconditionally on pause, which is safe even when onResume did not add the
            // flag.
            requireActivity().window.clearFlags(128)
        }
    }

    /**
     * Chooses a destination from viewModel.living. With a live id in simple preview with
     * showGoLive, it asks the LiveWatchContainer to switch to live at this position. When the
     * viewer is the author, it shows a toast and stops. Otherwise it opens the live room with
     * firstSource, fromPage and the live id as text, and with no live id it opens the profile. It
     * runs inside lifecycleScope, so each return@launch only ends that coroutine.
     */
    private fun goNext() {
        lifecycleScope.launch {
            val liveId = viewModel.living.value
            // A live id of 0 or null opens the author's profile. A null id is treated as 0, like
            // the collectors and hasLiveId().
            if (liveId != null && liveId != 0L) {
                if (watchData?.simplePreview == true && watchData?.showGoLive == true) {
                    // Uses the same parent-then-activity lookup. When no LiveWatchContainer is
                    // found, the click has no effect.
                    var parent = parentFragment
                    while (parent != null && parent !is LiveWatchContainer) {
                        parent = parent.parentFragment
                    }
                    val goLiveCallback = (parent as? LiveWatchContainer) ?: activity as? LiveWatchContainer
                    goLiveCallback?.switchToLive(true, position)
                    return@launch
                }
                // Compares the logged-in user id with the dynamic's author id, so authors are not
                // sent into their own room.
                if (AppEnvLite.getUserId() == watchData?.authorId) {
                    ToastUtils.showInContext(requireContext(), "已在当前直播间", false)
                    return@launch
                }
                val context = requireContext()
                // Reads living.value again instead of reusing liveId, so a value that changed in
                // between is passed as its Long text.
                ActivityJumpCenter.jumpToWatchLive(firstSource, fromPage, context, watchData?.authorId, viewModel.living.value.toString(), "DYNAMIC_DETAIL", watchData?.relateId)
            } else {
                PersonalActivity.start(context, watchData?.authorId, "dynamic_detail", 0)
            }
        }
    }

    private fun initCollectionViews(view: View) {
        collectionRow = view.findViewById(R.id.ga)
        // Opens the collection dialog for the loaded feed. Nothing happens when the feed is still
        // null.
        collectionRow?.setOnClickListener {
            addToCollection()
        }
        collectionNameText = view.findViewById(R.id.E20)
        collectionIcon = view.findViewById(R.id.F20)
    }

    private fun initCommentContainer(view: View) {
        commentContainer = view.findViewById(R.id.ya)
    }

    private fun attachMediaFragment() {
        // Type 4 attaches a VideoDynamicFragment built from videoUrl, author nick and the
        // simplePreview flag. Type 3 attaches an ImageDynamicFragment with the images, or an empty
        // list. Any other type attaches nothing. Both go into the R.id.bb container, and a
        // fragment already present under its tag is not added again.
        val dynamicWatch = watchData
        if (dynamicWatch != null && dynamicWatch.type == 4) {
            if (childFragmentManager.findFragmentByTag("VideoDynamicFragment") != null) {
                return
            }
            val fragment = VideoDynamicFragment.newInstance(
                watchData?.videoUrl ?: "",
                watchData?.authorNick ?: "",
                watchData?.simplePreview == true
            )
            childFragmentManager.beginTransaction()
                .add(R.id.bb, fragment, "VideoDynamicFragment")
                .commit()
        } else if (watchData?.type == 3) {
            if (childFragmentManager.findFragmentByTag("ImageDynamicFragment") != null) {
                return
            }
            val fragment2 = ImageDynamicFragment.newInstance(watchData?.images ?: emptyList())
            childFragmentManager.beginTransaction()
                .add(R.id.bb, fragment2, "ImageDynamicFragment")
                .commit()
        }
    }

    internal fun removeMediaFragments() {
        // Removes both media fragments by tag. commitAllowingStateLoss lets this run even after
        // state was saved, for example when a collector sees a null feed late in the lifecycle.
        val videoFragment = childFragmentManager.findFragmentByTag("VideoDynamicFragment")
        videoFragment?.let {
            childFragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }
        val imageFragment = childFragmentManager.findFragmentByTag("ImageDynamicFragment")
        imageFragment?.let {
            childFragmentManager.beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }
    }

    private fun initFromIntent() {
        // Reads "key_from" from the host activity's intent, falling back to the "other" exposure
        // source. It then reports one exposure each time the view is created.
        fromPage = requireActivity().intent.getStringExtra("key_from")
            ?: FinderEvents.DynamicExposureFrom.other
        FinderEventsManager.reportExposure(watchData?.relateId ?: "", fromPage)
    }

    private fun reportPlayTime() {
        NewReportEvent.report("play_time", watchData?.tjDot ?: "")
    }

    /**
     * Cancels a running countdown, but only before play_time was reported. startWatchTimer then
     * starts over with the full delay. For example, with a 10 s delay paused at 7 s, the next
     * resume waits another 10 s.
     */
    private fun pauseWatchTimer() {
        if (!timerExpired) {
            watchTimerJob?.cancel()
        }
    }

    private fun dismissInputPrompt() {
        // Puts back the default comment hint only when the input was replying to someone.
        if (editController().isReplyMode()) {
            editController().setHint(StringUtils.getString(R.string.dynamic_comment_hint))
        }
    }

    private fun markWatched() {
        // Records the relateId, or an empty one when watchData is missing, in the watched-dynamic
        // list.
        WatchedDynamicManager.getInstance().addWatched(watchData?.relateId ?: "")
    }

    private fun collectData() {
        // Every collector is a child of one viewLifecycleOwner coroutine, so all of them run at
        // the same time and stop together when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                // A null feed removes the media fragments. Each non-null emission calls
                // attachMediaOnce, which relies on the tag checks in attachMediaFragment.
                viewModel.feed.collect { feed ->
                    if (feed == null) {
                        removeMediaFragments()
                    } else {
                        attachMediaOnce()
                    }
                }
            }
            launch { collectFavoriteNum() }
            launch { collectFavoriteState() }
            launch { collectCommentNum() }
            launch { collectLivingState() }
            launch { collectFollowState() }
            launch { collectTitle() }
            launch { collectTagTitle() }
            launch { collectSubtitle() }
            launch { collectFeedUpdates() }
            launch { collectMusicState() }
            launch { collectContainerState() }
            launch {
                viewModel.living.collect { liveId ->
                    liveHintText?.visibility = if ((liveId ?: 0L) != 0L) View.VISIBLE else View.GONE
                }
            }
        }
    }

    internal fun updateCollectionBar(collectionName: String?) {
        // Simple preview always hides the collection row, whatever name is given.
        if (watchData?.simplePreview == true) {
            collectionRow?.visibility = View.GONE
            return
        }
        // Otherwise the row is visible only for a non-empty name. The text is formatted even when
        // the row is hidden, with an empty name for null.
        collectionRow?.visibility = if (collectionName.isNullOrEmpty()) View.GONE else View.VISIBLE
        collectionNameText?.text = StringUtils.getString(R.string.a2, collectionName ?: "")
    }

    private fun addToCollection() {
        // Does nothing until the feed has loaded.
        val feed = viewModel.feed.value ?: return
        collectionHolder?.showCollectionDialog(feed)
    }

    private fun downloadVideo() {
        // Uses the feed last prepared in the share menu, not viewModel.feed. The dialog is created
        // even when that feed is not a video, but then nothing is downloaded.
        val downloadDialog = DownloadVideoDialog(requireContext())
        val feed = shareMenu.feed
        if (feed is VideoFeed) {
            downloadDialog.download(feed)
        }
    }

    private fun startWatchTimer() {
        // Does nothing once play_time has been reported or while a countdown is already running,
        // so repeated resumes do not stack timers.
        if (timerExpired || watchTimerJob?.isActive == true) {
            return
        }
        watchTimerJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(DotConfig.getHttpDynamicPlayTime())
            // Checks that the job was not cancelled during the delay before reporting and latching
            // timerExpired.
            if (isActive) {
                reportPlayTime()
                timerExpired = true
            }
        }
    }

    private fun updateWithOldServer() {
        viewLifecycleOwner.lifecycleScope.launch {
            // loadNewFeedInfo runs each time the view lifecycle reaches RESUMED. The block is
            // cancelled when the lifecycle drops below RESUMED, so every resume reloads the feed
            // info.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.loadNewFeedInfo()
            }
        }
    }

    fun shouldKeepScreenOn(): Boolean {
        // isVisible also requires the fragment to be added, not hidden and attached to a visible
        // view.
        return isVisible && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    /**
     * Only adds to the given transaction, so the caller must commit it. The comments fragment goes
     * into the R.id.ya comment container, and bindCommentEvents subscribes it to the videos
     * manager's events so displayInputText reaches it.
     */
    private fun addCommentsFragment(tran: FragmentTransaction) {
        val f = DynamicVideoCommentsFragment.newInstance()
        tran.add(R.id.ya, f, "DynamicVideoCommentsFragment")
        bindCommentEvents(f, getVideosManager().events())
    }

    private fun requestDetail() {
        // Asks the view model for this dynamic's related info, with an empty id when watchData is
        // missing.
        viewModel.requestRelateInfo(watchData?.relateId ?: "")
    }

    internal fun buildMentionText(text: String, emoji: List<String>, info: List<String>): SpannableStringBuilder {
        // Makes @-mentions and tags clickable in the text, coloured with ResourcesR.color.b1, and
        // tag clicks go to InjectHelper's listener.
        return AtPersonClickable.processAtPersonAndTagClickable(text, emoji, info, ContextCompat.getColor(requireContext(), ResourcesR.color.b1), InjectHelper.tagClickListener())
    }

    private fun addLivePreContainer(view: View, interceptBack: Boolean = true) {
        // Adds a full-size container with id R.id.Rc to the root view on every call, before
        // checking for an existing preview. A LivePreBizFragment already in R.id.Rc, such as one
        // restored by the fragment manager, keeps that container and no new preview is created.
        val parent = view as? ViewGroup ?: return
        val container = FragmentContainerView(parent.context).apply {
            id = R.id.Rc
        }
        parent.addView(container, ViewGroup.LayoutParams(-1, -1))
        if (childFragmentManager.findFragmentById(R.id.Rc) is LivePreBizFragment) {
            return
        }
        preFragmentJob?.cancel()
        // Any earlier build job is cancelled first. showAutoGo is fixed from showGoLive or a live
        // id known at this moment, and a live id that arrives later does not change it.
        preFragmentJob = viewLifecycleOwner.lifecycleScope.launch {
            val fragment = LivePreBizFragment.newInstance(
                LivePreBizData(
                    nickName = watchData?.authorNick ?: "",
                    desc = watchData?.short_title ?: "",
                    isAudioOn = !musicMuted,
                    login = UserUtilsLite.isLogin(),
                    showAutoGo = (watchData?.showGoLive == true) || hasLiveId()
                ),
                interceptBack
            )
            // Maps living to a non-null Long starting at 0. Sharing runs in this launch's scope,
            // so the job stays active and keeps updating the preview until it is cancelled or the
            // view is destroyed.
            fragment.config(viewModel.audioSwitchEnabled, viewModel.living.map { it ?: 0L }.stateIn(this, SharingStarted.Eagerly, 0L))
            childFragmentManager.beginTransaction()
                .add(R.id.Rc, fragment, "LivePreBizFragment")
                .commit()
            livePreFragment = fragment
        }
    }

    private fun hasLiveId(): Boolean {
        // Treats a null live id like 0. For example, null and 0 both give false, and any other id
        // gives true.
        return (viewModel.living.value ?: 0L) != 0L
    }

    private fun launchContainerState(scope: LifecycleCoroutineScope): Job {
        // Runs on the fragment's own lifecycle rather than the view's. startContainer is called
        // each time the fragment reaches STARTED and is cancelled below STARTED, and the returned
        // job is not kept by the caller.
        return scope.launch {
            this@NewDynamicDetailFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.startContainer()
            }
        }
    }

    private fun showCommentDialogFragment() {
        // Creates the comment dialog once for this dynamic. Later opens update the same instance's
        // arguments, then set this fragment as the total listener again and show it through
        // childFragmentManager.
        val current = commentDialog
        if (current == null) {
            commentDialog = FeedCommentDialogFragment.newInstance(
                watchData?.relateId ?: "",
                watchData?.type.toString(),
                1,
                watchData?.authorId ?: "",
                "video"
            )
        } else {
            current.updateArgs(
                watchData?.relateId ?: "",
                watchData?.type.toString(),
                watchData?.authorId ?: "",
                "video"
            )
        }
        commentDialog?.setOnCommentTotalChangeListener(this)
        commentDialog?.showDialog(childFragmentManager)
        commentDialog?.setDismissListener { }
    }

    private fun showMoreMenu(activity: Activity?, feed: BaseFocusFeed?, tag: String, name: String, listener: DeleteVideoListener) {
        // Without a loaded feed no menu is shown.
        if (feed == null) {
            return
        }
        var returnedIndex: Int? = null
        val imageFragment = childFragmentManager.findFragmentByTag("ImageDynamicFragment")
        // Passes the image pager's current index, or 0 for videos or when no image fragment
        // exists. It also calls finishProgress on the image fragment before the menu opens.
        if (imageFragment != null) {
            returnedIndex = (imageFragment as? ImageDynamicFragment)?.currentPosition
        }
        val imageFragment2 = childFragmentManager.findFragmentByTag("ImageDynamicFragment")
        if (imageFragment2 != null) {
            (imageFragment2 as? ImageDynamicFragment)?.finishProgress()
        }
        // The menu is kept so isMoreMenuShowing can block swiping while it is open.
        moreMenu = VideoUtil.showMoreMenu(activity, feed, tag, name, listener, returnedIndex ?: 0, fromPage)
    }

    private fun onFollowCompleted(bean: UserBean?) {
        // Ignores null results and results that arrive after the context is destroyed. A non-zero
        // errno shows the server's errmsg, and success hides the follow icon. Toasts use the
        // application context.
        if (bean != null && !Utils.isContextDestroyed(context)) {
            if (bean.errno != 0) {
                ToastUtils.showText(AppEnvLite.getContext(), bean.errmsg)
            } else {
                followIcon?.visibility = View.GONE
                ToastUtils.showResource(AppEnvLite.getContext(), R.string.J3)
            }
        }
    }

    /**
     * Binds the views and their clicks. Most account actions check login first and open the login
     * screen instead. The simplePreview branch at the end decides the final visibility of the
     * close, more, subtitle, tag and comment views and adds the live preview container.
     */
    private fun initView(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById<ConstraintLayout>(R.id.IR), MarginWindowInsets(0))
        authorNameText = view.findViewById<TextView>(R.id.f60)?.apply {
            text = watchData?.authorNick
            // A missing watchData also fails this == false check, so the name click and link
            // handling are set only when simplePreview is explicitly false.
            if (watchData?.simplePreview == false) {
                setOnClickListener {
                    PersonalActivity.start(this.context, watchData?.authorId, "dynamic_detail", 0)
                }
            }
        }
        tagText = view.findViewById(R.id.I50)
        infoText = view.findViewById(R.id.p30)
        bottomBar = view.findViewById(R.id.gR)
        descriptionText = view.findViewById(R.id.A80)
        recordText = view.findViewById(R.id.dynamic_detail_record)
        if (watchData?.simplePreview == false) {
            descriptionText?.movementMethod = LinkMovementMethod.getInstance()
        }
        descriptionText?.setOnStateChangeListener(object : ReadMoreTextView.OnStateChangeListener {
            override fun onStateChange(expanded: Boolean) {
                // Posting waits until the view has been laid out in its new state, so height is
                // the expanded or collapsed height. For example, an expanded description 100 dp
                // tall shifts the preview by -88 dp, and collapsing resets the shift to 0.
                descriptionText?.post {
                    // Shift the live preview so that it stays above the expanded description
                    descriptionText?.let {
                        val height = it.height
                        livePreFragment?.updateChangeDp(if (expanded) -(DisplayUtils.px2dp(height.toFloat()) - 12).toFloat() else 0f)
                    }
                }
            }
        })
        subtitleText = view.findViewById(R.id.t80)
        initCommentContainer(view)
        initCollectionViews(view)
        statusText = view.findViewById(R.id.T40)
        commentEntry = view.findViewById<TextView>(R.id.H20)?.apply {
            // This entry opens comments without a login check. The R.id.As icon below checks login
            // first.
            setOnClickListener { showCommentDialogFragment() }
        }
        view.findViewById<ImageView>(R.id.As).setOnClickListener {
            if (!UserUtilsLite.isLogin()) {
                JumpActivityUtils.jumpToLogin(requireActivity())
                return@setOnClickListener
            }
            showCommentDialogFragment()
        }
        likeAnimation = view.findViewById<LottieAnimationView>(R.id.RC)?.apply {
            // Hides the static like icon while the animation plays and shows it again on both end
            // and cancel, so an interrupted animation does not leave the icon hidden.
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                    likeAnimation?.visibility = View.GONE
                    likeIconView?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    likeAnimation?.visibility = View.GONE
                    likeIconView?.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animator) = Unit

                override fun onAnimationStart(animation: Animator) {
                    likeIconView?.visibility = View.INVISIBLE
                }
            })
        }
        avatarView = view.findViewById<ImageView>(R.id.Y1)?.apply {
            // Loads the author icon once from watchData. Its click opens the live room or the
            // profile through goNext.
            GlideImageLoader.instance().loadImage(watchData?.authorIcon, this)
            setOnClickListener {
                goNext()
            }
        }
        likeIconView = view.findViewById<ImageView>(R.id.Et)?.apply {
            setOnClickListener {
                if (!UserUtilsLite.isLogin()) {
                    JumpActivityUtils.jumpToLogin(requireActivity())
                    return@setOnClickListener
                }
                toggleLike()
            }
        }
        view.findViewById<ImageView>(R.id.vt).setOnClickListener {
            if (!UserUtilsLite.isLogin()) {
                JumpActivityUtils.jumpToLogin(requireActivity())
                return@setOnClickListener
            }
            // Opens the say-hello dialog for the author, with an empty id when watchData is
            // missing.
            SayHelloDialogManager(requireActivity(), watchData?.authorId ?: "").show()
        }
        view.findViewById<ImageView>(R.id.Cu).setOnClickListener {
            if (!UserUtilsLite.isLogin()) {
                JumpActivityUtils.jumpToLogin(requireActivity())
                return@setOnClickListener
            }
            // Reports the share interaction first. The share menu is prepared only when the feed
            // has loaded, but it is shown either way with the download listener attached.
            FinderEventsManager.reportInteractive(FinderEvents.DynamicInteractive.share, fromPage)
            val feed = viewModel.feed.value
            if (feed != null) {
                shareMenu.prepareShareWithAnchor(
                    watchData?.type ?: 0,
                    feed,
                    watchData?.authorId,
                    watchData?.verifiedName,
                    viewModel.feed.value?.author,
                    viewModel.feed.value?.isForwardMultiImage() ?: false
                )
            }
            shareMenu.setDownloadListener(downloadListener)
            shareMenu.show()
        }
        closeButton = view.findViewById<ImageView>(R.id.ps).apply {
            setOnClickListener {
                requireActivity().finish()
            }
        }
        moreButton = view.findViewById<ImageView>(R.id.cu).apply {
            // The simplePreview branch at the end of initView sets this button's visibility again,
            // so the preference decides only until that runs.
            if (PreferenceManagerLite.isMoreMenuHidden()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
            setOnClickListener {
                if (!UserUtilsLite.isLogin()) {
                    JumpActivityUtils.jumpToLogin(requireActivity())
                    return@setOnClickListener
                }
                showMoreMenu(
                    activity,
                    viewModel.feed.value,
                    if (viewModel.feed.value is VideoFeed) "video" else "pic",
                    "dynamic_detail",
                    DeleteVideoCallback(this@NewDynamicDetailFragment)
                )
            }
        }
        followIcon = view.findViewById<ImageView>(R.id.Ts)?.apply {
            setOnClickListener {
                if (!UserUtilsLite.isLogin()) {
                    JumpActivityUtils.jumpToLogin(requireActivity())
                    return@setOnClickListener
                }
                val completed = FollowHelper.OnFollowCompleted { bean -> onFollowCompleted(bean) }
                // The follow request runs with a completion callback. onFollowCompleted hides this
                // icon only on success.
                FollowHelper.follow(completed, watchData?.authorId)
            }
        }
        viewIdLivePower = view.findViewById<LivePowerRoundedView>(R.id.zz)?.apply {
            setPlaying(true, 1.3f)
            setOnClickListener {
                // The live-power view is another way into goNext, like the avatar.
                goNext()
            }
        }
        liveHintText = view.findViewById(R.id.L30)
        updateWithOldServer()
        // Simple preview hides the page chrome, adds a preview that intercepts back and raises the
        // share button's bottom margin to 98 dp. The full page shows the chrome and adds a preview
        // that does not intercept back.
        if (watchData?.simplePreview == true) {
            closeButton?.visibility = View.GONE
            moreButton?.visibility = View.GONE
            subtitleText?.visibility = View.GONE
            tagText?.visibility = View.GONE
            commentContainer?.visibility = View.GONE
            addLivePreContainer(view)
            view.findViewById<ImageView>(R.id.Cu).apply {
                val params = this.layoutParams as ConstraintLayout.LayoutParams
                params.bottomMargin = DisplayUtils.dp2px(98.0f)
                layoutParams = params
            }
        } else {
            closeButton?.visibility = View.VISIBLE
            moreButton?.visibility = View.VISIBLE
            commentContainer?.visibility = View.VISIBLE
            subtitleText?.visibility = View.VISIBLE
            tagText?.visibility = View.VISIBLE
            addLivePreContainer(view, false)
        }
    }

    private fun onLifecycleState(state: Lifecycle.State) {
        // Maps the pager's maximum lifecycle state: STARTED starts the container, RESUMED resumes
        // it, and any other state is ignored.
        if (state == Lifecycle.State.STARTED) {
            viewModel.startContainer()
        } else if (state == Lifecycle.State.RESUMED) {
            viewModel.resumeContainer()
        }
    }

    private fun toggleLike() {
        // Applies the change in the view model before sending the request, with a null favorited
        // treated as not liked. For example, 12 praises not yet liked become 13 with favorited
        // true and the animation plays, while unliking turns 13 into 12 and sends the cancel
        // request.
        lifecycleScope.launch {
            val wasPraised = viewModel.favorited.value ?: false
            if (wasPraised) {
                viewModel.praises.update { current -> (current ?: 0) - 1 }
                viewModel.favorited.update { false }
                viewModel.sendRelateIdCancel(watchData?.relateId ?: "")
            } else {
                FinderEventsManager.reportInteractive(FinderEvents.DynamicInteractive.like, fromPage)
                viewModel.praises.update { current -> (current ?: 0) + 1 }
                viewModel.favorited.update { true }
                viewModel.sendRelateIdAction(watchData?.relateId ?: "")
            }
            // Broadcasts the new liked state with this relateId, so other screens can sync their
            // like state.
            EventBusManager.getInstance().getBus().post(PraiseClickEvent().apply {
                praised = !wasPraised
                clickSource = watchData?.relateId ?: ""
            })
            if (!wasPraised) {
                // Post defers the animation start to the view's message queue. Only a new like
                // animates, not an unlike.
                likeAnimation?.post { startLikeAnimation() }
            }
            likeIconView?.isSelected = !wasPraised
        }
    }

    private fun startLikeAnimation() {
        likeAnimation?.visibility = View.VISIBLE
        likeAnimation?.playAnimation()
    }

    companion object {
        /**
         * The only path shown that fills the "key_args" and "key_position" arguments the lazies
         * read.
         */
        fun newInstance(item: DynamicWatch, position: Int): NewDynamicDetailFragment {
            val bundle = Bundle()
            bundle.putParcelable("key_args", item)
            bundle.putInt("key_position", position)
            return NewDynamicDetailFragment().apply {
                arguments = bundle
            }
        }
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = viewModelFactory(this, NewDynamicDetailViewModel::class.java) {
            NewDynamicDetailViewModel(requireApplication(this), watchData?.relateId ?: "")
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fixed on attach and passed to jumpToWatchLive as the source.
        firstSource = "动态"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the full page, not the simple preview, marks the render engine's dynamic detail as
        // showing. onDestroy clears it under the same condition, so the two calls stay paired.
        if (watchData?.simplePreview != true) {
            VideoRenderEngine.setDynamicDetailShowing(true)
        }
        // Closes the host's guide as soon as this page is created.
        if (listener?.isGuideShowing() == true) {
            listener?.dismissGuide()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates the detail layout without attaching it. initView binds the views afterwards.
        return inflater.inflate(R.layout.xd, container, false)
    }

    override fun onDestroy() {
        if (watchData?.simplePreview != true) {
            VideoRenderEngine.setDynamicDetailShowing(false)
        }
        // Stops the audio player before super.onDestroy.
        getAudioPlayer().stop()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // When the host forbids pausing, onPause returns after super and skips the stay report,
        // timer pause and audio pause.
        if (forbidPausePreListener?.isForbidPausePre() == true) {
            return
        }
        val duration = SystemClock.elapsedRealtime() - lastResumeTime
        // Sends the stay in whole seconds using integer division. For example, 2500 ms gives 2.
        FinderEventsManager.reportStay(watchData?.relateId ?: "", fromPage, duration / 1000)
        pauseWatchTimer()
        getAudioPlayer().pause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the container before timing and reporting start. The "play" event is sent once
        // per instance, while the resume report and watch timer run on every resume.
        viewModel.resumeContainer()
        lastResumeTime = SystemClock.elapsedRealtime()
        FinderEventsManager.reportResume(watchData?.relateId ?: "", fromPage)
        if (!playReported) {
            NewReportEvent.report("play", watchData?.tjDot ?: "")
            playReported = true
        }
        startWatchTimer()
        if (watchData?.simplePreview == true) {
            // In simple preview the live float window is closed on each resume.
            WatchesLiveFloatWindowHelper.closeFloatWindow(requireContext())
        }
        getAudioPlayer().resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is on the view lifecycle, so the screen-on handling ends with the view. The
        // order below matters, because initView creates the views that collectData updates and
        // initFromIntent sets fromPage for later reports.
        viewLifecycleOwner.lifecycle.addObserver(screenOnObserver)
        initView(view)
        collectData()
        launchContainerState(viewLifecycleOwner.lifecycleScope)
        initFromIntent()
        requestDetail()
        markWatched()
        // The comments fragment is added in a separate transaction committed here, after the views
        // and collectors exist.
        childFragmentManager.beginTransaction().apply {
            addCommentsFragment(this)
        }.commit()
    }

    override fun peek() {
        // Being peeked starts the container the same way the STARTED state does.
        viewModel.startContainer()
    }

    override fun release() {
        // Releasing resumes the audio player rather than pausing it.
        getAudioPlayer().resume()
    }

    override fun onSendCommentSuccess() {
        // After a sent comment, the input is cleared, an empty display text is posted so the
        // comments view's input line empties, and the feed info is reloaded for fresh counts.
        FinderEventsManager.reportInteractive(FinderEvents.DynamicInteractive.comment, fromPage)
        editController().clearInput()
        displayInputText("")
        lifecycleScope.launch {
            viewModel.loadNewFeedInfo()
        }
    }

    override fun onCommentClick() {
        FinderEventsManager.reportInteractive(FinderEvents.DynamicInteractive.comment, fromPage)
    }

    override fun displayInputText(editTextText: String?) {
        // Posted through the videos manager to the comments fragment bound in addCommentsFragment.
        getVideosManager().post(DynamicCommentsEvent.InputDisplayTextEvent(editTextText))
    }

    override fun onInputClick(reply: Boolean) {
        if (!UserUtilsLite.isLogin()) {
            JumpActivityUtils.jumpToLogin(requireActivity())
            return
        }
        // A plain, non-reply click drops any reply target and restores the default hint before the
        // keyboard opens. A reply click keeps the target.
        if (!reply) {
            dismissInputPrompt()
            editController().clearReply()
        }
        editController().showKeyboard()
    }

    override fun onEmojiClick() {
        if (!UserUtilsLite.isLogin()) {
            JumpActivityUtils.jumpToLogin(requireActivity())
            return
        }
        // Opening the emoji input always drops the reply target.
        dismissInputPrompt()
        editController().clearReply()
        editController().showEmojiInput()
    }

    override fun setMuted(mute: Boolean) {
        "musicMute :: $mute"
        // Stored for the next live preview and applied to the audio player at once.
        musicMuted = mute
        getAudioPlayer().setMute(mute)
    }

    override fun onAutoGo(isAuto: Boolean) {
        // On a full page without showGoLive but with a live id, goNext opens the live room. In
        // every other case the LiveWatchContainer switches to live at this position. isAuto does
        // not affect the choice.
        if (watchData?.simplePreview != true && watchData?.showGoLive != true && hasLiveId()) {
            goNext()
            return
        }
        var parent = parentFragment
        while (parent != null && parent !is LiveWatchContainer) {
            parent = parent.parentFragment
        }
        val container = parent as? LiveWatchContainer ?: activity as? LiveWatchContainer
        container?.switchToLive(true, position)
    }

    override fun onExit() {
        // Forwards the preview's exit to the host Listener. Without a listener, nothing happens.
        listener?.exit()
    }

    override fun showControls() {
        // Showing the controls pauses the audio player.
        getAudioPlayer().pause()
    }

    override fun createPostEventListener(maxLifecycleState: Lifecycle.State): FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
        // The listener captures the state given when it was created, not the state at the time it
        // runs.
        return FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
            onLifecycleState(maxLifecycleState)
        }
    }

    override fun onVideoDeleted(fromDelete: Boolean) {
    }

    override fun onVideoReplay() {
    }

    override fun onVideoPlay() {
    }

    override fun onPageSelected() {
        // Selecting the page resumes the container.
        viewModel.resumeContainer()
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
    }

    override fun onVideoStop() {
    }

    /**
     * Despite its name, this adds a like. With no login it opens the login screen. When already
     * liked it only shows a toast. Otherwise it adds one praise, sets favorited, sends the like
     * request and plays the animation. Unlike toggleLike, it posts no PraiseClickEvent, and it
     * always marks the icon selected.
     */
    override fun pausePlayback() {
        if (!UserUtilsLite.isLogin()) {
            JumpActivityUtils.jumpToLogin(requireActivity())
            return
        }
        lifecycleScope.launch {
            val praised = viewModel.favorited.value ?: false
            if (praised) {
                ToastUtils.show("已经点赞过了~")
            } else {
                viewModel.praises.update { current -> (current ?: 0) + 1 }
                viewModel.favorited.update { true }
                viewModel.sendRelateIdAction(watchData?.relateId ?: "")
            }
            if (!praised) {
                likeAnimation?.post { startLikeAnimation() }
            }
            likeIconView?.isSelected = true
        }
    }

    override fun onPlayNext() {
    }

    // The detail page shows one dynamic, so its video has no next one to play.
    override fun hasNextVideo(): Boolean {
        return false
    }

    // The live preview's info and room clicks open the live room as its card click does.
    override fun onPageClicked() {
        onAutoGo(false)
    }

    override fun onVideoPause() {
    }

    override fun onVideoLoading() {
    }

    override fun onVideoResume() {
    }

    override fun getVideoDuration(): Int {
        return 0
    }

    override fun onVideoPrepared() {
    }

    override fun onVideoRestart(restarted: Boolean) {
    }

    override fun isVideoPlaying(): Boolean {
        return false
    }

    override fun isVideoPaused(): Boolean {
        return false
    }

    override fun isVideoMuted(): Boolean {
        return false
    }

    override fun onProgress(total: Int, progress: Int) {
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun isCompleted(): Boolean {
        return false
    }

    override fun isDestroyed(): Boolean {
        return false
    }

    override fun canSwipe(): Boolean {
        // Swiping is allowed only when none of the input, comment dialog, collection dialog, share
        // menu or more menu is open, the host allows swiping and no guide is showing. A missing
        // Listener blocks swiping.
        val inputShowing = isInputShowing
        val commentShowing = isDialogShowing()
        val shareShowing = isShareMenuShowing()
        val moreShowing = isMoreMenuShowing
        val collectionShowing = isCollectionShowing()
        val swipeAllowed = listener?.isSwipeAllowed() == true
        val guideShowing = listener?.isGuideShowing() == true
        return !inputShowing && !commentShowing && !collectionShowing && !shareShowing && !moreShowing && swipeAllowed && !guideShowing
    }

    override fun isLoading(): Boolean {
        return false
    }

    override fun seekTo(seekTo: Int) {
    }

    override fun isBuffering(): Boolean {
        return false
    }

    override fun onCommentNumChanged(num: Int) {
        // Both comment callbacks overwrite the reply count with the given number, not an
        // increment.
        viewModel.replies.update { num }
    }

    override fun onCommentTotalChange(total: Int) {
        viewModel.replies.update { total }
    }

    override fun setAsPrimary(asPrimary: Boolean) {
        // Passed straight to the view model.
        viewModel.setAsPrimary(asPrimary)
    }

    override fun onVideoRelease() {
    }

    override fun onPlayStateChanged(b: Boolean) {
    }

    override fun onReplyChanged(reply: String?) {
    }

    override fun getVideoPlayCallback(): VideoPlayCallback? {
        return null
    }

    override fun onVideoStart() {
    }

    override fun shouldKeepPlaying(): Boolean {
        // Reports true only while the host forbids pausing. A missing ForbidPausePreListener gives
        // false.
        return forbidPausePreListener?.isForbidPausePre() == true
    }

    override fun onVideoComplete() {
    }

    override fun getInputController(): VideoDetailInputController {
        // Creates the input dialog on first request, so this also needs an attached context.
        return editController()
    }

    override fun onVideoError() {
    }

    override fun setControlsVisible(show: Boolean) {
        // Hides or shows the bottom bar directly. Nothing else here depends on its state.
        bottomBar?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun isLocked(): Boolean {
        return false
    }

    override fun isMirrored(): Boolean {
        return false
    }

    override fun getPlayPosition(): Int {
        return 0
    }

    override fun isLandscape(): Boolean {
        return false
    }

    /**
     * The host contract found by listenerLazy. exit is driven by the live preview, isSwipeAllowed
     * gates canSwipe, and the guide calls are used on create and by canSwipe.
     */
    interface Listener {
        fun exit()

        fun isSwipeAllowed(): Boolean

        fun dismissGuide()

        fun isGuideShowing(): Boolean
    }

    /**
     * Lets a host keep this page active through onPause by making onPause skip its work and
     * shouldKeepPlaying report true.
     */
    interface ForbidPausePreListener {
        fun isForbidPausePre(): Boolean
    }
}
