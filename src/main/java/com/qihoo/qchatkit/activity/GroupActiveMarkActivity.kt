/*
 * Shows a group's members sorted into activity sections and lets the adapter decide whether kick
 * buttons appear. onCreate wires the views, then starts two independent loads: getGroupInfo works
 * out whether the current user is an admin or lord and records the group type, and getActiveMarks
 * fetches the activity lists and flattens them into one list of rows for GroupActiveMarksAdapter.
 * The adapter calls back through haveKickPermission and getGroupId, so the admin flag and group
 * type, once known, change what it draws. A shared AtomicBoolean keeps a second fetch from
 * starting while one is in flight, and a reusable loading dialog covers each fetch.
 */
package com.qihoo.qchatkit.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.qihoo.qchat.model.QChatCallback
import com.qihoo.qchat.model.QHGroup
import com.qihoo.qchat.model.QHGroupMember
import com.qihoo.qchatkit.R
import com.qihoo.qchatkit.adapter.GroupActiveMarksAdapter
import com.qihoo.qchatkit.agent.QChatKitAgent
import com.qihoo.qchatkit.bean.GroupActiveListBean
import com.qihoo.qchatkit.bean.GroupActiveListResultBean
import com.qihoo.qchatkit.bean.GroupActiveMarkItemBean
import com.qihoo.qchatkit.dialog.ToastDialog
import com.qihoo.qchatkit.utils.GlobalUtils
import com.qihoo.qchatkit.utils.GroupUtils
import com.qihoo.qchatkit.utils.Tools

import java.util.concurrent.atomic.AtomicBoolean

class GroupActiveMarkActivity : BaseActivity(), View.OnClickListener,
    GroupActiveMarksAdapter.ActiveMarksListener {

    companion object {
        const val TAG = "GroupActiveMarkActivity"
    }

    /**
     * Read from the "chat_id" intent extra; stays 0 when the extra is absent.
     */
    private var mGroupId = 0L

    /**
     * Filled in by getGroupInfo and read by haveKickPermission to exclude certain group types from
     * kicking.
     */
    private var mGroupType = 0

    private var mIsAdmin = false

    /**
     * True from just after a fetch is issued until its failure or main-thread success handler
     * clears it; getActiveMarks returns early while it is set.
     */
    private val isRequestingActiveMarks = AtomicBoolean(false)

    private var rv_group_active_marks: RecyclerView? = null

    private var mAdapter: GroupActiveMarksAdapter? = null

    private var network_error_container: View? = null

    private var loadingDialog: ToastDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_active_mark)
        val intent = intent
        if (intent == null) {
            finish()
            return
        }
        val groupId = intent.getLongExtra("chat_id", 0L)
        mGroupId = groupId
        findViewById<View>(R.id.back_lin).setOnClickListener(this)
        Tools.setTitleContent(
            this,
            findViewById<TextView>(R.id.txt_title),
            getTitleStr()
        )
        findViewById<View>(R.id.title_right_rel).setOnClickListener(this)//绑定点击事件
        findViewById<ImageView>(R.id.img_right).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.group_active_mark_help)//添加帮助图标
        }
        findViewById<View>(R.id.txt_right).visibility = View.GONE
        rv_group_active_marks = findViewById(R.id.rv_group_active_marks)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        rv_group_active_marks?.layoutManager = layoutManager
        mAdapter = GroupActiveMarksAdapter()
        mAdapter?.activeMarksListener = this
        rv_group_active_marks?.adapter = mAdapter
        network_error_container = findViewById<View>(R.id.network_error_container)
        findViewById<View>(R.id.button_refresh)?.setOnClickListener(this)
        // Shows the list view up front, so a fetch that fails later can swap it for the error
        // view.
        showActiveMarks()
        getGroupInfo(mGroupId)
        getActiveMarks()
    }

    /**
     * The dialog is dismissed before finishing so the loading dialog does not outlive the
     * activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // 统一关闭弹窗
        dismissDialog()
        GlobalUtils.finishActivity(this)
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.back_lin -> {//返回键
                dismissDialog()
                GlobalUtils.finishActivity(this)
            }

            R.id.title_right_rel -> {
                onTopRightClicked()//右上角的点击
            }

            // The refresh button sits inside the error container, so it is reachable only after a
            // failed or offline fetch.
            R.id.button_refresh -> {
                // 刷新请求活跃度数据
                getActiveMarks()
            }
        }
    }

    /**
     * Kicking needs both an admin or lord role and a group type outside the two excluded kinds.
     * Until getGroupInfo finishes, mIsAdmin is false, so this returns false.
     */
    override fun haveKickPermission(): Boolean {
        return mIsAdmin && !GroupUtils.isBossClubGroup(mGroupType) && !GroupUtils.isKnightGroup(
            mGroupType
        )
    }

    private fun onTopRightClicked() {
        JumpUtils.H5Inner
            .url("https://activity.example/pagenew/qhysm/index.html")
            .setShowShare(false).start(this)
    }

    // 请求拉取活跃度数据

    private fun getActiveMarks() {
        // A tap on refresh during an in-flight request is silently ignored.
        if (isRequestingActiveMarks.get()) {
            return
        }
        // Offline: nothing is requested and the flag stays clear, so a later refresh can retry.
        if (!GlobalUtils.getInternetState(this)) {
            ToastUtils.showResToast(this, R.string.group_no_internet)
            showErrorView()
            return
        }

        val callback = object : ModelRequestListener<GroupActiveListResultBean> {
            // Left empty because all of the work happens in onAsyncResponse, which hands UI
            // updates to the main thread itself.
            override fun onResponse(result: GroupActiveListResultBean) {}

            override fun onFailure(
                request: HttpError?,
                errno: Int,
                msg: String?,
                result: GroupActiveListResultBean?
            ) {
                // Clears the in-flight flag so refresh works again; an empty msg falls back to the
                // generic retry string.
                isRequestingActiveMarks.set(false)
                dismissDialog()
                val errMsg =
                    if (TextUtils.isEmpty(msg)) StringUtilsLite.getString(R.string.request_failure_retry_again_later) else msg
                ToastUtils.showToast(this@GroupActiveMarkActivity, errMsg)
                showErrorView()
            }

            override fun onAsyncResponse(result: GroupActiveListResultBean?) {
                if (result == null) {
                    // A null body is treated as a failure with an empty message, so the user sees
                    // the default retry text.
                    ThreadUtils.runOnMain { onFailure(null, -1, "", null) }
                    return
                }
                val dataList = ArrayList<GroupActiveMarkItemBean>()
                val normalList = result.first?.list
                // With no entries, one type-1 row without an activeMarkBean is still added, so
                // that area of the list is never absent.
                if (normalList.isNullOrEmpty()) {//添加活跃度一
                    GroupActiveMarkItemBean().also {
                        it.type = 1
                        dataList.add(it)
                    }
                } else {
                    for (itemBean in normalList) {
                        if (itemBean != null) {
                            GroupActiveMarkItemBean().also {
                                it.type = 1
                                it.activeMarkBean = itemBean
                                dataList.add(it)
                            }
                        }
                    }
                }

                //活跃度 4
                val active_4 = result.active_4
                // The four activity sections follow in descending order (4, 3, 2, 1). Each header
                // is added even if its member list is empty, and these sections keep allowKick
                // false.
                val active_4_section = createSectionItemBean (
                    StringUtilsLite.getString(R.string.group_member_active_active),
                    StringUtilsLite.getString(R.string.group_member_active_active_desc)
                )
                handleSectionList(active_4_section, active_4)
                dataList.add(active_4_section)

                //活跃度 = 3
                val active_3 = result.active_3
                val active_3_section = createSectionItemBean (
                    StringUtilsLite.getString(R.string.group_member_active_bubble),
                    StringUtilsLite.getString(R.string.group_member_active_bubble_desc)
                )
                handleSectionList(active_3_section, active_3)
                dataList.add(active_3_section)

                //活跃度 = 2
                val active_2 = result.active_2
                val active_2_section = createSectionItemBean (
                    StringUtilsLite.getString(R.string.group_member_active_slack_off),
                    StringUtilsLite.getString(R.string.group_member_active_slack_off_desc)
                )
                handleSectionList(active_2_section, active_2)
                dataList.add(active_2_section)

                //活跃度 = 1
                val active_1 = result.active_1
                val active_1_section = createSectionItemBean (
                    StringUtilsLite.getString(R.string.group_member_active_dive),
                    StringUtilsLite.getString(R.string.group_member_active_dive_desc)
                )
                handleSectionList(active_1_section, active_1)
                dataList.add(active_1_section)

                // A type-5 row with empty texts separates the activity sections from the "not
                // sent" sections below.
                val paddingSection = createSectionItemBean ("", "")
                paddingSection.type = 5//Padding
                dataList.add(paddingSection)

                //三日未发言
                val notSendThreeDays = result.not_send_three_days
                // Only the three "not sent for a period" sections pass allowKick = true, which
                // handleSectionList copies to their member rows.
                val notSendThreeDaysSection = createSectionItemBean (
                    StringUtilsLite.getString(R.string.group_member_active_not_send_three_days), "", true)
                handleSectionList(notSendThreeDaysSection, notSendThreeDays)
                dataList.add(notSendThreeDaysSection)

                //一周未发言
                val notSendAWeek = result.not_send_a_week
                val notSendAWeekSection = createSectionItemBean (
                    StringUtilsLite.getString(R.string.group_member_active_not_send_a_week), "", true)
                handleSectionList(notSendAWeekSection, notSendAWeek)
                dataList.add(notSendAWeekSection)
                //一个月未发言
                val notSendAMonth = result.not_send_a_month
                val notSendAMonthSection = createSectionItemBean (
                    StringUtilsLite.getString(R.string.group_member_active_not_send_a_month), "", true)
                handleSectionList(notSendAMonthSection, notSendAMonth)
                dataList.add(notSendAMonthSection)

                // The list is built before this point; only the flag reset, view switch, adapter
                // update and dialog dismissal are posted to the main thread.
                ThreadUtils.runOnMain {
                    isRequestingActiveMarks.set(false)
                    showActiveMarks()
                    refreshData(dataList)
                    dismissDialog()
                }
            }
        }

        // The flag is set and the dialog shown right after the request is issued; both are undone
        // in onFailure or in the posted success block.
        GroupUtils.activeList(mGroupId, callback)
        isRequestingActiveMarks.set(true)
        showLoading()
    }

    /**
     * Builds a type-3 section header row. Its member rows are attached later by handleSectionList.
     */
    private fun createSectionItemBean(
        sectionName : String ,
        desc : String ,
        allowKick : Boolean = false
    ): GroupActiveMarkItemBean {
        val bean = GroupActiveMarkItemBean()
        bean.apply {
            type = 3
            this.sectionName = sectionName
            this.desc = desc
            this.allowKick = allowKick
        }
        return bean
    }

    private fun getTitleStr(): String {
        return StringUtilsLite.getString(R.string.group_active_mark)
    }

    private fun refreshData(dataList: ArrayList<GroupActiveMarkItemBean>?) {
        if (dataList == null) {
            return
        }
        mAdapter?.setData(dataList)
    }

    /**
     * Resolves the current user's role from the group's member list. A null group goes to onError,
     * which clears admin rights.
     */
    private fun getGroupInfo(groupId: Long) {
        QChatKitAgent.asyncGetGroupInfo(groupId, 0L, object : QChatCallback<QHGroup?>() {
            override fun onSuccess(data: QHGroup?) {
                if (data == null) {
                    onError(-1, "")
                    return
                }
                val members = data.members
                // Here mIsAdmin is written directly rather than through setAdmin, and mGroupType
                // is left unchanged.
                if (members.isNullOrEmpty()) {
                    mIsAdmin = false
                    return
                }
                // An unparsable user id becomes -1, so no member matches and the user is not
                // treated as an admin.
                val account = NumberUtils.parseLongOr(UserUtilsLite.getUserId(), -1L)
                var member: QHGroupMember? = null
                // The loop does not stop at a match, so if the id appears twice the last matching
                // entry decides the role.
                for (item in members) {
                    if (item == null) {
                        continue
                    }
                    if (item.userId == account) {
                        member = item
                    }
                }
                mGroupType = data.type
                // Admin rights are granted if the matched member is either an admin or the lord.
                setAdmin(
                    member != null && member.isAdmin || member != null && member.isLord
                )
            }

            override fun onError(errno: Int, errmsg: String?) {
                setAdmin(false)
            }
        })
    }

    /**
     * Posts to the global handler so the flag change and the redraw happen together.
     * notifyDataSetChanged makes the adapter ask haveKickPermission again.
     */
    private fun setAdmin(isAdmin: Boolean) {
        GlobalUtils.getHandler().post {
            mIsAdmin = isAdmin
            mAdapter?.notifyDataSetChanged() // 管理员权限变更，刷新列表（决定是否显示踢人按钮）
        }
    }

    override fun getGroupId(): Long {
        return mGroupId
    }

    // 切换到内容视图
    private fun showActiveMarks() {
        network_error_container?.visibility = View.GONE
        rv_group_active_marks?.visibility = View.VISIBLE
    }

    // 展示网络错误视图
    private fun showErrorView() {
        network_error_container?.visibility = View.VISIBLE
        rv_group_active_marks?.visibility = View.GONE
    }

    private fun showLoading() {
        // The dialog is created on first use and reused for later fetches; touches outside it do
        // not dismiss it.
        if (loadingDialog == null) {
            loadingDialog = ToastDialog(this, 57)
            loadingDialog?.setImageView(R.drawable.chat_no_net_loading, 57)
            loadingDialog?.setCanceledOnTouchOutside(false)
        }
        loadingDialog?.show()
    }

    private fun dismissDialog() {
        if (loadingDialog != null && loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Turns a section's raw entries into type-2 child rows. Each child copies the header's
     * allowKick and keeps a reference to the header, and null entries are skipped. For example,
     * the list [a, null, b] gives two children. A null list or null activeList leaves sectionList
     * empty, not null.
     */
    private fun handleSectionList (
        sectionItem : GroupActiveMarkItemBean ,
        activeList : GroupActiveListBean?
    ) {
        val actual = activeList?.list
        val memberItemList = ArrayList<GroupActiveMarkItemBean>()
        actual?.forEach {
            if (it != null) {
                val memberItem = GroupActiveMarkItemBean()
                memberItem.type = 2
                memberItem.activeMarkBean = it
                memberItem.allowKick = sectionItem.allowKick
                memberItem.setParentItemBean(sectionItem)
                memberItemList.add(memberItem)
            }
        }
        sectionItem.sectionList = memberItemList
    }
}
