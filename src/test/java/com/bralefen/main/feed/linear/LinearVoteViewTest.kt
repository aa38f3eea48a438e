package com.bralefen.main.feed.linear

import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.VoteFeed
import com.bralefen.bean.feed.VoteOption
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A vote row shows the two options of an open vote; a tap on a vote button votes for its option. */
@RunWith(RobolectricTestRunner::class)
class LinearVoteViewTest {

    @Test
    fun tappingAVoteButtonVotesForItsOption() {
        val vote = VoteFeed().apply {
            relateid = "v1"
            author = AuchorBean().apply { nickname = "小明" }
            optionnum = 2
            canvote = true
            options = mutableListOf(VoteOption().apply { id = 11; text = "猫" }, VoteOption().apply { id = 12; text = "狗" })
        }
        val votes = mutableListOf<List<Any?>>()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LinearVoteView.Listener::class.java)) { _, method, args ->
            if (method.name == "onOptionVote") votes.add(args.toList().drop(1))
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as LinearVoteView.Listener
        val row = LinearVoteView(ApplicationProvider.getApplicationContext())
        row.setListener(listener)

        row.bindFeed(vote, null, null, 0)

        assertEquals("猫", row.findViewById<TextView>(R.id.tv_option_one).text.toString())
        assertEquals("狗", row.findViewById<TextView>(R.id.tv_option_two).text.toString())
        row.findViewById<View>(R.id.tv_vote_two).performClick()
        assertEquals(listOf<Any?>("v1", "12", "v1"), votes.single())
    }
}
