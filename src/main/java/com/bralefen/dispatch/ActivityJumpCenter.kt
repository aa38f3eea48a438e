// Written for the build: the screen that callers open with a live id ("playtid"), or with only the
// anchor's uid (search's live users), to enter a live room; the first commit lacks it. It shows the
// room it was handed (live id, anchor, where the user came from) until a live room screen joins the build.
package com.bralefen.dispatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class ActivityJumpCenter : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getStringExtra(EXTRA_LIVE_ID).isNullOrEmpty() && intent.getStringExtra(EXTRA_UID).isNullOrEmpty()) {
            finish()
            return
        }
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        for (key in arrayOf(EXTRA_LIVE_ID, EXTRA_UID, EXTRA_FROM, EXTRA_SOURCE, EXTRA_TJDOT, EXTRA_RELATE_ID)) {
            val value = intent.getStringExtra(key)
            if (!value.isNullOrEmpty()) {
                column.addView(TextView(this).apply {
                    tag = key
                    text = "$key: $value"
                })
            }
        }
        setContentView(column)
    }

    companion object {
        const val EXTRA_LIVE_ID = "playtid"
        const val EXTRA_FROM = "from"
        const val EXTRA_TJDOT = "tjdot"
        const val EXTRA_UID = "uid"
        const val EXTRA_SOURCE = "source"
        const val EXTRA_RELATE_ID = "relateid"

        /** Opens the live room [liveId]; [from] and [source] tell where the user came from. */
        @JvmStatic
        fun jumpToLiveRoom(context: Context?, liveId: String?, from: String?, source: String?, tjdot: String?) {
            open(context, liveId, null, from, source, tjdot, null)
        }

        /** Opens the live room [liveId] of anchor [uid] from a feed item ([relateId]). */
        @JvmStatic
        fun jumpToWatchLive(
            firstSource: String?, fromPage: String?, context: Context?, uid: String?, liveId: String?,
            from: String?, relateId: String?
        ) {
            open(context, liveId, uid, from, firstSource ?: fromPage, null, relateId)
        }

        private fun open(
            context: Context?, liveId: String?, uid: String?, from: String?, source: String?, tjdot: String?,
            relateId: String?
        ) {
            if (context == null || (liveId.isNullOrEmpty() && uid.isNullOrEmpty())) return
            val intent = Intent(context, ActivityJumpCenter::class.java)
                .putExtra(EXTRA_LIVE_ID, liveId)
                .putExtra(EXTRA_UID, uid)
                .putExtra(EXTRA_FROM, from)
                .putExtra(EXTRA_SOURCE, source)
                .putExtra(EXTRA_TJDOT, tjdot)
                .putExtra(EXTRA_RELATE_ID, relateId)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
