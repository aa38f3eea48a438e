package com.bralefen.musicplayer.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import kotlinx.coroutines.launch

/**
 * The room's fixed lyrics line: the song that plays in the room, as its host's music runtime
 * ([MusicRuntimeProvider], the parent fragment) tells it; nothing shows while no song plays.
 */
class MusicFixedLyricsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { visibility = View.GONE }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val runtime = parentFragment as? MusicRuntimeProvider ?: return
        val text = view as TextView
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                runtime.musicSongingFlow.collect { songing ->
                    val name = songing?.song?.song_name
                    text.text = name
                    text.visibility = if (name.isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            }
        }
    }
}
