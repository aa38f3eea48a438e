package com.bralefen.me.realname

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bralefen.utils.ToastUtils
import com.bralefen.views.titleBarPage

/**
 * Asks a user whose identity is not verified yet to verify it before going on (sending in a live
 * room, going live, editing the profile). Opened with the extras "from" (where it was opened
 * from), "no_skip" (the user may not skip it) and "click_from_name" (the name of the page that
 * opened it). The identity check itself is an outside service that this build cannot reach, so
 * "verify" only says so; "skip" closes the screen.
 */
class UnApplyRealNameActivity : AppCompatActivity() {

    var from: Int = 0
        private set

    var noSkip: Boolean = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        from = intent.getIntExtra(EXTRA_FROM, 0)
        noSkip = intent.getBooleanExtra(EXTRA_NO_SKIP, false)
        val pad = (16 * resources.displayMetrics.density).toInt()

        val root = titleBarPage(this, "实名认证")

        val tip = TextView(this)
        tip.gravity = Gravity.CENTER
        tip.setPadding(pad, pad, pad, pad)
        tip.text = "根据相关规定，请先完成实名认证"
        root.addView(tip)

        val verify = Button(this)
        verify.text = "去认证"
        verify.setOnClickListener { ToastUtils.showToast(this, "实名认证服务暂不可用") }
        root.addView(verify)

        val skip = Button(this)
        skip.text = "跳过"
        skip.visibility = if (noSkip) View.GONE else View.VISIBLE
        skip.setOnClickListener { finish() }
        root.addView(skip)
        setContentView(root)
    }

    companion object {
        const val EXTRA_FROM = "from"
        const val EXTRA_NO_SKIP = "no_skip"

        /** Opens the screen; nothing happens without a context. */
        @JvmStatic
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, UnApplyRealNameActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
