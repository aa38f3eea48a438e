/*
 * Full-screen dialog hosting a GiftPanelFragment built from the arguments that show packs, and
 * sizing the panel container to the room render area. The listener and render area holder are
 * looked up lazily: first up the parent fragment chain, then on the activity. A collector on the
 * holder's renderAreaState copies each RoomRenderArea rect into the container's width and left
 * margin. Any dismissal, including a tap on the click area, notifies the listener.
 */
package com.bralefen.giftnew

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import com.bralefen.R
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import com.bralefen.fansgroup.R as FansGroupR
import com.bralefen.kotlin.extension.setViewMargins
import com.bralefen.kotlin.extension.setViewWidth
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.resources.R as ResourcesR
import com.bralefen.utils.DisplayUtils

class DialogGiftPanelFragment : DialogFragment(), GiftPanelFragment.Listener {

    interface Listener {
        fun onDismissed()
    }

    companion object {
        private const val GIFT_PANEL_TAG = "GiftPanel"

        /**
         * The argument keys written here must match the ones read in onCreate. The tag names the
         * dialog, while GIFT_PANEL_TAG names the child panel.
         */
        fun show(
            giftPanelWithData: GiftPanelWithData,
            landScape: Boolean,
            videoLand: Boolean,
            fragmentManager: FragmentManager,
            tag: String
        ) {
            DialogGiftPanelFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(
                        "key_gift_panel_with_data",
                        giftPanelWithData
                    )
                    putBoolean("key_land_scape", landScape)
                    putBoolean("key_video_land", videoLand)
                }
            }.show(fragmentManager, tag)
        }
    }

    /**
     * Resolved on first use and then cached, including a null result. A listener that becomes
     * reachable later is not picked up.
     */
    private val listenerProvider = lazy {
        findListener()
    }

    private val renderAreaProvider = lazy {
        findRenderAreaHolder()
    }

    private var containerView: View? = null

    private val renderArea get() = renderAreaProvider.value

    private val listener get() = listenerProvider.value

    // 从父 Fragment 链或 Activity 中查找 GetRenderAreaHolder
    private fun findRenderAreaHolder(): RenderAreaHolder? {
        var parent = parentFragment
        while (true) {
            if (parent == null) break
            if (parent is GetRenderAreaHolder) break
            parent = parent.parentFragment
        }
        return (parent as? GetRenderAreaHolder ?: activity as? GetRenderAreaHolder)?.getRenderAreaHolder()
    }

    private fun findListener(): Listener? {
        var parent = parentFragment
        while (true) {
            if (parent == null) break
            if (parent is Listener) break
            parent = parent.parentFragment
        }
        return parent as? Listener ?: activity as? Listener
    }

    override fun shouldKeepGiftView(): Boolean {
        return false
    }

    override fun getTheme(): Int {
        return FansGroupR.style.gift_panel_dialog_fragment_theme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DisplayUtils.refreshDisplayInfo()
        setStyle(STYLE_NO_FRAME, R.style.DialogGiftPanelFragment_Animation)

        // Only on first creation. After recreation the child manager restores the existing panel.
        // The !! throws if the arguments lack the parcelable, so the fragment must be created
        // through show.
        if (savedInstanceState == null) childFragmentManager.commit {
            val fragment = GiftPanelFragment.newInstance(
                BundleCompat.getParcelable(
                    requireArguments(),
                    "key_gift_panel_with_data",
                    GiftPanelWithData::class.java
                )!!,
                false,
                requireArguments().getBoolean("key_land_scape"),
                requireArguments().getBoolean("key_video_land")
            )
            replace(R.id.gift_panel_container, fragment, GIFT_PANEL_TAG)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window?.let {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = DisplayUtils.getColor(ResourcesR.color.gift_panel_status_bar_color)
            // Content is laid out edge-to-edge here. The inset listener therefore pads the decor
            // view's bottom by the navigation bar inset, e.g. a 48 px bar gives 48 px of padding.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, insets ->
                val statusBarPaddingBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                view.updatePadding(bottom = statusBarPaddingBottom)
                // Insets are returned unconsumed, so child views still receive them.
                insets
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_gift_panel_fragment_layout, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismissed()
    }

    override fun onStart() {
        super.onStart()
        // 取宿主 Activity 是否全屏，方便后续判断 setFlags
        val isFullscreen = (activity?.window?.attributes?.flags ?: 0) and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
        dialog!!.apply {
            window?.apply {
                val params = attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.MATCH_PARENT
                // Assigning attributes back is what makes the window apply the changed width and
                // height.
                attributes = params
                // 设置全面屏
                if (isFullscreen) {
                    setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerView = view.findViewById(R.id.gift_panel_container)
        val clickAreaView = view.findViewById<View>(R.id.click_area)
        clickAreaView?.setOnClickListener {
            // Allowing state loss lets the dismiss go through even after state has been saved.
            dismissAllowingStateLoss()
        }
        repeatOnResumed(Lifecycle.State.CREATED) {
            // Stops quietly without a holder; render area types other than
            // RoomRenderArea are ignored.
            val renderAreaHolder = renderArea ?: return@repeatOnResumed
            val flow = renderAreaHolder.renderAreaState
            flow.collect {
                if (it is RoomRenderArea) {
                    applyRenderBounds(it.adjustedRect)
                }
            }
        }
    }

    /**
     * A rect with left 100 and right 700 gives a width of 600 and a left margin of 100.
     */
    private fun applyRenderBounds(rect: Rect) {
        containerView?.setViewWidth(rect.width())
        containerView?.setViewMargins(left = rect.left)
    }
}
