/*
 * Shows one group's member activity marks in a RecyclerView as a flat list of section headers,
 * member rows, a top "first" member card and blank dividers, chosen by each item's type. A section
 * header expands or collapses by inserting or removing the items in its sectionList right after
 * the header's recorded position. Kick buttons appear only when the item allows kicking and
 * activeMarksListener reports kick permission. A kick goes through a confirm dialog, then a
 * QChatKitAgent request, and on success the kicked rows are removed on the UI thread. Without a
 * listener, getGroupId returns 0 and no kick dialog is opened.
 */
package com.qihoo.qchatkit.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.basecomponent.R as BaseComponentR
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.env.AppEnvLite
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.views.LivePowerRoundedView
import com.qihoo.qchat.model.QChatCallback
import com.qihoo.qchatkit.R
import com.qihoo.qchatkit.agent.QChatKitAgent
import com.qihoo.qchatkit.bean.GroupActiveMarkItemBean
import com.qihoo.qchatkit.utils.GroupUtils
import com.qihoo.qchatkit.view.GroupActiveMarkView

class GroupActiveMarksAdapter : BaseRVAdapter<GroupActiveMarkItemBean>() {

    companion object {
        const val TAG = "GroupActiveMarks"

        /**
         * These constants equal the raw type values stored on GroupActiveMarkItemBean, so
         * getItemViewType maps each bean type to the same number.
         */
        const val TYPE_MEMBER_FIRST = 1
        const val TYPE_MEMBER_MARK = 2
        const val TYPE_TITLE_SECTION = 3
        const val TYPE_BLANK_DIVIDER = 5
    }

    /**
     * Reassigned every time a confirmation is shown, so only the most recently created dialog is
     * referenced here.
     */
    private var deleteConfirmDialog: CustomDialogNew? = null

    /**
     * Read at bind time to decide kick button visibility, and again inside the confirm callback to
     * get the group id.
     */
    var activeMarksListener: ActiveMarksListener? = null

    interface ActiveMarksListener {
        fun getGroupId(): Long
        fun haveKickPermission(): Boolean
    }

    private fun getGroupId(): Long {
        // Falls back to 0 when no listener is attached.
        return activeMarksListener?.getGroupId() ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Any unknown type, or a null item, falls back to a member row; for example type 4 maps to
        // TYPE_MEMBER_MARK.
        return when (getItem(position)?.type) {
            1 -> TYPE_MEMBER_FIRST
            3 -> TYPE_TITLE_SECTION
            5 -> TYPE_BLANK_DIVIDER
            2 -> TYPE_MEMBER_MARK
            else -> TYPE_MEMBER_MARK
        }
    }

    /**
     * Each view type inflates its own layout, and the else branch uses the member layout to match
     * the fallback in getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_MEMBER_MARK -> MemberViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.group_active_mark_member_item, parent, false
                )
            )
            TYPE_MEMBER_FIRST -> FirstViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.group_active_mark_first_item, parent, false
                )
            )
            TYPE_TITLE_SECTION -> SectionViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.group_active_mark_section_item, parent, false
                )
            )
            TYPE_BLANK_DIVIDER -> BlankDividerViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.group_active_mark_blank_divider_item,
                    parent,
                    false
                )
            )
            else -> MemberViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.group_active_mark_member_item, parent, false
                )
            )
        }
    }

    inner class SectionViewHolder(itemView: View) :
        BaseRVAdapter.BaseViewHolder<GroupActiveMarkItemBean>(itemView), View.OnClickListener {
        private var img_expands_icon: ImageView? = null
        private var tv_active_status: TextView? = null
        private var tv_active_desc: TextView? = null
        private var tv_active_kick: TextView? = null

        /**
         * Holders are recycled, so click handlers act on whatever model was bound last rather than
         * on a captured item.
         */
        private var mModel: GroupActiveMarkItemBean? = null

        init {
            img_expands_icon = itemView.findViewById(R.id.img_expands_icon)
            tv_active_status = itemView.findViewById(R.id.tv_active_status)
            tv_active_desc = itemView.findViewById(R.id.tv_active_desc)
            tv_active_kick = itemView.findViewById(R.id.tv_active_kick)

            tv_active_kick?.setOnClickListener(this)

            itemView.setOnClickListener(this)
        }

        override fun setModel(model: GroupActiveMarkItemBean?, position: Int) {
            mModel = model

            if (model == null) {
                return
            }

            // Storing the adapter position lets expand insert the children directly below the
            // header; a header bound at position 3 inserts its sectionList starting at 4. The
            // value only updates on bind.
            model.position = position

            val iconRes =
                if (model.expanded) R.drawable.icon_group_collapse else R.drawable.icon_group_expand

            img_expands_icon?.setImageResource(iconRes)

            // The count reflects the current size of sectionList, which shrinks as members are
            // kicked.
            val titleSectionCount = model.sectionList?.size ?: 0

            tv_active_status?.text = StringUtilsLite.getString(
                R.string.group_member_active_status, model.sectionName, titleSectionCount
            )

            tv_active_desc?.text = model.desc

            // When kicking is possible, the kick button takes the place of the description text
            // rather than sitting beside it.
            val kickBySection = model.allowKick && (activeMarksListener?.haveKickPermission() == true)
            tv_active_kick?.visibility = if (kickBySection) View.VISIBLE else View.GONE
            tv_active_desc?.visibility = if (kickBySection) View.GONE else View.VISIBLE
        }

        override fun onClick(v: View?) {

            // A tap on the whole row toggles expansion, while a tap on the kick button falls
            // through to the id check below.
            if (v == itemView) {
                val model = mModel ?: return

                // Collapse removes the same list instances that expand inserted, so sectionList
                // must stay in sync with the rows shown.
                if (model.expanded) {
                    //收起
                    removeItemList(model.sectionList)
                } else {
                    //展开
                    addItemList(model.sectionList, model.position + 1)
                }

                // The flag is flipped only after the list change, so the next bind shows the
                // matching collapse or expand icon.
                model.expanded = !model.expanded

                return
            }

            val id = v?.id ?: -1
            if (id == R.id.tv_active_kick) {
                kickMembersOneTime(v?.context, mModel)
            }
        }
    }


    inner class MemberViewHolder(itemView: View) :
        BaseRVAdapter.BaseViewHolder<GroupActiveMarkItemBean>(itemView), View.OnClickListener {
        private var img_member_avatar: ImageView? = null
        private var tv_member_nickanme: TextView? = null
        private var member_active_status: GroupActiveMarkView? = null
        private var tv_active_kick: TextView? = null

        private var mModel: GroupActiveMarkItemBean? = null

        init {
            img_member_avatar = itemView.findViewById(R.id.img_member_avatar)
            tv_member_nickanme = itemView.findViewById(R.id.tv_member_nickanme)
            member_active_status = itemView.findViewById(R.id.member_active_status)
            tv_active_kick = itemView.findViewById(R.id.tv_active_kick)

            img_member_avatar?.setOnClickListener(this)
            tv_active_kick?.setOnClickListener(this)
            itemView.setOnClickListener(this)
        }

        override fun setModel(model: GroupActiveMarkItemBean?, position: Int) {
            mModel = model

            if (model == null) {
                return
            }

            // Without an activeMarkBean, binding stops here and the row's views are left as they
            // were.
            val markBean = model.activeMarkBean ?: return

            //头像
            GlideImageLoader.get().load(
                model.activeMarkBean?.avatar,
                img_member_avatar!!,
                BaseComponentR.drawable.avatar_placeholder)

            tv_member_nickanme?.text = GroupUtils.nickName2DisplayName(markBean.nickname, 10)


            member_active_status?.setData(markBean.extends?.active_mark)

            //踢人按钮
            val kickByCell = model.allowKick && (activeMarksListener?.haveKickPermission() == true)
            // The button is shown only when allowKick is true and the listener grants permission;
            // a null listener hides it.
            tv_active_kick?.visibility = if (kickByCell) View.VISIBLE else View.GONE
        }

        override fun onClick(v: View?) {
            // Tapping anywhere on the row opens the same destination as tapping the avatar.
            if (v == itemView) {
                jumpOnAvatarClick(v.context, mModel)
                return
            }

            val id = v?.id ?: -1
            if (id == R.id.img_member_avatar) {
                jumpOnAvatarClick(v?.context, mModel)
            } else if (id == R.id.tv_active_kick) {
                kickMember(v?.context, mModel)
            }
        }

    }

    /**
     * A member with a non-empty liveid opens the watch screen with both liveid and uid; otherwise
     * the personal page opens by uid alone.
     */
    private fun jumpOnAvatarClick(context: Context?, model: GroupActiveMarkItemBean?) {

        if (model == null) {
            return
        }

        val markBean = model.activeMarkBean ?: return

        val liveID = markBean.liveid
        if (!TextUtils.isEmpty(liveID)) {
            //跳转观看页
            GroupUtils.gotoWatchesActivity(context, liveID, markBean.uid)
        } else {
            //跳转个人
            GroupUtils.gotoPersonalActivity(context, markBean.uid)
        }
    }

    /**
     * Kicks one member after confirmation; the uid string is parsed only once OK is pressed.
     */
    private fun kickMember(context: Context?, model: GroupActiveMarkItemBean?) {

        if (model == null) {
            return
        }

        val markBean = model.activeMarkBean ?: return

        // With no listener or context, no dialog is shown and nothing happens.
        if (activeMarksListener == null || context == null) {
            return
        }

        showKickMemberConfirmDialog(context, object : ConfirmDialogDismissListener() {
            override fun onCLickOk() {
                val groupId = getGroupId()

                //踢人
                val kickUid = NumberUtils.parseLongOr(markBean.uid, -1)

                // -1 is the parse fallback, so an unparseable uid ends the flow without a request
                // or a message.
                if (kickUid == -1L) {
                    return
                }

                val kickUserList = ArrayList<Long>()
                kickUserList.add(kickUid)

                val callback = object : KickMemberCallback() {
                    override fun onSuccess(data: Any?) {
                        super.onSuccess(data)

                        // The member is removed from its parent's sectionList as well as from the
                        // adapter. A later collapse, expand or bulk kick therefore no longer
                        // includes it, and the header count drops on its next bind.
                        ThreadUtils.runOnUiThread {
                            model.parentItemBean?.sectionList?.remove(model)
                            removeItem(model)
                        }
                    }
                }

                doKickMemberRequest(groupId, kickUserList, model.sectionName, callback)
            }
        })
    }

    /**
     * Kicks every member of a section in a single request, triggered from the section header's
     * kick button.
     */
    private fun kickMembersOneTime(context: Context?, model: GroupActiveMarkItemBean?) {

        if (model == null) {
            return
        }

        val integrateSectionList = model.sectionList


        // An empty or null section has no one to kick, so no dialog is shown.
        if (integrateSectionList.isNullOrEmpty()) {
            return
        }

        if (activeMarksListener == null || context == null) {
            return
        }

        showKickMemberConfirmDialog(context, object : ConfirmDialogDismissListener() {
            override fun onCLickOk() {
                val groupId = getGroupId()

                //踢人
                val kickUserList = ArrayList<Long>()
                // Members without a bean or with an unparseable uid are skipped, and the request
                // is sent with the ids that remain.
                for (item in integrateSectionList) {
                    val markBean = item.activeMarkBean ?: continue
                    val uid = markBean.uid

                    val kickUid = NumberUtils.parseLongOr(uid, -1)

                    if (kickUid != -1L) {
                        kickUserList.add(kickUid)
                    }
                }

                val callback = object : KickMemberCallback() {
                    override fun onSuccess(data: Any?) {
                        super.onSuccess(data)

                        // Rows are removed from the adapter before the list is cleared. After that
                        // the header count becomes 0 and a later expand inserts nothing.
                        ThreadUtils.runOnUiThread {
                            removeItemList(model.sectionList)
                            model.sectionList?.clear()
                        }
                    }
                }

                doKickMemberRequest(groupId, kickUserList, model.sectionName, callback)
            }
        })

    }

    /**
     * The top card shows either the first active member's avatar or a "none" text, depending on
     * the member's active mark.
     */
    inner class FirstViewHolder(itemView: View) :
        BaseRVAdapter.BaseViewHolder<GroupActiveMarkItemBean>(itemView), View.OnClickListener {
        private var tv_active_first_none: TextView? = null
        private var first_member_container: View? = null
        private var img_first_member_avatar: ImageView? = null
        private var img_first_member_living_avatar: LivePowerRoundedView? = null

        private var mModel: GroupActiveMarkItemBean? = null

        init {
            tv_active_first_none = itemView.findViewById(R.id.tv_active_first_none)
            first_member_container = itemView.findViewById(R.id.first_member_container)
            img_first_member_avatar = itemView.findViewById(R.id.img_first_member_avatar)
            img_first_member_living_avatar =
                itemView.findViewById(R.id.img_first_member_living_avatar)

            // These defaults show the member container until setModel decides otherwise.
            tv_active_first_none?.visibility = View.GONE
            first_member_container?.visibility = View.VISIBLE

            img_first_member_avatar?.setOnClickListener(this)
            img_first_member_living_avatar?.setOnClickListener(this)
        }

        override fun setModel(model: GroupActiveMarkItemBean?, position: Int) {
            mModel = model

            if (model == null) {
                return
            }

            //头像
            GlideImageLoader.get().load(
                model.activeMarkBean?.avatar,
                img_first_member_avatar!!,
                BaseComponentR.drawable.avatar_placeholder)

            img_first_member_living_avatar?.setData(null, model.activeMarkBean?.avatar)

            val markExtends = model.activeMarkBean?.extends

            val markItem = markExtends?.active_mark

            // A null extends or active_mark counts as not first-active, which shows the "none"
            // text and hides the avatar container.
            val haveFirstActive = markItem?.isActiveFirst() == true

            if (!haveFirstActive) {
                tv_active_first_none?.visibility = View.VISIBLE
                first_member_container?.visibility = View.GONE
            } else {
                tv_active_first_none?.visibility = View.GONE
                first_member_container?.visibility = View.VISIBLE
            }

            // A non-empty liveid switches to the LivePowerRoundedView with setPlaying(true) and
            // hides the plain avatar; otherwise the plain avatar is shown.
            if (TextUtils.isEmpty(model.activeMarkBean?.liveid)) {
                img_first_member_living_avatar?.setPlaying(false)
                img_first_member_living_avatar?.visibility = View.GONE
                img_first_member_avatar?.visibility = View.VISIBLE
            } else {
                img_first_member_living_avatar?.setPlaying(true)
                img_first_member_living_avatar?.visibility = View.VISIBLE
                img_first_member_avatar?.visibility = View.GONE
            }
        }

        /**
         * Only the two avatar views have this listener, so tapping elsewhere on the card does
         * nothing.
         */
        override fun onClick(v: View?) {
            val id = v?.id ?: -1

            if (id == R.id.img_first_member_avatar || id == R.id.img_first_member_living_avatar) {
                jumpOnAvatarClick(v?.context, mModel)
            }
        }

    }

    /**
     * 占位view
     */
    inner class BlankDividerViewHolder(itemView: View) :
        BaseRVAdapter.BaseViewHolder<GroupActiveMarkItemBean>(itemView) {
        /**
         * Divider rows carry no data, so binding is a no-op.
         */
        override fun setModel(model: GroupActiveMarkItemBean?, position: Int) {

        }
    }


    /**
     * Passes the section name along with the uid list and group id to QChatKitAgent, and results
     * come back through callback.
     */
    private fun doKickMemberRequest(
        groupId: Long,
        kickUserList: List<Long>,
        markName: String?,
        callback: KickMemberCallback
    ) {
        QChatKitAgent.asyncKickGroup(
            groupId, kickUserList, markName, callback
        )
    }

    private fun showKickMemberConfirmDialog(
        context: Context,
        dismissListener: CustomDialogNew.DismissListener
    ) {
        // A new dialog is built on each call, with an empty title and the fixed kick-confirm text.
        deleteConfirmDialog = CustomDialogNew(context)
        deleteConfirmDialog?.setTitleText("")
        deleteConfirmDialog?.setContentText(StringUtilsLite.getString(R.string.group_member_active_kick_confirm))

        deleteConfirmDialog?.setDismissListener(dismissListener)

        // Touches outside do not dismiss the dialog, so the user has to choose OK or cancel
        // explicitly.
        deleteConfirmDialog?.setCanceledOnTouchOutside(false)
        deleteConfirmDialog?.show()
    }

    /**
     * The base callback only shows toasts on the UI thread; the kick methods subclass it, call
     * super, and then update the list.
     */
    open class KickMemberCallback : QChatCallback<Any>() {
        override fun onSuccess(data: Any?) {
            ThreadUtils.runOnUiThread {
                ToastUtils.showToast(
                    AppEnvLite.getContext(), StringUtilsLite.getString(R.string.group_member_active_kick_success)
                )
            }
        }

        override fun onError(errno: Int, errmsg: String?) {
            ThreadUtils.runOnUiThread {
                // A null or empty server message is replaced with the generic retry-later string.
                val errmsg =
                    if (TextUtils.isEmpty(errmsg)) StringUtilsLite.getString(R.string.request_failure_retry_again_later) else errmsg
                ToastUtils.showToast(AppEnvLite.getContext(), errmsg)
            }
        }

    }

    /**
     * The empty defaults let callers override only onCLickOk, so cancel and Trigger do nothing.
     */
    open class ConfirmDialogDismissListener : CustomDialogNew.DismissListener() {
        override fun onClickCancel() {

        }

        override fun onCLickOk() {

        }

        override fun Trigger(o: Any?) {

        }
    }
}
