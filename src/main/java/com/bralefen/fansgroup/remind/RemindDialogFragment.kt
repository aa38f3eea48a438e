package com.bralefen.fansgroup.remind

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bralefen.fansgroup.FansGroupDialogFragment
import com.engine.glide.GlideImageLoader
import kotlinx.parcelize.Parcelize

/**
 * The reminder an anchor's fans group sends to a member in the room (a chat message): the
 * anchor's picture and name, the text, and a button that opens the anchor's fans group.
 */
class RemindDialogFragment : DialogFragment() {

    /** One reminder: who sends it, its text, the days it is about, its kind and its price in beans. */
    @Parcelize
    data class Remind(
        val headimg: String?,
        val name: String?,
        val text: String?,
        val anchor: String?,
        val day: Int,
        val type: Int,
        val bean: Int
    ) : Parcelable

    val remind: Remind? get() = arguments?.getParcelable(KEY_REMIND)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val density = context.resources.displayMetrics.density
        val remind = remind
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.WHITE)
            val pad = (20 * density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        val avatar = ImageView(context).apply { id = View.generateViewId() }
        root.addView(avatar, LinearLayout.LayoutParams((56 * density).toInt(), (56 * density).toInt()))
        if (!remind?.headimg.isNullOrEmpty()) {
            GlideImageLoader.getInstance().loadImage(remind?.headimg, avatar)
        }
        root.addView(TextView(context).apply {
            tag = TAG_NAME
            text = remind?.name
            setTextColor(Color.BLACK)
            textSize = 16f
        })
        root.addView(TextView(context).apply {
            tag = TAG_TEXT
            text = remind?.text
            setTextColor(Color.DKGRAY)
            textSize = 14f
            gravity = Gravity.CENTER
        })
        root.addView(TextView(context).apply {
            tag = TAG_BUTTON
            text = "去看看"
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#FF3B6B"))
            gravity = Gravity.CENTER
            val pad = (10 * density).toInt()
            setPadding(pad * 2, pad, pad * 2, pad)
            setOnClickListener { openFansGroup() }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = (16 * density).toInt()
        })
        return root
    }

    /** Closes the reminder and opens the fans group of its anchor in the same room. */
    private fun openFansGroup() {
        val anchor = remind?.anchor
        val manager = parentFragmentManager
        dismissAllowingStateLoss()
        if (!anchor.isNullOrEmpty()) {
            FansGroupDialogFragment.show(manager, anchor)
        }
    }

    companion object {
        const val TAG = "RemindDialogFragment"
        const val TAG_NAME = "remind_name"
        const val TAG_TEXT = "remind_text"
        const val TAG_BUTTON = "remind_button"
        private const val KEY_REMIND = "key_remind"

        @JvmStatic
        fun newInstance(remind: Remind): RemindDialogFragment = RemindDialogFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_REMIND, remind) }
        }

        /** Closes the reminder that this manager shows, if any. */
        @JvmStatic
        fun dismiss(manager: FragmentManager?) {
            (manager?.findFragmentByTag(TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        }
    }
}
