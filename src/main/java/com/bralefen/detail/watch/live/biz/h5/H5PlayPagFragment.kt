/*
 * Plays PAG animations requested from H5 inside this fragment's pag_container, handing playback to
 * one H5PagManager. The listener and the gift/PAG state flow are found lazily by walking up the
 * parent fragments, then trying the activity. Once the view exists, the state is collected while
 * resumed, and RUNNING_PAG stops the current animation. onResume and onStop show and hide the
 * manager, and onDestroyView releases it and resets the one-time setup done in playPag.
 */
package com.bralefen.detail.watch.live.biz.h5

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.detail.watch.live.biz.GiftAndPagPlayStateListener
import com.bralefen.detail.watch.live.biz.LiveBizViewModel
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.h5plugin.manager.H5PagManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class H5PlayPagFragment : Fragment() {

    private val pagManager: H5PagManager = H5PagManager()
    /**
     * True once the container and listener have been handed to pagManager for the current view;
     * cleared in onDestroyView so the next view binds again.
     */
    private val pagStarted = AtomicBoolean(false)
    private var pagContainer: RelativeLayout? = null
    /**
     * Resolved on first access and then cached, so the result depends on the fragment's parents at
     * that moment; null when neither an ancestor fragment nor the activity implements
     * H5PagListener.
     */
    private val pagListener: H5PagListener? by lazy {
        findPagListener(this)
    }

    private val pagStateFlow: StateFlow<LiveBizViewModel.GiftPagState> by lazy {
        findGiftPagState(this)
    }

    companion object {
        fun newInstance(): H5PlayPagFragment = H5PlayPagFragment()

        private fun findPagListener(fragment: H5PlayPagFragment): H5PagListener? {
            var target: Fragment? = fragment.parentFragment
            while (target != null && target !is H5PagListener) {
                target = target.parentFragment
            }
            return (target as? H5PagListener) ?: (fragment.activity as? H5PagListener)
        }

        private fun findGiftPagState(fragment: H5PlayPagFragment): StateFlow<LiveBizViewModel.GiftPagState> {
            var target: Fragment? = fragment.parentFragment
            while (target != null && target !is GiftAndPagPlayStateListener) {
                target = target.parentFragment
            }
            val temp = (target as? GiftAndPagPlayStateListener) ?: (fragment.activity as? GiftAndPagPlayStateListener)
            // Both fallbacks are flows fixed at RUNNING_GIFT, which handlePag ignores, so without
            // a GiftAndPagPlayStateListener host nothing in this fragment stops a PAG.
            return if (temp != null) {
                temp.getGiftPagState()
                    ?: MutableStateFlow(LiveBizViewModel.GiftPagState.RUNNING_GIFT).asStateFlow()
            } else {
                MutableStateFlow(LiveBizViewModel.GiftPagState.RUNNING_GIFT).asStateFlow()
            }
        }
    }

    /**
     * Runs in viewLifecycleOwner's scope, so it has to be called once the view exists, and the
     * collector ends with the view.
     */
    private fun handlePag() = viewLifecycleOwner.lifecycleScope.launch {
        // Collection is cancelled when the view drops below RESUMED and restarts on resume; the
        // StateFlow then replays its current value, so a RUNNING_PAG still in place calls stopPag
        // again.
        repeatOnLifecycle(Lifecycle.State.RESUMED) {
            getGiftPagState().collect {
                when (it) {
                    // Only this state acts; PAUSE_GIFT, RUNNING_GIFT and IDLE leave playback as it
                    // is.
                    LiveBizViewModel.GiftPagState.RUNNING_PAG ->
                        stopPag()
                    LiveBizViewModel.GiftPagState.PAUSE_GIFT -> {
                    }
                    LiveBizViewModel.GiftPagState.RUNNING_GIFT -> {

                    }
                    LiveBizViewModel.GiftPagState.IDLE -> {

                    }
                }
            }
        }
    }

    fun getGiftPagState(): StateFlow<LiveBizViewModel.GiftPagState> {
        return pagStateFlow
    }

    fun stopPag() {
        pagManager.onGiftPlayOver()
    }

    fun playPag(pag: PlayPagData) {
        // Setup runs on the first call for each view: the same container is passed for both
        // arguments of setContainers and the listener is attached. After that, every call only
        // queues the PAG with addPag.
        if (pagStarted.get().not()) {
            pagStarted.set(true)
            pagManager.setContainers(pagContainer, pagContainer)
            pagManager.setListener(pagListener)
        }
        pagManager.addPag(pag)
    }

    fun setClearScreen(isClear: Boolean) {
        LogManager.getInstance().log("H5PlayPagFragment", "setClearScreen = $isClear")
        pagManager.setClearScreen(isClear)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogManager.getInstance().log("H5PlayPagFragment", "onCreateView()")
        return inflater.inflate(R.layout.fragment_h5_play_pag, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogManager.getInstance().log("H5PlayPagFragment", "onDestroyView()")
        // Cleared before release so that a playPag after the view is recreated binds the new
        // container instead of the nulled one.
        pagStarted.set(false)
        pagManager.setHide()
        pagManager.release2()
        pagContainer = null
    }

    override fun onStop() {
        LogManager.getInstance().log("H5PlayPagFragment", "onStop()")
        super.onStop()
        pagManager.setHide()
    }

    override fun onResume() {
        LogManager.getInstance().log("H5PlayPagFragment", "onResume()")
        super.onResume()
        pagManager.setShow()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pagContainer = view.findViewById(R.id.pag_container)
        LogManager.getInstance().log("H5PlayPagFragment", "onViewCreated()")
        handlePag()
    }
}
