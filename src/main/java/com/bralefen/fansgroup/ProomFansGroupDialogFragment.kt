package com.bralefen.fansgroup

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.fansgroup.adapter.ProomFansGroupAuchorsAdapter
import com.bralefen.fansgroup.bean.ProomFansGroupAuchorBean
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.proom.bean.ProomUser

/**
 * The fans groups of a party room's seated users, as a sheet at the bottom of the room: the users
 * in a row ([ProomFansGroupAuchorsAdapter]); picking one marks it, tells the listener and shows
 * that user's fans-group target tab. Closing the sheet tells the listener too.
 */
class ProomFansGroupDialogFragment : FansGroupSheetDialogFragment() {

    interface Listener {
        /** A seated user was picked. */
        fun onAuchorSelected(auchorUid: String?)

        /** The sheet was closed. */
        fun onTaiReset()
    }

    private var listener: Listener? = null
    private var containerId = View.NO_ID

    private val users: List<ProomUser>
        get() = arguments?.let { BundleCompat.getParcelableArrayList(it, KEY_USERS, ProomUser::class.java) }.orEmpty()

    /** The listener given to show, else the parent fragment when it is one (after a re-creation). */
    private fun currentListener(): Listener? = listener ?: parentFragment as? Listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#1A1A1A"))
        }
        val row = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            setPadding(pad, pad, pad, pad)
            clipToPadding = false
        }
        val adapter = ProomFansGroupAuchorsAdapter(object : ProomFansGroupAuchorsAdapter.Listener {
            override fun onAuchorClick(auchor: ProomFansGroupAuchorBean?) {
                val uid = auchor?.user?.getUserId() ?: return
                (row.adapter as? ProomFansGroupAuchorsAdapter)?.selectAuchor(auchor)
                select(uid)
            }
        })
        adapter.updateItems(users.map { ProomFansGroupAuchorBean().apply { user = it } })
        row.adapter = adapter
        root.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val content = FrameLayout(context).apply { id = R.id.fragment_container }
        containerId = content.id
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    private fun select(uid: String) {
        currentListener()?.onAuchorSelected(uid)
        if (containerId != View.NO_ID && isAdded && !childFragmentManager.isStateSaved) {
            childFragmentManager.beginTransaction()
                .replace(containerId, FansGroupTargetFragment.newInstance(uid))
                .commitAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        currentListener()?.onTaiReset()
    }

    companion object {
        const val TAG = "ProomFansGroupDialogFragment"
        private const val KEY_USERS = "key_users"

        /** Users without a uid are left out; a sheet already shown on this manager is replaced. */
        @JvmStatic
        fun show(manager: FragmentManager?, users: List<ProomUser>, listener: Listener?) {
            if (manager == null || manager.isStateSaved) return
            (manager.findFragmentByTag(TAG) as? DialogFragment)?.dismissAllowingStateLoss()
            val seated = users.filter { !it.getUserId().isNullOrEmpty() }
            val fragment = ProomFansGroupDialogFragment()
            fragment.arguments = Bundle().apply {
                putParcelableArrayList(KEY_USERS, ArrayList(seated))
            }
            fragment.listener = listener
            fragment.show(manager, TAG)
        }
    }
}
