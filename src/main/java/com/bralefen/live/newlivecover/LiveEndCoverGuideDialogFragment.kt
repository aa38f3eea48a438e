/*
 * Shows a fixed-size guide dialog with three rounded example cover images and an optional tip text
 * passed through newInstance arguments. It cannot be cancelled by back or outside touch, so it
 * closes only through the optimize button, which first opens NewLiveCoverActivity with a source
 * label, or through the close icon. A guide event is reported in onDestroy, so it fires however
 * the dialog goes away, and it keeps the host's fullscreen flag.
 */
package com.bralefen.live.newlivecover

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.resources.utils.Resource
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite

class LiveEndCoverGuideDialogFragment : androidx.fragment.app.DialogFragment() {

    /**
     * Read from arguments in onCreate and shown in tv_tips; a null value leaves the text empty.
     */
    private var tips: String? = null

    companion object {

        private const val KEY_TIPS = "key_tips"

        @JvmStatic
        fun newInstance(tips: String?): LiveEndCoverGuideDialogFragment {
            // Stored in arguments so the tip survives fragment recreation.
            val bundle = Bundle()
            bundle.putString(KEY_TIPS, tips)
            return LiveEndCoverGuideDialogFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No frame, so the look comes entirely from the style and layout.
        setStyle(STYLE_NO_FRAME, R.style.LiveEndCoverGuideDialogStyle)
        arguments?.let {
            tips = it.getString(KEY_TIPS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_live_end_cover_guide, container, false)
    }

    override fun onDestroy() {
        // Reported on destroy, covering both the optimize and close paths.
        FinderEventsManager.reportCoverGuideEvent(
            UserUtilsLite.getUserId(),
            UserUtils.getUserLevel(),
            PreferenceManager.getLiveCoverState(),
            "直播结束页-封面优化提醒弹窗"
        )
        super.onDestroy()
    }


    override fun onStart() {
        super.onStart()
        val flag = activity?.window?.attributes?.flags ?: 0
        // Parsed as (flag and FLAG_FULLSCREEN) != 0 because infix calls bind tighter than !=; with
        // no activity the flags are 0 and noTitleBar is false.
        val noTitleBar = flag and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0;

        val dialog: Dialog? = dialog
        dialog!!.window?.also { window ->
            val attr = window.attributes
            // Fixed 315 by 309 dp, converted to pixels and applied on every start.
            attr.width = Resource.dpToPx(315)
            attr.height = Resource.dpToPx(309)
            window.attributes = attr

            if (noTitleBar) {
                //宿主页面全屏时弹窗也保持全屏
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
        }
        // Back press and outside touches no longer dismiss; only the two buttons do.
        dialog?.setCancelable(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val imageView1 = view.findViewById<ImageView>(R.id.iv_cover_example_1)
        val imageView2 = view.findViewById<ImageView>(R.id.iv_cover_example_2)
        val imageView3 = view.findViewById<ImageView>(R.id.iv_cover_example_3)


        // Each example is drawn with a 6 dp radius on all four corners.
        GlideImageLoader.getInstance().loadRoundImage(R.drawable.live_cover_example_1,imageView1,
            Resource.dpToPxFloat(6f),Resource.dpToPxFloat(6f),
            Resource.dpToPxFloat(6f), Resource.dpToPxFloat(6f)
        )
        GlideImageLoader.getInstance().loadRoundImage(R.drawable.live_cover_example_2,imageView2,
            Resource.dpToPxFloat(6f),Resource.dpToPxFloat(6f),
            Resource.dpToPxFloat(6f), Resource.dpToPxFloat(6f)
        )
        GlideImageLoader.getInstance().loadRoundImage(R.drawable.live_cover_example_3,imageView3,
            Resource.dpToPxFloat(6f),Resource.dpToPxFloat(6f),
            Resource.dpToPxFloat(6f), Resource.dpToPxFloat(6f)
        )

        view.findViewById<TextView>(R.id.tv_optimize_cover).setOnClickListener {
            // Context is null once the fragment is detached, so the click is ignored then.
            val context = context ?: return@setOnClickListener
            NewLiveCoverActivity.start(context, "直播结束页-封面优化提醒弹窗-封面优化按钮")
            // Allows dismissal even after the host has saved its state.
            dismissAllowingStateLoss()
        }
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The safe call skips the tip when the layout has no tv_tips view.
        view.findViewById<TextView>(R.id.tv_tips)?.setText(tips)
    }

}
