/*
 * Shows a control overlay for a live feed, with back, record and pause buttons and a host-focus
 * card, and drives a RecorderGroup from a recording flag held in LiveClearViewModel. Record and
 * pause clicks, as well as the recorder's own state callback, all write that flag through
 * setRecord. The observer started in onViewCreated reacts to each emitted value: it resets
 * visibility, toggles the back override, and either starts the recorder or reports a finished
 * recording. The Listener and the LiveFeed are found by walking up parent fragments and then
 * falling back to the host activity. Arguments must come from newInstance, because the view-model
 * factory and the landscape state read them with requireArguments.
 */
package com.bralefen.detail.watch.live.biz.clear

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.ClubBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroupListener
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.componenet.hostfocus.HostFocusViewNew
import com.bralefen.fansgroup.FansGroupManager
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.finder.event.MiniCardEvent
import com.bralefen.immerse.marginWindowInsets
import com.bralefen.kotlin.extension.hideView
import com.bralefen.kotlin.extension.showView
import com.bralefen.kotlin.fragment.requireApplication
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ViewUtilsLite

class LiveClearFragment : BaseFragment(), HasDefaultViewModelProviderFactory {

    /**
     * These are the callbacks the overlay sends upward. findListener may return null, so every
     * call site uses a safe call.
     */
    interface Listener {
        fun onRecordFinished()
        fun canRecord(): Boolean
        fun onRecordSnapshot(isRecord: Boolean)
        fun getAnchorBean(): AuchorBean?
        fun isProom(): Boolean
        fun onHostFocusClicked()
        fun onBackClicked()
        fun onPauseClicked()
    }

    /**
     * These lazy lookups call requireView, so they must not be read before onCreateView has
     * returned a view. Their first reads happen in onViewCreated.
     */
    val backView by lazy {
        requireView().findViewById<View>(R.id.F4)
    }
    val recordView by lazy {
        requireView().findViewById<View>(R.id.w5)
    }
    val pauseView by lazy {
        requireView().findViewById<View>(R.id.h5)
    }
    /**
     * This is evaluated once, on first read. If no listener is found it stays false for the life
     * of the fragment.
     */
    private val proomState by lazy {
        listener?.isProom() == true
    }
    private val landscapeState by lazy {
        requireArguments().getBoolean(KEY_IS_LAND)
    }
    /**
     * The first read configures the card. It caps the name width at 70dp, binds the live feed,
     * refreshes the follow button with false, and starts a club-info load for the anchor's uid. It
     * also applies margin window insets to the N9 view. The loaded club is bound later through
     * updateHostFocus. A missing anchor bean passes a null uid.
     */
    val hostFocusView by lazy {
        requireView().findViewById<HostFocusViewNew>(R.id.Yl).also {
            it.setNameMaxWidth(DisplayUtils.dip2px(70f))
            it.setFeed(liveFeed)
            it.refreshFollowButton(false)
            val bean = listener?.getAnchorBean()
            FansGroupManager.getInstance().loadClubInfo(bean?.uid) { club ->
                updateHostFocus(it, bean, club)
            }
            ViewUtilsLite.applyWindowInsets(requireView().findViewById(R.id.N9), marginWindowInsets())
        }
    }
    val viewModel: LiveClearViewModel by viewModels()

    val listener by lazy {
        findListener()
    }
    val liveFeed by lazy {
        findLiveFeed()
    }

    /**
     * onViewCreated replaces this with a fully set-up group. The private setter means outside code
     * can only read it.
     */
    var recorderGroup = RecorderGroup()
        private set
    /**
     * isClearing mirrors the last emitted record state, and isLinking the last value given to
     * updateRecordVisibility. Both feed the record-button rule, so either path gives the same
     * result.
     */
    private var isClearing = false
    private var isLinking = false

    /**
     * The callback is registered disabled and tied to this fragment. The observer enables it only
     * while the record state is true, so during recording back presses go to the recorder.
     */
    private val backCallback by lazy {
        requireActivity().onBackPressedDispatcher.addCallback(this, false) {
            recorderGroup.handleBackPressed(null)
        }
    }

    private fun isLandscape() = landscapeState

    private fun isProom() = proomState

    /**
     * A true state hides back, record and host focus. A false state shows back, and shows record
     * only when not linking and not proom. For example, false with isLinking false and proom false
     * makes record visible. Pause visibility depends only on landscape. True starts the recorder;
     * false calls onRecordFinished only if the group has recorded.
     */
    private fun observeRecordState() {
        repeatOnResumed(Lifecycle.State.RESUMED) {
            viewModel.getRecordState().collect {
                isClearing = it
                backView.isVisible = !it
                pauseView.isVisible = !isLandscape()
                recordView.isVisible = !it && !isLinking && !isProom()
                hostFocusView.isVisible = !it && !isProom()
                backCallback.isEnabled = it
                if (isLandscape()) recorderGroup.setLandscape(true, true)
                if (it) {
                    recorderGroup.startRecord()
                } else if (recorderGroup.hasRecorded()) {
                    listener?.onRecordFinished()
                }
            }
        }
    }

    /**
     * Seeds the view model with the clear and record flags passed to newInstance, plus the
     * application.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, LiveClearViewModel::class.java) {
            LiveClearViewModel(
                requireArguments().getBoolean(KEY_IS_CLEAR),
                requireArguments().getBoolean(KEY_IS_RECORD),
                requireApplication()
            )
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.P6, container, false)
    }

    /**
     * Releases the host focus view first, then stops the recorder, marks it destroyed and releases
     * it, in that order.
     */
    override fun onDestroy() {
        super.onDestroy()
        hostFocusView.release()
        recorderGroup.stop()
        recorderGroup.setDestroyed(true)
        recorderGroup.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycle
        observeRecordState()
        backView.setOnClickListener {
            listener?.onBackClicked()
        }
        // The state only changes when a listener exists and canRecord returns true. The observer
        // then starts the recorder.
        recordView.setOnClickListener {
            if (listener?.canRecord() == true) {
                viewModel.setRecord(true)
            }
        }
        // While recording, pause acts as stop: setting the state to false lets the observer report
        // a finished recording. Otherwise the click is forwarded to the listener.
        pauseView.setOnClickListener {
            if (viewModel.getRecordState().value) {
                viewModel.setRecord(false)
            } else {
                listener?.onPauseClicked()
            }
        }
        hostFocusView.setClickListener(object : HostFocusViewNew.OnHostFocusClickListener {
            override fun onHostInfoClicked() {
                MiniCardEvent.report("主播")
                listener?.onHostFocusClicked()
            }

            override fun onFollowClicked() {
            }

            override fun onActionClicked() {
            }

        })
        // The record control is shown only when the clear flag was false. Author and relate id
        // come from liveFeed, which throws if no container supplies a feed.
        val group = RecorderGroup()
        group.init(requireActivity(), view)
        group.setRecordVisible(!viewModel.getClearState().value)
        group.setAuthor(liveFeed.author)
        group.setRelateId(liveFeed.relateid)
        group.setListener(object : RecorderGroupListener {
            override fun onClose() {
                listener?.onBackClicked()
            }

            override fun onReset() {
            }

            // Recorder-side changes go into the same flag, so the observer handles them exactly
            // like button clicks.
            override fun onRecordStateChanged(recordState: Boolean) {
                viewModel.setRecord(recordState)
            }

            override fun getContainerView(): View? {
                return null
            }

            override fun onShowChanged(show: Boolean) {
            }

            override fun onFinish() {
            }

            // The fragment's views are hidden while the snapshot is taken
            override fun snapshot() {
                hideView(view)
                listener?.onRecordSnapshot(true)
                showView(view)
            }

        })
        recorderGroup = group
        // This observer is attached to the fragment lifecycle, not the view lifecycle. It pauses
        // recording on stop, and on destroy it pauses and then destroys the group.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                recorderGroup.pause()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                recorderGroup.pause()
                recorderGroup.destroy()
            }
        })
    }

    /**
     * The income is shown as a plain decimal; for example, 1500 becomes "1500".
     */
    fun updateIncome(income: Long) {
        hostFocusView.setInfoText(income.toString())
    }

    /**
     * Disabling also dismisses the recorder, while enabling only sets the flag.
     */
    fun setRecordEnabled(isEnable: Boolean) {
        recorderGroup.setEnable(isEnable)
        if (!isEnable) {
            recorderGroup.dismiss()
        }
    }

    fun updateRecordVisibility(linking: Boolean) {
        // Uses the same rule as the record-state observer, including the active link check.
        isLinking = linking
        recordView.isVisible = !linking && !isClearing && !isProom()
    }

    private fun updateHostFocus(hfvn: HostFocusViewNew, bean: AuchorBean?, it: ClubBean?) {
        hfvn.bindClubState(bean, it)
    }

    /**
     * Walks parentFragment up to the root and returns the first Listener found. If there is none,
     * it uses the activity when that implements Listener, and otherwise returns null.
     */
    private fun findListener(): Listener? {
        var fragment: Fragment? = parentFragment
        while (fragment != null && fragment !is Listener) {
            fragment = fragment.parentFragment
        }
        return fragment as? Listener ?: activity as? Listener
    }

    /**
     * Uses the same search for a LiveFeedContainer, but with non-null assertions, so a missing
     * container or a null feed throws a NullPointerException.
     */
    private fun findLiveFeed(): LiveFeed {
        var fragment: Fragment? = parentFragment
        while (fragment != null && fragment !is LiveFeedContainer) {
            fragment = fragment.parentFragment
        }
        val container = fragment as? LiveFeedContainer ?: activity as? LiveFeedContainer
        return container!!.getLiveFeed()!!
    }

    companion object {
        private const val KEY_IS_CLEAR = "key_is_clear"
        private const val KEY_IS_RECORD = "key_is_record"
        private const val KEY_IS_LAND = "key_is_land"
        /**
         * The view model reads the clear and record flags, and landscapeState reads isLand.
         */
        fun newInstance(isClear: Boolean, isRecord: Boolean, isLand: Boolean): LiveClearFragment {
            val bundle = Bundle().apply {
                putBoolean(KEY_IS_CLEAR, isClear)
                putBoolean(KEY_IS_RECORD, isRecord)
                putBoolean(KEY_IS_LAND, isLand)
            }
            return LiveClearFragment().apply {
                arguments = bundle
            }
        }
    }
}
