/*
 * Plays one video from a URL passed in the fragment arguments, with a cover image, a loading
 * indicator and a progress bar laid over a touch-controlled player view. newInstance stores the
 * URL, nick and preview flag, and lazy readers pick them up when initView sets up the player.
 * Player state callbacks show or hide the loading indicator, start a 30 ms progress polling loop
 * on a main-looper handler once the first frame appears, and on completion either ask the Listener
 * to advance or replay. Resume starts playback and pause stops it unless the Listener asks to keep
 * playing. In preview mode the mute state follows a shared audio-switch flow instead of the
 * lifecycle.
 */
package com.bralefen.detail.watch.dynamic

import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.detail.view.LoadingView
import com.bralefen.detail.watch.simple.SelectFeedAudioSwitchHolder
import com.bralefen.network.HttpUtilsLite
import com.bralefen.play.BralefenPlayView
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class VideoDynamicFragment : BaseFragment(), WeakHandler.IHandler,
    HasDefaultViewModelProviderFactory {
    
    /**
     * Callbacks implemented by the nearest parent fragment or the host activity, found by
     * findListener; they decide whether playback survives onPause and what happens when a video
     * finishes.
     */
    interface Listener {
        fun shouldKeepPlaying(): Boolean
        fun hasNextVideo(): Boolean
        fun onPlayNext()
    }


    /**
     * 播放器
     */
    private var playView: BralefenPlayView? = null


    /**
     * 进度条
     */
    private var progressBar: ProgressBar? = null

    /**
     * 封面
     */
    private var coverView: ImageView? = null

    /**
     * 加载中
     */
    private var loadingView: LoadingView? = null

    /**
     * Refreshed from the player on every progress tick, so it holds the duration last read rather
     * than a fixed value.
     */
    private var duration: Int = 0

    private val audioSwitchFlow: MutableStateFlow<Boolean> by lazy {
        loadAudioSwitchFlow()
    }

    /**
     * Lazy readers fall back to an empty string or false when the argument is missing; they must
     * first be used after arguments are set, which newInstance does before the fragment is
     * attached.
     */
    private val playUrl: String by lazy {
        readPlayUrl(this)
    }

    private val nick: String by lazy {
        readNick(this)
    }

    private val isPreMode: Boolean by lazy {
        readIsPre(this)
    }

    /**
     * Resolved once, on first use, by walking up the parent fragment chain and then checking the
     * activity, so it stays null if nothing in the chain implements the interface.
     */
    val dynamicInterface: CommonDynamicInterface? by lazy {
        findDynamicInterface(this)
    }

    private val listener: Listener? by lazy {
        findListener(this)
    }

    /**
     * Runs the progress runnable on the main thread; its pending callbacks are removed in
     * onDestroy.
     */
    private val handler = WeakHandler(this, Looper.getMainLooper())

    private val onPlayStateListener: BralefenPlayView.OnPlayStateListener by lazy {
        createPlayStateListener(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_dynamic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        if (!HttpUtilsLite.isNetworkAvailable(requireContext())) {
            loadingView?.visibility = View.VISIBLE
        }
    }

    private fun initView(view: View) {
        //封面
        coverView = view.findViewById(R.id.iv_cover)
        // 加载中动画
        loadingView = view.findViewById(R.id.loading_view)
        // 播放进度條
        progressBar = view.findViewById(R.id.progress_bar)
        progressBar?.progress = 0

        // 播放
        playView = view.findViewById(R.id.play_view)
        // The URL comes from the arguments; with no "key_url" an empty string is passed to the
        // player.
        playView?.setPlayUrl(playUrl)

        "initView nick : $nick"
        // Looping is off so the player reports completion, which lets onPlayCompelete choose
        // between the next video and a replay.
        playView?.setLooping(false)
        // 播放状态监听
        playView?.setOnPlayStateListener(onPlayStateListener)
        // Playback always starts muted; onResume unmutes it outside preview mode, while preview
        // mode leaves muting to the audio switch flow.
        playView?.setMuted(true)

        //预览模式下设置音频焦点模式，并跟随音频开关切换静音
        if (isPreMode) {
            playView?.setAudioFocusMode(1)
            // Collection is tied to the view lifecycle, so it stops when the view is destroyed.
            handleAudioChanged(viewLifecycleOwner.lifecycleScope)
        } else {
            playView?.setAudioFocusMode(0)
        }
        val detector =
            GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
                // Fires only after the double-tap timeout has passed, so a double tap never also
                // toggles pause.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    //单击控制暂停或重新播放
                    //播放中暂停并显示封面，再次点击时继续播放
                    if (playView?.isPlaying() == true) {
                        coverView?.visibility = View.VISIBLE
                        loadingView?.visibility = View.GONE
                        playView?.pause()
                        dynamicInterface?.showControls()
                    } else {
                        coverView?.visibility = View.GONE
                        playView?.start()
                        dynamicInterface?.release()
                    }
                    return true
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    dynamicInterface?.pausePlayback()
                    return true
                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float,
                ): Boolean {
                    return true
                }

                override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                    return true
                }
            })
        // Every touch goes to the detector and is consumed here, so the player view gets no touch
        // events of its own.
        playView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                detector.onTouchEvent(event)
                return true
            }
        })
    }

    /**
     * Collects the shared switch only while the view is RESUMED; a true value unmutes both the
     * player and the host interface, and false mutes both.
     */
    private fun handleAudioChanged(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                audioSwitchFlow.collect {
                    playView?.setMuted(!it)
                    dynamicInterface?.setMuted(!it)
                }
            }
        }
    }

    /**
     * Starts the polling loop; each run of the runnable schedules the next one.
     */
    private fun postProgressUpdate() {
        handler.postDelayed(progressUpdateRunnable, 30)
    }

    override fun handleMessage(msg: Message?) {
    }
    private val progressUpdateRunnable: Runnable = object : Runnable {
        override fun run() {
            duration = playView?.getDuration() ?: 0
            val currentPosition = playView?.getCurrentPosition() ?: 0
            // For example, position 1500 ms and duration 6000 ms give a progress of 25, and the
            // loop keeps posting; once the position passes the duration the bar is set to 100 and
            // no further tick is posted.
            if (currentPosition <= duration) {
                progressBar?.progress = (currentPosition / duration.toFloat() * 100).toInt()
                //每隔30毫秒发送下一次进度更新
                handler.postDelayed(this, 30)
            } else {
                // 视频播放完毕
                progressBar?.progress = 100
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The state listener is detached before release so the player stops calling into this
        // fragment, then pending progress ticks are removed from the handler.
        playView?.setOnPlayStateListener(null)
        playView?.setMuted(true)
        playView?.release()
        playView = null
        handler.removeCallbacks(progressUpdateRunnable)
    }

    override fun onPause() {
        super.onPause()
        // When the Listener asks to keep playing, pause and mute are both skipped and the video
        // keeps running in the background.
        if (listener?.shouldKeepPlaying() == true) return
        playView?.pause()
        if (!isPreMode) {
            playView?.setMuted(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Also hides the cover that a single tap may have shown before the fragment was paused.
        playView?.start()
        coverView?.visibility = View.GONE
        if (!isPreMode) {
            playView?.setMuted(false)
        }
    }

    companion object {
        private fun findDynamicInterface(fragment: VideoDynamicFragment): CommonDynamicInterface? {
            var parent: Fragment? = fragment.parentFragment
            // Stops at the first ancestor that implements the interface; if none does, the
            // activity is tried, and null is returned otherwise.
            while (parent != null && parent !is CommonDynamicInterface) {
                parent = parent.parentFragment
            }
            return parent as? CommonDynamicInterface ?: fragment.activity as? CommonDynamicInterface
        }

        private fun findListener(fragment: VideoDynamicFragment): Listener? {
            var parent: Fragment? = fragment.parentFragment
            while (parent != null && parent !is Listener) {
                parent = parent.parentFragment
            }

            return parent as? Listener ?: fragment.activity as? Listener
        }

        private fun loadAudioSwitchFlow(): MutableStateFlow<Boolean> {
            return SelectFeedAudioSwitchHolder.getAudioSwitchFlow()
        }

        private fun readPlayUrl(fragment: VideoDynamicFragment): String {
            return fragment.arguments?.getString("key_url").orEmpty()
        }

        private fun readNick(fragment: VideoDynamicFragment): String {
            return fragment.arguments?.getString("key_nick").orEmpty()
        }

        private fun readIsPre(fragment: VideoDynamicFragment): Boolean {
            return fragment.arguments?.getBoolean("key_pre", false) ?: false
        }

        private fun createPlayStateListener(fragment: VideoDynamicFragment): BralefenPlayView.OnPlayStateListener {
            return object : BralefenPlayView.OnPlayStateListener {
                override fun onBufferingStart() {
                    //开始缓冲网络加载
                    fragment.loadingView?.visibility = View.VISIBLE
                }

                override fun onBufferingStop() {
                }

                override fun onSeekCompelete() {

                }

                override fun onError(what: Int, extra: Int) {
                    "onError what : $what  extra : $extra"
                    // The loading indicator is shown again on error, and nothing here hides it
                    // until a later progress or first-frame callback.
                    fragment.loadingView?.visibility = View.VISIBLE
                }

                override fun onPlayCompelete() {
                    //有下一个视频时播放下一个，否则重新播放当前视频
                    if (fragment.listener?.hasNextVideo() == true) {
                        fragment.listener?.onPlayNext()
                    } else {
                        fragment.playView?.replay()
                    }
                }

                override fun onPlayFirstFrame() {
                    //首帧
                    fragment.loadingView?.visibility = View.GONE
                    //进度条播放
                    startProgressUpdates(fragment)
                }

                override fun onProgress(total: Int, progress: Int) {
                    fragment.loadingView?.visibility = View.GONE
                }

                override fun onVideoSizeChanged(width: Int, height: Int) {
                }
            }
        }

        private fun startProgressUpdates(fragment: VideoDynamicFragment) {
            fragment.postProgressUpdate()
        }

        /**
         * The keys written here must match the ones read by readPlayUrl, readNick and readIsPre;
         * the preview flag chooses the audio focus mode and whether mute follows the audio switch.
         */
        fun newInstance(playUrl: String, nick: String, isPre: Boolean): VideoDynamicFragment {
            val bundle = Bundle().apply {
                putString("key_url", playUrl)
                putString("key_nick", nick)
                putBoolean("key_pre", isPre)
            }
            return VideoDynamicFragment().apply {
                arguments = bundle
            }
        }
    }

}
