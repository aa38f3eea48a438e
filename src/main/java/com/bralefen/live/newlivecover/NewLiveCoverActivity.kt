package com.bralefen.live.newlivecover

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

/**
 * The live cover screen. The cover advice after a live (LiveEndCoverGuideDialogFragment) starts it
 * with the place it was opened from; no file tells more of it, so it shows that place.
 */
class NewLiveCoverActivity : Activity() {

    companion object {
        private const val KEY_FROM = "from"

        @JvmStatic
        fun start(context: Context, from: String?) {
            val intent = Intent(context, NewLiveCoverActivity::class.java).putExtra(KEY_FROM, from)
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
            text = intent?.getStringExtra(KEY_FROM)
        })
    }
}
