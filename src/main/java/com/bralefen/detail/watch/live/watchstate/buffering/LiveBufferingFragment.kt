/*
 * Offers only a factory that builds the fragment with an empty argument bundle; it defines no view
 * or behaviour of its own.
 */
package com.bralefen.detail.watch.live.watchstate.buffering

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * 视频播放器缓冲 fragment
 */
class LiveBufferingFragment : Fragment() {

    companion object {
        fun newInstance() =
            LiveBufferingFragment().apply {
                arguments = Bundle()
            }
    }
}
