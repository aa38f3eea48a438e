package com.bralefen.subfeed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.IntentCompat
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.bean.hjfeedcategory.HjFeedCategoryRoomSource
import com.bralefen.staggeredfeed.FeedCategory
import com.bralefen.views.titleBarPage

/**
 * The game team's "more chat rooms" page: the chat rooms of the room source's rank, titled with
 * its name, in the feed list of chat rooms (staggeredfeed.sub.feed2.GameChatRoomFeedListFragment,
 * made by its class name with the arguments it reads).
 */
class GameChatRoomFeedListActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source = IntentCompat.getParcelableExtra(intent, KEY_SOURCE, HjFeedCategoryRoomSource::class.java)
        val root = titleBarPage(this, source?.name ?: "")
        val container = FrameLayout(this).apply { id = R.id.fragment_container }
        root.addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        if (savedInstanceState != null || source?.rank_name.isNullOrBlank()) return
        val rankName = source!!.rank_name!!
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, LIST_FRAGMENT)
        fragment.arguments = Bundle().apply {
            putString("key_tag", rankName)
            putString("key_from", intent.getStringExtra(KEY_FIRST_SOURCE))
            putString("key_secondsource", intent.getStringExtra(KEY_SECOND_SOURCE))
            putParcelable("key_feed_category", FeedCategory(source.name ?: "", rankName, type = source.type ?: ""))
        }
        supportFragmentManager.beginTransaction().add(container.id, fragment).commit()
    }

    companion object {
        private const val LIST_FRAGMENT = "com.bralefen.staggeredfeed.sub.feed2.GameChatRoomFeedListFragment"
        private const val KEY_SOURCE = "room_source"
        private const val KEY_FIRST_SOURCE = "first_source"
        private const val KEY_SECOND_SOURCE = "second_source"

        @JvmStatic
        fun start(context: Context, source: HjFeedCategoryRoomSource?, firstSource: String?, secondSource: String?) {
            val intent = Intent(context, GameChatRoomFeedListActivity::class.java)
                .putExtra(KEY_SOURCE, source)
                .putExtra(KEY_FIRST_SOURCE, firstSource)
                .putExtra(KEY_SECOND_SOURCE, secondSource)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
