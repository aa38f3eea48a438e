package com.bralefen.video.bottom

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.video.bottom.event.DynamicCommentsEvent
import com.bralefen.video.view.VideoDetailInputView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The comment entry under a dynamic: it shows the text being typed (or the hint) and a tap asks
 * the host page (a [VideoDetailInputView.InputCallback]) for the input.
 */
class DynamicVideoCommentsFragment : Fragment() {

    private var entryText: TextView? = null
    private var events: Flow<DynamicCommentsEvent>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER_VERTICAL
            hint = HINT
            setOnClickListener { (parentFragment as? VideoDetailInputView.InputCallback)?.onInputClick(false) }
            entryText = this
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val flow = events ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                flow.collect { event ->
                    if (event is DynamicCommentsEvent.InputDisplayTextEvent) {
                        entryText?.text = if (TextUtils.isEmpty(event.text)) "" else event.text
                    }
                }
            }
        }
    }

    internal fun bind(events: Flow<DynamicCommentsEvent>) {
        this.events = events
    }

    companion object {
        private const val HINT = "说点什么..."

        fun newInstance(): DynamicVideoCommentsFragment = DynamicVideoCommentsFragment()
    }
}

/** Hands the page's events to its comments fragment, which shows them once its view exists. */
fun bindCommentEvents(fragment: DynamicVideoCommentsFragment, events: Flow<DynamicCommentsEvent>) {
    fragment.bind(events)
}
