/*
 * launch starts this screen with the ban bean under "live_forbidden", which is a different key
 * from LiveForbiddenActivity's. onCreate reads the bean back and passes it, possibly null, to the
 * dialog view's bindData.
 */
package com.bralefen.live.hard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bralefen.R
import com.bralefen.base.BaseActivity
import com.bralefen.live.view.LiveForbiddenDialogView
import com.bralefen.push.PushLiveForbiddenBean

class LiveForbiddenDialogActivity : BaseActivity() {
    private var forbiddenView: LiveForbiddenDialogView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_forbidden_dialog)

        // The view is looked up before the intent check, so it exists even when the activity
        // finishes early.
        forbiddenView = findViewById<LiveForbiddenDialogView>(R.id.live_forbidden_dialog_view)
        val intent = this.intent
        if (intent == null) {
            finish()
            return
        }
        val data = intent.getParcelableExtra<PushLiveForbiddenBean?>("live_forbidden")


        forbiddenView?.bindData(data)
    }

    companion object {
        @JvmStatic
        fun launch(context: Context?, data: PushLiveForbiddenBean?) {
            // A null context makes the launch silently do nothing.
            if (context == null) {
                return
            }
            val intent = Intent(context, LiveForbiddenDialogActivity::class.java)
            intent.putExtra("live_forbidden", data)
            // NEW_TASK is required when the context is not an Activity, for example an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
