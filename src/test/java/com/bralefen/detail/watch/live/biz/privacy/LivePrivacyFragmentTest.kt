package com.bralefen.detail.watch.live.biz.privacy

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.bralefen.base.BaseApplication
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.secretlive.SecretLiveView
import org.json.JSONObject
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The privacy-room page shows the room of the host's feed, embedded in the live room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivePrivacyFragmentTest {

    class RoomActivity : FragmentActivity(), LiveFeedContainer {
        var feed: LiveFeed? = null
        override fun reloadFeed() {}
        override fun getLiveFeed(): LiveFeed? = feed
    }

    @Test
    fun privacyPageShowsTheRoomOfTheHostFeed() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(RoomActivity::class.java).setup().get()
        activity.feed = LiveFeed.fromJSON(JSONObject().put("relateid", "live-9").put("is_privacy", "Y")
            .put("privacy_info", JSONObject().put("privacy_type", 2).put("authorized", "N")))
        val fragment = LivePrivacyFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val page = fragment.requireView() as SecretLiveView
        assertSame(activity.feed, page.liveFeed)
        assertTrue(page.isEmbedded)
    }
}
