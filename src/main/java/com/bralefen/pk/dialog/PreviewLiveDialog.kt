package com.bralefen.pk.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bralefen.pk.bean.PreviewLiveH5Bean

/**
 * The preview before linking or going live: lists the modes that the bean in the arguments ("data")
 * offers, the bean's mode marked, and reports the picked mode's number (0 video, 1 audio, 2 ar) to
 * the listener. Closing it without a pick reports a cancel.
 */
class PreviewLiveDialog : DialogFragment() {

    private var selectListener: OnVirtualLiveSelectListener? = null
    private var picked = false

    /** Whether the beauty panel opens with the preview. */
    var openBeauty: Boolean = true
        private set

    fun setOnVirtualLiveSelectListener(listener: OnVirtualLiveSelectListener?) {
        selectListener = listener
    }

    fun setOpenBeauty(open: Boolean) {
        openBeauty = open
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val bean = arguments?.getParcelable<PreviewLiveH5Bean>("data")
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        val title = TextView(context)
        title.text = if (bean?.isLink == true) "选择连麦方式" else "选择开播方式"
        root.addView(title)
        offeredModes(bean?.modeList, bean?.disabled).forEach { mode ->
            val button = Button(context)
            button.text = linkModeName(mode)
            button.isSelected = TextUtils.equals(mode, bean?.mode)
            button.setOnClickListener {
                picked = true
                selectListener?.onModeSelected(LINK_MODES.indexOf(mode))
                dismissAllowingStateLoss()
            }
            root.addView(button)
        }
        return root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!picked) {
            selectListener?.onSelectCancelled()
        }
    }
}
