package com.bralefen.fansgroup.vips

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.fansgroup.R

/**
 * The nine VIP slots in a grid of three. A member's slot opens the member's page; an open slot
 * goes to the presenter.
 */
class ViewManagerImpl(private val viewInterface: FansGroupVipViewInterface) : Contract.ViewManager {

    private lateinit var presenter: Contract.Presenter
    private var list: RecyclerView? = null
    private var failedView: View? = null
    private val adapter = VipAdapter()

    override fun setPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
    }

    override fun getLayoutId(): Int = R.layout.fansgroup_vip_list

    override fun onViewCreated(view: View) {
        list = view.findViewById<RecyclerView>(R.id.fansgroup_vip_list).apply {
            layoutManager = GridLayoutManager(view.context, 3)
            adapter = this@ViewManagerImpl.adapter
        }
        failedView = view.findViewById<View>(R.id.fansgroup_vip_failed).apply {
            setOnClickListener { presenter.loadMembers() }
        }
    }

    override fun showMembers(vipMembers: List<AbstractVipMember>, isAnchorSelf: Boolean) {
        failedView?.visibility = View.GONE
        list?.visibility = View.VISIBLE
        adapter.members = vipMembers
        adapter.notifyDataSetChanged()
    }

    override fun showLoadFailed() {
        list?.visibility = View.GONE
        failedView?.visibility = View.VISIBLE
    }

    private inner class VipAdapter : RecyclerView.Adapter<VipHolder>() {
        var members: List<AbstractVipMember> = emptyList()

        override fun getItemCount() = members.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VipHolder(LayoutInflater.from(parent.context).inflate(R.layout.fansgroup_vip_item, parent, false))

        override fun onBindViewHolder(holder: VipHolder, position: Int) {
            val member = members[position]
            holder.name.text = member.name
            when (member) {
                is FansGroupVipMember -> {
                    holder.avatar.setImageURI(member.avatar)
                    holder.nickname.text = member.userInfo.getVerifiedName()
                    holder.itemView.setOnClickListener {
                        viewInterface.openMember(it.context, member.uid)
                        presenter.onMemberClick(holder.bindingAdapterPosition, member)
                    }
                }
                is NoMemberPlaceHolder -> {
                    holder.avatar.setImageURI(null as String?)
                    holder.nickname.text = null
                    holder.itemView.setOnClickListener { presenter.onNoMemberClick(holder.bindingAdapterPosition, member) }
                }
                else -> {
                    holder.avatar.setImageURI(null as String?)
                    holder.nickname.text = null
                    holder.itemView.setOnClickListener(null)
                }
            }
        }
    }

    private class VipHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: SimpleDraweeView = itemView.findViewById(R.id.fansgroup_vip_avatar)
        val name: TextView = itemView.findViewById(R.id.fansgroup_vip_name)
        val nickname: TextView = itemView.findViewById(R.id.fansgroup_vip_nickname)
    }
}
