package com.bralefen.subfeed

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.staggeredfeed.sub.audio.PartyRoomContainerFragment

/**
 * The party rooms' own page (route /activity/partyroom): the party rooms of the rank
 * "key_rank_name" by category (PartyRoomContainerFragment), with the sources the caller names
 * ("first_source", "second_source").
 */
class PartyRoomActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = R.id.fragment_container }
        setContentView(container)
        if (savedInstanceState != null) return
        val fragment = PartyRoomContainerFragment.newInstance(
            intent.getStringExtra("key_rank_name") ?: "",
            intent.getStringExtra("first_source"),
            intent.getStringExtra("second_source")
        )
        supportFragmentManager.beginTransaction().add(container.id, fragment).commit()
    }
}
