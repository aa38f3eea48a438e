// Written for the build: the screen that callers open with a live id ("playtid"), or with only the
// anchor's uid (search's live users), to enter a live room; the first commit lacks it. It asks the
// backend for the live's feed and opens the watch screen (WatchesList2Activity) on it, then closes.
package com.bralefen.dispatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.WatchItem
import com.bralefen.detail.watch.WatchListArgs
import com.bralefen.detail.watch.WatchListCache
import com.bralefen.detail.watch.live.biz.core.getFeedInfo
import com.bralefen.detail.watch.toLiveWatch
import com.bralefen.utils.ToastUtils
import kotlinx.coroutines.launch

class ActivityJumpCenter : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val liveId = intent.getStringExtra(EXTRA_LIVE_ID)
        // A live is found by its id; an anchor's uid alone names no live to open.
        if (liveId.isNullOrEmpty()) {
            finish()
            return
        }
        lifecycleScope.launch {
            val feed = getFeedInfo(liveId).getData() as? LiveFeed
            if (feed != null) {
                startActivity(
                    watchScreenIntent(
                        this@ActivityJumpCenter, TAG_JUMP, listOf(feed.toLiveWatch()),
                        intent.getStringExtra(EXTRA_FROM) ?: "", intent.getStringExtra(EXTRA_SOURCE) ?: ""
                    )
                )
            } else {
                ToastUtils.showToast(this@ActivityJumpCenter, "直播已结束")
            }
            finish()
        }
    }

    companion object {
        const val EXTRA_LIVE_ID = "playtid"
        const val EXTRA_FROM = "from"
        const val EXTRA_TJDOT = "tjdot"
        const val EXTRA_UID = "uid"
        const val EXTRA_SOURCE = "source"
        const val EXTRA_RELATE_ID = "relateid"

        /** The watch list tag of the rooms opened here. */
        const val TAG_JUMP = "jump_center"

        /** The watch screen, named by its class (it is in the build only with its room pages). */
        const val WATCH_SCREEN = "com.bralefen.detail.watch.WatchesList2Activity"

        /**
         * The intent of the watch screen on [items] (kept under [tag] in the watch list cache, as
         * WatchListFragment.createArgs keeps them), opened on the one at [position]; [from] and
         * [subTag] tell where the user came from.
         */
        @JvmStatic
        @JvmOverloads
        fun watchScreenIntent(context: Context, tag: String, items: List<WatchItem>, from: String, subTag: String, position: Int = 0): Intent {
            WatchListCache.putItems(tag, items)
            return Intent().setClassName(context, WATCH_SCREEN)
                .putExtra("key_watch_args", WatchListArgs(tag, position, from = from, subTag = subTag))
        }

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
