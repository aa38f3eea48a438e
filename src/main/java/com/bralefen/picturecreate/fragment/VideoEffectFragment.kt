/*
 * Plays the first item selected in PhotoSelectManager as a looping, muted video preview and
 * mirrors its progress in a ProgressBar. The view is wired in onViewCreated. When the player
 * reports its first frame, a runnable on a main-looper WeakHandler starts polling the player every
 * 30 ms until the position passes the reported length. Pause and resume follow the fragment
 * lifecycle, and onDestroy detaches the listener, releases the player and cancels the pending
 * poll.
 */
package com.bralefen.picturecreate.fragment

import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.detail.view.LoadingView
import com.bralefen.picturecreate.PhotoSelectManager
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.play.BralefenPlayView

class VideoEffectFragment : BaseFragment(), WeakHandler.IHandler {
    private var player: BralefenPlayView? = null
    private var progressBar: ProgressBar? = null
    private var coverView: ImageView? = null
    private var loadingView: LoadingView? = null
    /**
     * Used only to post progressRunnable; handleMessage is empty because no messages are sent.
     */
    private val handler= WeakHandler(this, Looper.getMainLooper())

    private var currentPosition = 0
    private val photoSelectManager: PhotoSelectManager by lazy {
        PhotoSelectManager.getInstance()
    }

    companion object {
        fun create(): VideoEffectFragment {
            return VideoEffectFragment()
        }
    }

    private val playStateListener: BralefenPlayView.SimpleOnPlayStateListener by lazy {
        object : BralefenPlayView.SimpleOnPlayStateListener() {
            /**
             * Polling starts at the first rendered frame rather than at startPlay.
             */
            override fun onPlayFirstFrame() {
                startProgressUpdates()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.uh, container, false)
        return root
    }

    private fun initView(root: View) {
        coverView = root.findViewById(R.id.mu)
        loadingView = root.findViewById(R.id.nC)
        progressBar = root.findViewById(R.id.lL)
        progressBar?.progress = 0

        player = root.findViewById(R.id.iK)
        val selectedMap = photoSelectManager.getSelectedMap()
        val photoList = ArrayList<PhotoItem>()
        // Copies the selected values in the map's iteration order; indexing below needs at least
        // one selected item and plays whichever comes first.
        for ((_, value) in selectedMap) {
            photoList.add(value)
        }
        val item = photoList[0]
        val selectedPath = item.path
        player?.setVideoPath(selectedPath)
        player?.setLooping(true)
        player?.setMute(true)
        player?.setOnPlayStateListener(playStateListener)
        player?.startPlay(0)
    }

    override fun handleMessage(msg: Message?) {
    }

    private fun startProgressUpdates() {
        handler.postDelayed(progressRunnable, 30)
    }

    // Polls the player every 30 ms until playback passes the end, then fills the bar.
    private val progressRunnable: Runnable = object: Runnable {
        override fun run() {
            // currentPosition receives the total length from getDuration, and the local duration
            // receives the playback position; a null player yields 0 for both.
            currentPosition = player?.getDuration() ?: 0
            val duration = player?.getCurrentPosition() ?: 0
            if(duration <= currentPosition) {
                // Example: position 1500 of a 6000 length gives 25 percent. Only this branch
                // schedules the next poll, so polling stops once the position exceeds the length
                // and the bar is set to full.
                val percent = duration.toFloat() / currentPosition.toFloat() * 100
                progressBar?.progress = percent.toInt()
                handler.postDelayed(this, 30)
            }else{
                progressBar?.progress = 100
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.setOnPlayStateListener(null)
        player?.release()
        player = null
        // Cancels any queued poll so the runnable stops running after the fragment is destroyed.
        handler.removeCallbacks(progressRunnable)
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        player?.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }
}
