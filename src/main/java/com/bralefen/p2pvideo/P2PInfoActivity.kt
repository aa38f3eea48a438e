package com.bralefen.p2pvideo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.bralefen.base.BaseActivity
import com.bralefen.views.titleBarPage

/**
 * The 1v1 page of the user a list card was tapped for: the user's id under the title bar. Without
 * a user id it closes at once.
 */
class P2PInfoActivity : BaseActivity() {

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
        setContentView(root)
    }

    companion object {
        const val EXTRA_UID = "uid"

        @JvmStatic
        fun start(activity: Activity, uid: String?) {
            activity.startActivity(Intent(activity, P2PInfoActivity::class.java).putExtra(EXTRA_UID, uid))
        }
    }
}
