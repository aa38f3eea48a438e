/*
 * Prompts the anchor to accept a link PK. bindData fills the tip and count texts and stores the
 * manager, and showPkTip logs an exposure event before showing the dialog. The confirm button logs
 * "yes", answers the manager with true and dismisses; the other button logs "no" and only
 * dismisses.
 */
package com.bralefen.live

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.bralefen.R
import com.bralefen.link.LinkPkAuchorManager
import com.bralefen.push.bean.PushLinkPkTipBean
import com.bralefen.statistics.EventAgentWrapper

class LinkPKTipDialog(context: Context) : Dialog(context, R.style.ez) {

    private var pkTipView: TextView?
    private var pkNumView: TextView?

    private var linkPkManager: LinkPkAuchorManager? = null

    init {
        setContentView(R.layout.nz)

        window?.setWindowAnimations(R.style.xx)
        // Outside touches do not close the dialog, so the user has to pick one of the two buttons.
        setCanceledOnTouchOutside(false)
        pkTipView = findViewById<TextView>(R.id.e8y)
        pkNumView = findViewById<TextView>(R.id.e8v)
        findViewById<TextView>(R.id.eb3).setOnClickListener {
            EventAgentWrapper.onEvent(context, "pkpromptpopup_click", HashMap<String, String>().apply { put("type", "yes") })
            acceptPk()
            dismiss()
        }
        findViewById<TextView>(R.id.dze).setOnClickListener {
            EventAgentWrapper.onEvent(context, "pkpromptpopup_click", HashMap<String, String>().apply { put("type", "no") })
            dismiss()
        }
    }

    fun bindData(content: PushLinkPkTipBean, linkPkAuchorManager: LinkPkAuchorManager) {
        pkTipView?.text = content.pkTip
        pkNumView?.text = content.pkNum
        linkPkManager = linkPkAuchorManager
    }

    fun showPkTip() {
        EventAgentWrapper.onEvent(context,"pkpromptpopup")
        show()
    }

    private fun acceptPk() {
        // If bindData was not called first, the manager is still null and nothing is sent.
        // Declining never sends an answer.
        linkPkManager?.answerPkTip(true)
    }
}
