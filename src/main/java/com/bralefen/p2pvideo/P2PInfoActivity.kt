package com.bralefen.p2pvideo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseActivity
import com.bralefen.live.commnet.bean.AuthorInfo
import com.bralefen.live.commnet.bean.InviteResponse
import com.bralefen.p2pvideo.bean.GetInfoBean
import com.bralefen.utils.ToastUtils
import com.bralefen.views.titleBarPage

/**
 * The 1v1 page of the user a list card was tapped for: the user's id under the title bar, the
 * anchor's name and price from p2p/AUTHOR_DETAIL, and the call button, which invites the anchor
 * (p2p/P2P_INVITE) and opens the call-out for the invite. Without a user id it closes at once.
 */
class P2PInfoActivity : BaseActivity() {

    private val httpManager = P2PVideoHTTPManager()
    private var info: GetInfoBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uid = intent.getStringExtra(EXTRA_UID)
        if (TextUtils.isEmpty(uid)) {
            finish()
            return
        }
        val root = titleBarPage(this, "1v1")
        val idView = TextView(this)
        idView.gravity = Gravity.CENTER
        val pad = (16 * resources.displayMetrics.density).toInt()
        idView.setPadding(pad, pad, pad, pad)
        idView.text = "ID: $uid"
        root.addView(idView)
        val nameView = TextView(this)
        nameView.gravity = Gravity.CENTER
        root.addView(nameView)
        val callView = TextView(this)
        callView.id = R.id.p2p_info_call
        callView.gravity = Gravity.CENTER
        callView.setPadding(pad, pad, pad, pad)
        callView.setText(R.string.p2p_info_call)
        root.addView(callView)
        setContentView(root)
        httpManager.authorDetail(uid!!, object : P2PVideoHTTPManager.P2PRequestCallBack<GetInfoBean>() {
            override fun onSuccess(result: GetInfoBean) {
                if (isFinishing) return
                info = result
                nameView.text = if (TextUtils.isEmpty(result.price)) result.nickname
                else getString(R.string.p2p_info_name_price, result.nickname ?: "", result.price)
            }

            override fun onError(message: String?, code: Int) {}
        })
        callView.setOnClickListener { invite(uid) }
    }

    private fun invite(uid: String) {
        httpManager.p2pInvite(uid, info?.price ?: "", object : P2PVideoHTTPManager.P2PRequestCallBack<InviteResponse>() {
            override fun onSuccess(result: InviteResponse) {
                if (isFinishing) return
                P2PVideoCallOutActivity.start(this@P2PInfoActivity, result.inviteid ?: "",
                    AuthorInfo(uid, info?.nickname, info?.avatar), "")
            }

            override fun onError(message: String?, code: Int) {
                if (!TextUtils.isEmpty(message)) ToastUtils.showToast(this@P2PInfoActivity, message)
            }
        })
    }

    companion object {
        const val EXTRA_UID = "uid"

        @JvmStatic
        fun start(activity: Activity, uid: String?) {
            activity.startActivity(Intent(activity, P2PInfoActivity::class.java).putExtra(EXTRA_UID, uid))
        }
    }
}
