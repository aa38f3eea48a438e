/*
 * Hosts one pager page that shows either a live view or a dynamic detail view for a single watch
 * item, by swapping child fragments inside two stacked full-size containers. The choice comes from
 * a shared fullState flag, which is written when the nearest LiveWatchContainer's full-state flow
 * changes and read whenever the view model reports a container state. HIDE removes both children
 * and shows a cover image instead. onViewCreated starts three collectors on the view lifecycle
 * scope and registers for EventBus once per instance. Pager callbacks and onPause/onResume forward
 * to the view model's activate, deactivate, release and setPrimary.
 */
package com.bralefen.detail.watch

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.os.BundleCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.ab.FinderABManager
import com.bralefen.base.BaseFragment
import com.bralefen.detail.watch.dynamic.NewDynamicDetailFragment
import com.bralefen.detail.watch.live.LiveWatchContainer
import com.bralefen.detail.watch.live.LiveWatchContainerFragment
import com.bralefen.detail.watch.live.LiveWatchContainerState
import com.bralefen.detail.watch.live.protocol.ImmerseStateListener
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.fragmentApplication
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.manager.EventBusManager
import com.bralefen.user.event.LoginAndRegisterShowEvent
import androidx.viewpager2.adapter.FragmentStateAdapter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("LongLogTag")
class LiveAndDynamicWatchFragment : BaseFragment(), PeekFragment, WatchFragmentListener,
    NewDynamicDetailFragment.ForbidPausePreListener {
    companion object {
        const val KEY_ARGS = "key_args"
        const val KEY_POSITION = "key_position"
        const val KEY_FROM = "key_from"
        const val KEY_VIEW_PORT_EXTRA_PADDING = "key_viewport_extra"
        /**
         * Packs every argument into the bundle; watch, position, viewPortExtra and from read them
         * back lazily on first use.
         */
        fun newInstance(
            item: LiveDynamicWatch, position: Int, viewPortExtra: Rect, from: String
        ): LiveAndDynamicWatchFragment {
            val bundle = Bundle().apply {
                putParcelable(KEY_ARGS, item)
                putInt(KEY_POSITION, position)
                putString(KEY_FROM, from)
                putParcelable(KEY_VIEW_PORT_EXTRA_PADDING, viewPortExtra)
            }
            return LiveAndDynamicWatchFragment().apply { arguments = bundle }
        }
    }

    /**
     * Built through the overridden defaultViewModelProviderFactory, so createViewModel supplies
     * the item's relateId.
     */
    val viewModel: LiveAndDynamicWatchViewModel by viewModels()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(LiveAndDynamicWatchViewModel::class.java) { createViewModel() }

    /**
     * Shared by both add methods, so starting one add cancels a still-active add begun by the
     * other.
     */
    private var collectJob: Job? = null
    /**
     * Null when the arguments hold no item. The add methods then return early, but only after they
     * have already toggled the cover and visibleFlow.
     */
    private val watch: LiveDynamicWatch? by lazy {
        BundleCompat.getParcelable(
            requireArguments(), KEY_ARGS, LiveDynamicWatch::class.java
        )
    }

    private var rootLayout: FrameLayout? = null
    private var dynamicFragment: NewDynamicDetailFragment? = null
    private var liveFragment: LiveWatchContainerFragment? = null

    /**
     * Hides the cover and marks the dynamic side visible, even when it returns early. It does
     * nothing more if a NewDynamicDetailFragment already sits in the container, so repeated calls
     * attach one child at most.
     */
    private fun addDynamicFragment() {
        coverView?.isVisible = false
        viewModel.visibleFlow.value = true
        val watch = watch ?: return
        val f = childFragmentManager.findFragmentById(R.id.dynamic_detail_container)
        if (f is NewDynamicDetailFragment) {
            return
        }
        collectJob?.takeIf { it.isActive }?.cancel()
        // lifecycleScope runs on Dispatchers.Main.immediate, so on the main thread this block runs
        // at once. commitNow attaches the child before the caller continues.
        collectJob = viewLifecycleOwner.lifecycleScope.launch {
            dynamicFragment = NewDynamicDetailFragment.newInstance(watch.dynamicWatch, position)
            childFragmentManager.beginTransaction()
                .add(R.id.dynamic_detail_container, dynamicFragment!!, "NewDynamicDetailFrag").commitNow()
        }
    }


    /**
     * Mirrors addDynamicFragment for the live side, setting visibleFlow false and also passing
     * viewPortExtra and from to the child.
     */
    private fun addLiveFragment() {
        coverView?.isVisible = false
        viewModel.visibleFlow.value = false
        val watch = watch ?: return
        val f = childFragmentManager.findFragmentById(R.id.live_watch_container)
        if (f is LiveWatchContainerFragment) {
            return
        }
        collectJob?.takeIf { it.isActive }?.cancel()
        collectJob = viewLifecycleOwner.lifecycleScope.launch {
            liveFragment = LiveWatchContainerFragment.newInstance(
                watch.liveWatch, position, viewPortExtra, from
            )
            childFragmentManager.beginTransaction().add(
                R.id.live_watch_container, liveFragment!!, "LiveWatchContainer"
            ).commitNow()
        }
    }

    /**
     * Falls back to 0 when the argument is missing.
     */
    private val position by lazy { requireArguments().getInt(KEY_POSITION, 0) }
    /**
     * Falls back to an empty Rect when no padding was passed.
     */
    private val viewPortExtra: Rect by lazy {
        BundleCompat.getParcelable(
            requireArguments(), KEY_VIEW_PORT_EXTRA_PADDING, Rect::class.java
        ) ?: Rect(0, 0, 0, 0)
    }
    private val from by lazy { requireArguments().getString(KEY_FROM, "") }

    /**
     * onViewCreated runs again each time the view is recreated; this flag keeps a single lifecycle
     * observer per fragment instance.
     */
    private var eventBusObserverAdded = false

    @Deprecated("后期改成flow")
    private fun registerEventBus() {
        if (eventBusObserverAdded) return
        eventBusObserverAdded = true
        // The observer is added after onCreate has already passed. Lifecycle replays the missed
        // events to it, so onCreate fires right away and registers, and onDestroy later
        // unregisters.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
                EventBusManager.getInstance().getEventBus().register(this@LiveAndDynamicWatchFragment)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                EventBusManager.getInstance().getEventBus().unregister(this@LiveAndDynamicWatchFragment)
            }
        })
    }

    /**
     * Suspends until closeFlow first emits true, then tells the container listener which page
     * position closed.
     */
    private fun handleLiveClose(lifeScope: LifecycleCoroutineScope) = lifeScope.launch {
        repeatOnResumed(repeatState = Lifecycle.State.CREATED) {
            viewModel.closeFlow.first { it }
            containerListener?.onPageClosed(position)
        }
    }

    /**
     * Because of distinctUntilChangedBy, only flips of isFull swap children. For example,
     * emissions true, true, false cause a swap to live and then one back to dynamic. The value is
     * stored in fullState so processContainerState and onPause make the same choice.
     */
    private fun handleWatchFullChanged(lifeScope: LifecycleCoroutineScope) = lifeScope.launch {
        repeatOnLifecycle(Lifecycle.State.CREATED) {
            // nearest parent fragment acting as LiveWatchContainer, else the activity
            var owner = parentFragment
            while (owner != null && owner !is LiveWatchContainer) {
                owner = owner.parentFragment
            }
            // If neither an ancestor nor the activity is a LiveWatchContainer, nothing is
            // collected and fullState stays false, which keeps the dynamic side.
            val container = owner as? LiveWatchContainer ?: activity as? LiveWatchContainer
            container?.fullStateFlow?.distinctUntilChangedBy { it.isFull }
                ?.collect {
                    fullState.set(it.isFull)
                    if (fullState.get()) {
                        removeDynamicFragment()
                        addLiveFragment()
                    } else {
                        removeLiveFragment()
                        addDynamicFragment()
                    }
                }
        }
    }

    /**
     * Clears the reference before removing, and is a no-op when the container is empty.
     */
    private fun removeLiveFragment() {
        val f = childFragmentManager.findFragmentById(R.id.live_watch_container) ?: return
        liveFragment = null
        childFragmentManager.beginTransaction().remove(f).commitNow()
    }


    private fun removeDynamicFragment() {
        val f = childFragmentManager.findFragmentById(R.id.dynamic_detail_container) ?: return
        dynamicFragment = null
        childFragmentManager.beginTransaction().remove(f).commitNow()
    }

    private var coverView: ImageView? = null

    /**
     * The child views are added in z-order: live container at the bottom, dynamic container above
     * it, and the cover on top.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val context = requireContext()
        rootLayout = FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            GlideImageLoader.getInstance()
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            addView(
                FragmentContainerView(context).apply { id = R.id.live_watch_container },
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            addView(
                FragmentContainerView(context).apply { id = R.id.dynamic_detail_container },
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // Loads the author icon but stays hidden until the HIDE state. Either add method hides
            // it again.
            coverView = ImageView(context).apply {
                GlideImageLoader.getInstance().load(watch?.dynamicWatch?.authorIcon, this)
                isVisible = false
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            addView(
                coverView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
        return rootLayout
    }

    /**
     * Collects only while the view is at least STARTED. All three visible states pick the child by
     * fullState. HIDE shows the cover and drops both children.
     */
    private fun processContainerState(lifeScope: LifecycleCoroutineScope) = lifeScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.containerState.collect {
                when (it) {
                    LiveWatchContainerState.VISIBLE, LiveWatchContainerState.PEEKING, LiveWatchContainerState.PREVIEWING -> {
                        if (fullState.get()) {
                            removeDynamicFragment()
                            addLiveFragment()
                        } else {
                            removeLiveFragment()
                            addDynamicFragment()
                        }
                    }

                    LiveWatchContainerState.HIDE -> {
                        coverView?.isVisible = true
                        removeDynamicFragment()
                        removeLiveFragment()
                    }
                }
            }
        }
    }

    /**
     * Maps the pager's max lifecycle state to the view model: STARTED calls activate, RESUMED
     * calls deactivate, and any other state is ignored.
     */
    override fun createPostEventListener(maxLifecycleState: Lifecycle.State): FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
        return FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
            when (maxLifecycleState) {
                Lifecycle.State.STARTED -> viewModel.activate()

                Lifecycle.State.RESUMED -> viewModel.deactivate()

                else -> {}
            }
        }
    }

    /**
     * Passes an empty relateId when no item was given.
     */
    private fun createViewModel(): LiveAndDynamicWatchViewModel {
        return LiveAndDynamicWatchViewModel(this.fragmentApplication, watch?.relateId ?: "")
    }


    /**
     * Forwards to whichever children exist, then releases the view model.
     */
    override fun peek() {
        dynamicFragment?.peek()
        liveFragment?.peek()
        viewModel.release()
    }

    override fun setAsPrimary(asPrimary: Boolean) {
        dynamicFragment?.setAsPrimary(asPrimary)
        liveFragment?.setAsPrimary(asPrimary)
        viewModel.setPrimary(asPrimary)
    }

    /**
     * Walks up the parent chain and returns the nearest match, else the activity if it implements
     * Listener.
     */
    private fun findContainerListener(): LiveWatchContainerFragment.Listener? {
        var p = parentFragment
        while (p != null) {
            if (p is LiveWatchContainerFragment.Listener) return p
            p = p.parentFragment
        }
        return activity as? LiveWatchContainerFragment.Listener
    }

    private fun findImmerseListener(): ImmerseStateListener? {
        var p = parentFragment
        while (p != null) {
            if (p is ImmerseStateListener) return p
            p = p.parentFragment
        }
        return activity as? ImmerseStateListener
    }

    /**
     * The lazy delegate caches the first lookup, including a null result, for the fragment's
     * lifetime.
     */
    val containerListener: LiveWatchContainerFragment.Listener? by lazy { findContainerListener() }

    private val immerseListener: ImmerseStateListener? by lazy { findImmerseListener() }


    /**
     * Written only by the full-state collector, and read by processContainerState and onPause.
     */
    private val fullState = AtomicBoolean(false)

    /**
     * Updates isPreVisible only when FinderABManager is enabled and the immerse listener reports
     * immersive. It becomes true only for a shown, dialog-style event; in every other case the
     * previous value is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LoginAndRegisterShowEvent) {
        if (FinderABManager.isEnabled()) {
            val visible = immerseListener?.isImmersive()
            if (visible == true) {
                viewModel.isPreVisible = event.isDialogStyle && event.isShown
            }
        }
    }

    /**
     * Lets the dynamic child ask whether its pause handling should be skipped while the dialog
     * flag is set.
     */
    override fun isForbidPausePre(): Boolean {
        return viewModel.isPreVisible
    }

    /**
     * Example: with fullState false and isPreVisible false, activate runs. If either flag is true,
     * the call is skipped.
     */
    override fun onPause() {
        super.onPause()
        //在登录框显示的时候，不调用到onPause
        if (!fullState.get() && !viewModel.isPreVisible) {
            viewModel.activate()
        }
    }

    /**
     * Paired with onPause: resuming always deactivates, whatever the flags are.
     */
    override fun onResume() {
        super.onResume()
        viewModel.deactivate()
    }

    /**
     * All three collectors use the view lifecycle scope, so they stop when the view is destroyed
     * and start again with a new view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lifeScope = viewLifecycleOwner.lifecycleScope
        handleWatchFullChanged(lifeScope)
        processContainerState(lifeScope)
        handleLiveClose(lifeScope)
        registerEventBus()
    }

    /**
     * Only calls super; the collectors above end with the view lifecycle on their own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
