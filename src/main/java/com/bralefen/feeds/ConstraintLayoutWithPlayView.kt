package com.bralefen.feeds

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.play.BralefenPlayView

/**
 * A card that plays a live stream in one of its views (the play container): the list's auto-play
 * controller hands it a player ([startPlay] with the player), which plays the stream of the
 * sn, usign, pull url and encode set on the card; the player's events come back through the open
 * hooks ([onBufferingStart] ... [onPlayFirstFrame]).
 */
open class ConstraintLayoutWithPlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var playContainer: ViewGroup? = null
    private var playView: BralefenPlayView? = null
    private var playSn: String? = null
    private var playUsign: String? = null
    private var pullUrl: String? = null
    private var encode: String? = null
    private var mute = false

    fun setPlayContainer(container: ViewGroup) {
        playContainer = container
    }

    fun getPlaySn(): String? = playSn

    fun setPlaySn(sn: String?) {
        playSn = sn
    }

    fun getPlayUsign(): String? = playUsign

    fun setPlayUsign(usign: String?) {
        playUsign = usign
    }

    fun setPullUrl(url: String?) {
        pullUrl = url
    }

    fun setEncode(encode: String?) {
        this.encode = encode
    }

    fun isPlaying(): Boolean = playView?.isPlaying == true

    /** Puts [view] under the play container's other children and plays the card's stream in it. */
    fun startPlay(view: BralefenPlayView?) {
        if (view == null) return
        resetPlay()
        (view.parent as? ViewGroup)?.removeView(view)
        playContainer?.addView(view, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        playView = view
        startPlay()
    }

    /** Plays the card's current stream in the player it holds (none: nothing plays). */
    fun startPlay() {
        val view = playView ?: return
        view.setMute(mute)
        view.setLiveSource(playSn, playUsign, pullUrl, encode)
        view.startPlay()
    }

    fun stopPlay() {
        playView?.stopPlay()
    }

    /** Stops and takes the player out of the card. */
    fun resetPlay() {
        val view = playView ?: return
        view.stopPlay()
        (view.parent as? ViewGroup)?.removeView(view)
        playView = null
    }

    fun setMute(mute: Boolean) {
        this.mute = mute
        playView?.setMute(mute)
    }

    open fun onBufferingStart() {
    }

    open fun onBufferingStop() {
    }

    /** A failed stream leaves the card without a player. */
    open fun onError(what: Int, extra: Int) {
        resetPlay()
    }

    open fun onPlayCompelete() {
    }

    open fun onPlayFirstFrame() {
    }
}
