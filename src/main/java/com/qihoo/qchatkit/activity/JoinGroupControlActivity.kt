package com.qihoo.qchatkit.activity

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.listBelow
import com.bralefen.views.rowHolder
import com.bralefen.views.titleBarPage
import com.qihoo.qchat.model.QChatCallback
import com.qihoo.qchatkit.agent.QChatKitAgent
import com.qihoo.qchatkit.utils.NoticeMessageUtils
import org.json.JSONObject

/**
 * The group notice page that the chat list's group notice row opens (extra chat_id, the group's
 * id, which the notice conversation of its join requests carries): the group's join requests of
 * QChatKitAgent.asyncGetJoinRequestList, each a notice (its action and data, with its apply_id and
 * status: 0 waiting, 1 accepted, 2 refused) whose text NoticeMessageUtils gives. A waiting request
 * is accepted or refused with its buttons; a long click deletes a request.
 */
class JoinGroupControlActivity : FragmentActivity() {

    private var groupId = 0L

    private val requests = ArrayList<JSONObject>()

    private val adapter = RequestAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupId = intent.getLongExtra("chat_id", 0L)
        val root = titleBarPage(this, "群通知")
        listBelow(root, adapter)
        setContentView(root)
        QChatKitAgent.asyncGetJoinRequestList(groupId, 0L, PAGE_SIZE, object : QChatCallback<String>() {
            override fun onSuccess(data: String?) {
                val array = JSONObject(data ?: "{}").optJSONArray("list") ?: return
                requests.clear()
                for (i in 0 until array.length()) {
                    array.optJSONObject(i)?.let { requests.add(it) }
                }
                adapter.notifyDataSetChanged()
            }

            override fun onError(errno: Int, errmsg: String?) {
                ToastUtils.showToast(errmsg ?: "")
            }
        })
    }

    /** A callback that applies [done] to the request once the group server took the action. */
    private fun action(request: JSONObject, done: () -> Unit) = object : QChatCallback<String>() {
        override fun onSuccess(data: String?) {
            done()
            adapter.notifyDataSetChanged()
        }

        override fun onError(errno: Int, errmsg: String?) {
            ToastUtils.showToast(errmsg ?: "")
        }
    }

    private fun deleteRequest(request: JSONObject) {
        val dialog = CustomDialogNew(this)
        dialog.setMessage("删除这条通知？")
        dialog.setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun onCLickOk() {
                QChatKitAgent.asyncDeleteJoinRequest(groupId, request.optLong("apply_id"), action(request) { requests.remove(request) })
            }

            override fun Trigger(obj: Any?) {
            }
        })
        dialog.show()
    }

    private inner class RequestAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = requests.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context)
            row.gravity = Gravity.CENTER_VERTICAL
            return rowHolder(row)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val request = requests[position]
            val row = holder.itemView as LinearLayout
            row.removeAllViews()
            row.addView(TextView(row.context).also { it.text = NoticeMessageUtils.getNoticeMsg(request.toString()).msg },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            val applyId = request.optLong("apply_id")
            when (request.optInt("status")) {
                0 -> {
                    row.addView(button(row, "同意") {
                        QChatKitAgent.asyncAcceptJoinRequest(groupId, applyId, action(request) { request.put("status", 1) })
                    })
                    row.addView(button(row, "拒绝") {
                        QChatKitAgent.asyncRefuseRequestJoinGroup(groupId, applyId, action(request) { request.put("status", 2) })
                    })
                }
                1 -> row.addView(TextView(row.context).also { it.text = "已同意" })
                else -> row.addView(TextView(row.context).also { it.text = "已拒绝" })
            }
            row.setOnLongClickListener {
                deleteRequest(request)
                true
            }
        }

        private fun button(row: LinearLayout, text: String, onClick: () -> Unit): TextView {
            val button = TextView(row.context)
            button.text = text
            val pad = DisplayUtils.dip2px(8f)
            button.setPadding(pad, pad, pad, pad)
            button.setOnClickListener { onClick() }
            return button
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
