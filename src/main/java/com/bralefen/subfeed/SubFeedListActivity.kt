package com.bralefen.subfeed

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.staggeredfeed.sub.audio.palroom.PalRoomListFragment
import com.bralefen.views.titleBarPage

/**
 * The "more" page of the make-friends (pal) rooms (route /activity/makefriendsroom): the rooms of
 * the rank "rank_name" and the feed type "from_feed" (PalRoomListFragment), titled with the second
 * source, with the sources the caller names ("first_source", "second_source").
 */
class SubFeedListActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val secondSource = intent.getStringExtra("second_source")
        val root = titleBarPage(this, secondSource?.removePrefix("更多-") ?: "")
        val container = FrameLayout(this).apply { id = R.id.fragment_container }
        root.addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        if (savedInstanceState != null) return
        val fragment = PalRoomListFragment.newInstance(
            intent.getStringExtra("rank_name") ?: "", intent.getIntExtra("from_feed", 0).toString(),
            intent.getStringExtra("first_source"), secondSource
        )
        supportFragmentManager.beginTransaction().add(container.id, fragment).commit()
    }
}
