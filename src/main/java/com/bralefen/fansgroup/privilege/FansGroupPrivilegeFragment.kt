package com.bralefen.fansgroup.privilege

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.base.BaseFragment
import com.bralefen.fansgroup.R
import com.bralefen.utils.JumpUtils

/**
 * The privileges of an anchor's fans group ([PrivilegesService]): each with its name, what it
 * gives and the group level that opens it; a privilege with a page opens it when tapped.
 */
class FansGroupPrivilegeFragment : BaseFragment() {

    private val anchorId: String by lazy { requireArguments().getString(KEY_ANCHOR_ID).orEmpty() }

    private var stateView: TextView? = null
    private val adapter = PrivilegeAdapter()

    companion object {
        private const val KEY_ANCHOR_ID = "key_anchorId"
        private const val KEY_CLUB_ID = "key_club_id"
        private const val KEY_GROUP_LEVEL = "key_group_level"

        @JvmStatic
        fun newInstance(anchorId: String, groupId: String, groupLevel: Int): FansGroupPrivilegeFragment =
            FansGroupPrivilegeFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ANCHOR_ID, anchorId)
                    putString(KEY_CLUB_ID, groupId)
                    putInt(KEY_GROUP_LEVEL, groupLevel)
                }
            }
    }

    override fun getTitle(): String = "团特权"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fansgroup_privilege_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        stateView = view.findViewById(R.id.privilege_state)
        view.findViewById<RecyclerView>(R.id.privilege_list).apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = this@FansGroupPrivilegeFragment.adapter
        }
        load()
    }

    override fun onDestroyView() {
        stateView = null
        super.onDestroyView()
    }

    private fun load() {
        stateView?.visibility = View.VISIBLE
        stateView?.setText(R.string.fansgroup_privilege_loading)
        PrivilegesServiceImpl.fetch(PrivilegesService.Param(anchorId)) { either ->
            if (isFragmentInvalid || view == null) return@fetch
            either.fold({
                stateView?.setText(R.string.fansgroup_privilege_failed)
                stateView?.setOnClickListener { load() }
            }) { privileges ->
                stateView?.setOnClickListener(null)
                stateView?.visibility = if (privileges.isEmpty()) View.VISIBLE else View.GONE
                stateView?.setText(R.string.fansgroup_privilege_empty)
                adapter.submit(privileges)
            }
        }
    }

    private inner class PrivilegeAdapter : RecyclerView.Adapter<PrivilegeHolder>() {
        private var items: List<PrivilegesService.PrivilegeEntity> = emptyList()

        fun submit(list: List<PrivilegesService.PrivilegeEntity>) {
            items = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PrivilegeHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.fansgroup_privilege_item, parent, false)
        )

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: PrivilegeHolder, position: Int) = holder.bind(items[position])
    }

    private inner class PrivilegeHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.privilege_name)
        private val detail: TextView = view.findViewById(R.id.privilege_detail)
        private val level: TextView = view.findViewById(R.id.privilege_level)

        fun bind(privilege: PrivilegesService.PrivilegeEntity) {
            name.text = privilege.name
            detail.text = privilege.detail
            level.text = "Lv.${privilege.level}"
            itemView.setOnClickListener(
                if (privilege.url.isNullOrEmpty()) null
                else View.OnClickListener { JumpUtils.H5Inner.create(privilege.url).start(it.context) }
            )
        }
    }
}
