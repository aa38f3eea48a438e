package com.bralefen.live.quit.caption

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.engine.glide.GlideImageLoader

/**
 * The end-of-live credits: the caption groups (richest senders, company kept, new fans), each
 * with its icon, title and names, roll up the screen like a film's closing credits. The
 * groups come with the fragment (the room's push at the end of a live) or, when none are given,
 * from the end-caption request for the live. A tap, or the end of the roll when [ARG_AUTO_CLOSE]
 * is set, closes the credits; opened from the quit dialog, closing them leaves the room.
 */
class CaptionFragment : Fragment() {

    /** The host hears when the credits are closed. */
    interface OnFragmentInteractionListener {
        fun onCaptionFinished() {}
    }

    private var listener: OnFragmentInteractionListener? = null
    private var animator: ValueAnimator? = null
    private var content: LinearLayout? = null
    private var scroll: ScrollView? = null
    private var finished = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnFragmentInteractionListener
            ?: parentFragment as? OnFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = FrameLayout(context)
        // Full screen, the credits cover the room; otherwise they roll over it.
        if (arguments?.getBoolean(ARG_FULL_SCREEN) == true) {
            root.setBackgroundColor(Color.argb(0xE6, 0, 0, 0))
        }
        root.isClickable = true
        root.setOnClickListener { finish() }
        val scrollView = ScrollView(context)
        scrollView.isVerticalScrollBarEnabled = false
        scrollView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) root.performClick()
            true
        }
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.gravity = Gravity.CENTER_HORIZONTAL
        scrollView.addView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(scrollView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        content = list
        scroll = scrollView
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        val groups = args?.getParcelableArrayList<CaptionGroup>(ARG_GROUPS)
        if (!groups.isNullOrEmpty()) {
            show(groups)
            return
        }
        val liveId = args?.getString(ARG_LIVE_ID).orEmpty()
        if (liveId.isEmpty()) {
            finish()
            return
        }
        GetEndCaptionUseCase(GetEndCaptionServiceImpl).execute(GetEndCaptionParams(liveId)) { result ->
            if (!isAdded || finished) return@execute
            result.either({ finish() }, { list -> if (list.isEmpty()) finish() else show(list) })
        }
    }

    private fun show(groups: List<CaptionGroup>) {
        val list = content ?: return
        val context = list.context
        val density = context.resources.displayMetrics.density
        val screen = context.resources.displayMetrics.heightPixels
        // A screen's height of space before and after the names, so the roll starts and ends
        // on an empty screen.
        list.addView(View(context), LinearLayout.LayoutParams(1, screen))
        for (group in groups) {
            val icon = ImageView(context)
            list.addView(icon, LinearLayout.LayoutParams((48 * density).toInt(), (48 * density).toInt()).apply {
                topMargin = (24 * density).toInt()
            })
            GlideImageLoader.getInstance().loadImage(group.icon, icon)
            list.addView(textView(context, group.name, 18f, Color.rgb(0xFF, 0xD7, 0x00)))
            for (name in group.names) {
                list.addView(textView(context, name, 15f, Color.WHITE))
            }
        }
        list.addView(View(context), LinearLayout.LayoutParams(1, screen))
        list.post { roll() }
    }

    private fun textView(context: Context, text: String, size: Float, color: Int) = TextView(context).apply {
        this.text = text
        textSize = size
        setTextColor(color)
        gravity = Gravity.CENTER
        setPadding(0, (6 * context.resources.displayMetrics.density).toInt(), 0, 0)
    }

    private fun roll() {
        val scrollView = scroll ?: return
        val range = (content?.height ?: 0) - scrollView.height
        if (range <= 0) {
            return
        }
        animator = ValueAnimator.ofInt(0, range).apply {
            duration = range * MS_PER_PX
            interpolator = LinearInterpolator()
            addUpdateListener { scrollView.scrollTo(0, it.animatedValue as Int) }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    if (arguments?.getBoolean(ARG_AUTO_CLOSE) == true) {
                        finish()
                    }
                }
            })
            start()
        }
    }

    /** Closes the credits; opened from the quit dialog, it also leaves the room. */
    fun finish() {
        if (finished) return
        finished = true
        animator?.cancel()
        listener?.onCaptionFinished()
        val fromQuitLive = arguments?.getBoolean(ARG_FROM_QUIT_LIVE) == true
        if (isAdded) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (fromQuitLive) {
                activity?.finish()
            }
        }
    }

    override fun onDestroyView() {
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_LIVE_ID = "live_id"
        private const val ARG_GROUPS = "caption_groups"
        private const val ARG_FULL_SCREEN = "full_screen"
        private const val ARG_AUTO_CLOSE = "auto_close"
        private const val ARG_FROM_QUIT_LIVE = "from_quit_live"

        /** Speed of the roll: 1 px each 12 ms. */
        private const val MS_PER_PX = 12L

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            liveId: String,
            captionGroups: List<CaptionGroup>? = null,
            fullScreen: Boolean = false,
            autoClose: Boolean = false,
            fromQuitLive: Boolean = false
        ): CaptionFragment = CaptionFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_LIVE_ID, liveId)
                captionGroups?.let { putParcelableArrayList(ARG_GROUPS, ArrayList(it)) }
                putBoolean(ARG_FULL_SCREEN, fullScreen)
                putBoolean(ARG_AUTO_CLOSE, autoClose)
                putBoolean(ARG_FROM_QUIT_LIVE, fromQuitLive)
            }
        }
    }
}
