package com.bralefen.fansgroup

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.ClubBean
import com.bralefen.fansgroup.target.FansGroupTargetFragment

/**
 * An anchor's fans group as a sheet at the bottom of the room: the user's membership (loaded
 * through [FansGroupManager]) over the group's target tab. One sheet per fragment manager, under
 * the tag [TAG].
 */
class FansGroupDialogFragment : FansGroupSheetDialogFragment() {

    val anchorId: String? get() = arguments?.getString(KEY_ANCHOR_ID)

    val selectedIndex: Int get() = arguments?.getInt(KEY_SELECTED_INDEX) ?: 0

    private var stateView: TextView? = null
    private var containerId = View.NO_ID

    /** The membership last shown; null before it is loaded or when the user is no member. */
    var club: ClubBean? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val density = context.resources.displayMetrics.density
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#1A1A1A"))
        }
        stateView = TextView(context).apply {
            setTextColor(Color.WHITE)
            textSize = 15f
            val pad = (14 * density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        root.addView(stateView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val content = FrameLayout(context).apply { id = R.id.fragment_container }
        containerId = content.id
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FansGroupManager.getInstance().setDialogShowing(true)
        refresh()
    }

    override fun onDestroyView() {
        FansGroupManager.getInstance().setDialogShowing(false)
        stateView = null
        super.onDestroyView()
    }

    /** Loads the membership again and puts a fresh target tab of the anchor in the sheet. */
    fun refresh() {
        val anchor = anchorId
        if (anchor.isNullOrEmpty()) {
            bindClub(null)
            return
        }
        FansGroupManager.getInstance().loadClubInfo(anchor) { bindClub(it) }
        if (containerId != View.NO_ID && isAdded && !childFragmentManager.isStateSaved) {
            childFragmentManager.beginTransaction()
                .replace(containerId, FansGroupTargetFragment.newInstance(anchor))
                .commitAllowingStateLoss()
        }
    }

    private fun bindClub(club: ClubBean?) {
        this.club = club
        val view = stateView ?: return
        view.text = when {
            club == null || !club.isMember -> FansGroupManager.fansGroupName
            else -> "${club.club_name.takeUnless { it.isNullOrEmpty() } ?: FansGroupManager.DEFAULT_CLUB_NAME}  Lv.${club.member_level}"
        }
    }

    companion object {
        const val TAG = "FansGroupDialogFragment"
        private const val KEY_ANCHOR_ID = "key_anchor_id"
        private const val KEY_SELECTED_INDEX = "key_selected_index"

        @JvmStatic
        @JvmOverloads
        fun newInstance(anchorId: String?, selectedIndex: Int = 0): FansGroupDialogFragment =
            FansGroupDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ANCHOR_ID, anchorId)
                    putInt(KEY_SELECTED_INDEX, selectedIndex)
                }
            }

        /**
         * Shows the anchor's group on this manager; a sheet already shown there is refreshed
         * when it is of the same anchor and replaced otherwise. (Not static for Java: the
         * dialog's own show(manager, tag) has that signature.)
         */
        @JvmOverloads
        fun show(manager: FragmentManager?, anchorId: String? = null, selectedIndex: Int = 0) {
            if (manager == null || manager.isStateSaved) return
            val shown = manager.findFragmentByTag(TAG) as? FansGroupDialogFragment
            if (shown != null) {
                if (shown.anchorId == anchorId) {
                    shown.refresh()
                    return
                }
                shown.dismissAllowingStateLoss()
            }
            newInstance(anchorId, selectedIndex).show(manager, TAG)
        }

        @JvmStatic
        @JvmOverloads
        fun show(activity: FragmentActivity?, anchorId: String?, selectedIndex: Int = 0) {
            if (activity == null || activity.isFinishing) return
            show(activity.supportFragmentManager, anchorId, selectedIndex)
        }

        @JvmStatic
        fun show(activity: FragmentActivity?, anchor: AuchorBean?) {
            show(activity, anchor?.getUid())
        }

        /** Closes the sheet this manager shows, if any. */
        @JvmStatic
        fun dismiss(manager: FragmentManager?) {
            (manager?.findFragmentByTag(TAG) as? DialogFragment)?.dismissAllowingStateLoss()
        }

        @JvmStatic
        fun dismiss(activity: FragmentActivity?) {
            dismiss(activity?.supportFragmentManager)
        }
    }
}
