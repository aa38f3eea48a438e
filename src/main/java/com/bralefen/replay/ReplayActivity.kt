package com.bralefen.replay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

/**
 * The replay screen. The command dialog (CommandParseDialog) starts it with
 * ReplayActivity.start(activity, relateid, from), the replay's id and the place it was opened from;
 * no file tells more of it, so it shows both.
 */
class ReplayActivity : Activity() {

    companion object {
        private const val KEY_RELATEID = "relateid"
        private const val KEY_FROM = "from"

        @JvmStatic
        fun start(context: Context, relateid: String?, from: String?) {
            val intent = Intent(context, ReplayActivity::class.java)
                .putExtra(KEY_RELATEID, relateid)
                .putExtra(KEY_FROM, from)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = "${intent?.getStringExtra(KEY_RELATEID)}\n${intent?.getStringExtra(KEY_FROM)}"
        })
    }
}
