package com.bralefen.p2pvideo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.p2pvideo.push.bean.P2PVideoAcceptedBean
import com.bralefen.views.titleBarPage
import com.lidroid.xutils.BaseBean

/**
 * The 1v1 call once the anchor accepted: the call's invite and the anchor's stream, and the
 * hang-up button, which ends the call (p2p/P2P_END) and closes the page.
 */
class P2PVideoActivity : FragmentActivity() {

    private val httpManager = P2PVideoHTTPManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val accepted = intent.getParcelableExtra<P2PVideoAcceptedBean>(KEY_ACCEPTED)
        val isAnchor = intent.getBooleanExtra(KEY_IS_ANCHOR, false)
        val root = titleBarPage(this, "1对1视频")
        val info = TextView(this)
        info.text = "通话中 ${accepted?.author_sn ?: ""}"
        root.addView(info)
        val hangUp = Button(this)
        hangUp.text = "挂断"
        hangUp.setOnClickListener {
            val inviteId = accepted?.inviteid
            if (inviteId == null) {
                finish()
                return@setOnClickListener
            }
            httpManager.p2pEnd(inviteId, if (isAnchor) 1 else 2, object : P2PVideoHTTPManager.P2PRequestCallBack<BaseBean>() {
                override fun onSuccess(result: BaseBean) {
                    finish()
                }

                override fun onError(message: String?, code: Int) {
                    finish()
                }
            })
        }
        root.addView(hangUp)
        setContentView(root)
    }

    companion object {
        private const val KEY_ACCEPTED = "accepted"
        private const val KEY_IS_ANCHOR = "isAnchor"

        @JvmStatic
        fun start(context: Context, isAnchor: Boolean, accepted: P2PVideoAcceptedBean?) {
            val intent = Intent(context, P2PVideoActivity::class.java)
            intent.putExtra(KEY_IS_ANCHOR, isAnchor)
            intent.putExtra(KEY_ACCEPTED, accepted)
            context.startActivity(intent)
        }
    }
}
