/*
 * Shows the confirmation sheet for quitting a live room, styled as a right-side panel when land is
 * set and as a bottom sheet otherwise. newInstance packs the flags into a Bundle, and onCreate
 * reads them back before the style and layout are chosen. onViewCreated binds the views, then
 * calls updateLayout, which decides between the hailiao matching panel, a wanliu message and plain
 * close buttons. Button handlers dismiss the dialog and either forward quit and caption requests
 * to a host context implementing QuitLiveConfirmDialogFragment.OnFragmentInteractionListener or
 * join through HailiaoManager.
 */
package com.bralefen.live.quit

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.hailiao.manager.HailiaoManager
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.resources.utils.Resource
import com.bralefen.user.UserUtilsLite
import java.util.Random

class QuitLiveConfirmDialogHailiaoFragment : DialogFragment() {
    /**
     * These flags are filled in onCreate from the arguments; updateLayout may later overwrite
     * wanliu, hailiao and land.
     */
    private var showCaption = false

    private var liveId: String? = null

    private var wanliu: String? = null

    /**
     * updateLayout forces this to false whenever wanliu is non-empty or land is true.
     */
    private var hailiao = false

    private var land = false

    private var avatarImage: ImageView? = null

    private var matchingAvatar: ImageView? = null

    private var onlineCountText: TextView? = null

    private var lottieAnimation: LottieAnimationView? = null

    private var hailiaoLayout: RelativeLayout? = null

    private var wanliuLayout: RelativeLayout? = null

    private var wanliuText: TextView? = null

    private var hailiaoButton: View? = null

    private var normalButton: View? = null

    private var captionButton: View? = null

    /**
     * This is set only when the attached context implements the interface and is cleared in
     * onDetach; each call through it is null-safe, so a host without it just gets no quit or
     * caption callbacks.
     */
    private var listener: QuitLiveConfirmDialogFragment.OnFragmentInteractionListener? = null

    private fun onNormalButtonClick(view: View) {
        dialog!!.dismiss()
    }

    /**
     * Without a liveId only the dismissal happens; with one, the host is told first, then
     * CaptionFragment is added and HailiaoManager records the choice.
     */
    private fun onCaptionButtonClick(view: View) {
        liveId?.let {
            listener?.onCaptionClick()
            showCaptionFragment(it)
            HailiaoManager.getInstance().onCaptionSelected(liveId)
        }
        dialog!!.dismiss()
    }

    private fun onLeaveButtonClick(view: View) {
        dialog!!.dismiss()
        listener?.onQuitLive()
    }

    /**
     * The liveId, which may be null, is passed straight to HailiaoManager before the dialog
     * closes.
     */
    private fun onHailiaoJoinClick(view: View) {
        HailiaoManager.getInstance().joinHailiao(liveId)
        dialog!!.dismiss()
    }

    private fun onHailiaoButtonClick(view: View) {
        dialog!!.dismiss()
    }


    private fun onCancelButtonClick(view: View) {
        dialog!!.dismiss()
    }

    /**
     * commitAllowingStateLoss keeps the add from throwing if state was already saved, though the
     * transaction can then be lost on restore.
     */
    private fun showCaptionFragment(liveId: String) {
        (fragmentManager?.beginTransaction())?.add(CaptionFragment.newInstance(liveId, fromQuitLive = true),
                "CaptionFragment")?.commitAllowingStateLoss()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is QuitLiveConfirmDialogFragment.OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // These keys must match the ones newInstance writes; absent strings stay null and
            // absent booleans read as false.
            showCaption = args.getBoolean("KEY_SHOW_CAPTION")
            liveId = args.getString("key_quit_live_live_id")
            wanliu = args.getString("key_quit_live_wanliu")
            hailiao = args.getBoolean("key_quit_live_hailiao", false)
            land = args.getBoolean("key_quit_live_land", false)
        }
        // setStyle has to run before the dialog is created, so the land choice between the
        // right-side and bottom styles is made here.
        setStyle(STYLE_NORMAL, if (land) com.bralefen.baseui.R.style.RightDialogStyle else com.bralefen.baseui.R.style.BottomDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (land) {
            inflater.inflate(R.layout.dialog_quit_live_hailiao_land, container, false)
        } else {
            inflater.inflate(R.layout.dialog_quit_live_hailiao, container, false)
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            // Size is applied in onStart, once the dialog window exists. With land set, the panel
            // is 288dp wide, full height and on the right; otherwise it is full screen and
            // anchored at the bottom.
            val window = dialog!!.window
            if (window != null) {
                val params = window.attributes
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                if (land) {
                    params.width = Resource.dpToPx(288)
                }
                params.gravity = if (land) Gravity.RIGHT else Gravity.BOTTOM
                window.attributes = params
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        avatarImage = view.findViewById(R.id.iv_my_avatar)
        matchingAvatar = view.findViewById(R.id.iv_matching_avatar)
        onlineCountText = view.findViewById(R.id.tv_online_count)
        // A positive cached living_num is shown as is; otherwise the count is random, from 1000 to
        // 2999, since nextInt(2000) yields 0 to 1999.
        if (HailiaoManager.getInstance().getGuideInfo() != null && HailiaoManager.getInstance().getGuideInfo()!!.living_num > 0L) {
            onlineCountText?.text = HailiaoManager.getInstance().getGuideInfo()?.living_num.toString() + "在线的人"
        } else {
            val onlineNum = Random().nextInt(2000) + 1000
            onlineCountText?.text = onlineNum.toString() + "在线的人"
        }
        lottieAnimation = view.findViewById(R.id.lottie_matching)
        lottieAnimation?.playAnimation()

        // The count above is computed before this refresh is requested.
        HailiaoManager.getInstance().refreshGuideInfo()

        // Both avatar views are force-unwrapped, so the layouts must contain iv_my_avatar and
        // iv_matching_avatar. The matching avatar comes from the first matching user and is null
        // when there is none.
        GlideImageLoader.getInstance().loadImage(UserUtilsLite.getUserAvatar(), avatarImage!!, com.bralefen.basecomponent.R.drawable.avatar_default)

        GlideImageLoader.getInstance().loadImage(HailiaoManager.getInstance().getGuideInfo()?.matching_users?.firstOrNull()?.avatar, matchingAvatar!!, com.bralefen.basecomponent.R.drawable.avatar_default)

        captionButton = view.findViewById(R.id.btn_caption)
        captionButton?.setOnClickListener { this.onCaptionButtonClick(it) }
        // btn_leave, btn_hailiao_join and view_cancel are used without a null check, so both
        // layouts must define them; the other buttons are optional.
        view.findViewById<View>(R.id.btn_leave).setOnClickListener { onLeaveButtonClick(it) }
        view.findViewById<View>(R.id.btn_hailiao_join).setOnClickListener { onHailiaoJoinClick(it) }
        hailiaoButton = view.findViewById(R.id.btn_hailiao_close)
        hailiaoButton?.setOnClickListener { onHailiaoButtonClick(it) }
        view.findViewById<View>(R.id.view_cancel).setOnClickListener { onCancelButtonClick(it) }
        normalButton = view.findViewById(R.id.btn_normal_close)
        normalButton?.setOnClickListener { onNormalButtonClick(it) }

        hailiaoLayout = view.findViewById(R.id.layout_hailiao)
        wanliuLayout = view.findViewById(R.id.layout_wanliu)
        wanliuText = view.findViewById(R.id.tv_wanliu)
        // This first call uses the Bundle values, so the initial render matches the arguments.
        updateLayout(showCaption, wanliu, hailiao, land)
    }

    /**
     * This is public so a caller can re-apply flags to a shown dialog. Before onViewCreated the
     * view fields are null, so only the fields change and the event is still reported. Example: a
     * non-empty wanliu with hailiao true shows the wanliu panel, clears hailiao, shows the normal
     * close button and reports task-ing.
     */
    fun updateLayout(showCaption: Boolean, wanliu: String?, hailiao: Boolean, land: Boolean) {
        this.wanliu = wanliu
        this.hailiao = hailiao
        this.land = land

        if (TextUtils.isEmpty(this.wanliu)) {
            wanliuLayout?.visibility = View.GONE
        } else {
            wanliuLayout?.visibility = View.VISIBLE
            wanliuText?.text = this.wanliu
            // A non-empty wanliu message takes precedence over the hailiao panel.
            this.hailiao = false
        }

        if (this.land) {
            // In land mode the hailiao panel is never shown.
            this.hailiao = false
        }

        if (this.hailiao) {
            hailiaoButton?.visibility = View.VISIBLE
            normalButton?.visibility = View.GONE
            hailiaoLayout?.visibility = View.VISIBLE
        } else {
            hailiaoLayout?.visibility = View.GONE
            hailiaoButton?.visibility = View.GONE
            normalButton?.visibility = View.VISIBLE
        }

        if (showCaption) {
            captionButton?.visibility = View.VISIBLE
        } else {
            captionButton?.visibility = View.GONE
        }

        // An event is reported on every call, so repeated calls report repeatedly; connect_talk is
        // sent only when the hailiao panel ends up shown.
        if (this.hailiao) {
            FinderEventsManager.reportQuitLiveDialog(UserUtilsLite.getUserId(),"connect_talk")
        } else {
            FinderEventsManager.reportQuitLiveDialog(UserUtilsLite.getUserId(), "task-ing")
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(showCaption: Boolean, liveId: String?, wanliu: String?, hailiao: Boolean, land: Boolean): QuitLiveConfirmDialogHailiaoFragment {
            val fragment = QuitLiveConfirmDialogHailiaoFragment()

            val args = Bundle()

            args.putBoolean("KEY_SHOW_CAPTION", showCaption)

            // Null strings are left out of the Bundle; onCreate then reads them back as null,
            // which has the same effect.
            if (liveId != null) {
                args.putString("key_quit_live_live_id", liveId)
            }
            if (wanliu != null) {
                args.putString("key_quit_live_wanliu", wanliu)
            }
            args.putBoolean("key_quit_live_hailiao", hailiao)

            args.putBoolean("key_quit_live_land", land)

            fragment.arguments = args
            return fragment
        }
    }


}
