package com.bralefen.main.hotfeedslist

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.utils.JumpUtils
import kotlin.jvm.internal.Ref

/**
 * The hot feeds page. It asks for the hot feeds and for the cards with their banner setting at the
 * same time; each answer (or failure) counts one request down, and the page is drawn once both have
 * come back ([checkAndRender]).
 */
class HotFeedsActivity : BaseFragmentActivity() {

    private lateinit var titleView: TextView
    private lateinit var settingView: View
    private lateinit var cardsView: LinearLayout
    private lateinit var primaryView: LinearLayout
    private lateinit var secondaryView: LinearLayout
    private lateinit var topicUsersTitleView: TextView
    private lateinit var topicUsersView: TopicUserView
    private lateinit var emptyView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hot_feeds)
        titleView = findViewById<TextView>(R.id.hot_feeds_title)!!
        settingView = findViewById<View>(R.id.hot_feeds_setting)!!
        cardsView = findViewById<LinearLayout>(R.id.hot_feeds_cards)!!
        primaryView = findViewById<LinearLayout>(R.id.hot_feeds_primary)!!
        secondaryView = findViewById<LinearLayout>(R.id.hot_feeds_secondary)!!
        topicUsersTitleView = findViewById<TextView>(R.id.hot_feeds_topic_users_title)!!
        topicUsersView = findViewById<TopicUserView>(R.id.hot_feeds_topic_users)!!
        emptyView = findViewById<View>(R.id.hot_feeds_empty)!!
        titleView.text = intent.getStringExtra(EXTRA_TITLE) ?: ""
        load()
    }

    private fun load() {
        val count = Ref.IntRef()
        count.element = 2
        val feeds = Ref.ObjectRef<HotFeeds>()
        val cards = Ref.ObjectRef<CardsWithSettings>()
        HotFeedsUseCase().execute(
            HotFeedsParams(intent.getStringExtra(EXTRA_TAG)),
            HotFeedsEitherHandler(count, this, feeds, cards)
        )
        HotFeedsCardSettingsUseCase().execute(CardParams(CARD_POSITION), CardsEitherHandler(count, this, feeds, cards))
    }

    private fun render(hotFeeds: HotFeeds?, cardsWithSettings: CardsWithSettings?) {
        hotFeeds?.title?.takeIf { it.isNotEmpty() }?.let { titleView.text = it }

        val setting = cardsWithSettings?.setting
        if (setting == null || setting.title.isEmpty() && setting.content.isEmpty()) {
            settingView.visibility = View.GONE
        } else {
            settingView.visibility = View.VISIBLE
            findViewById<TextView>(R.id.hot_feeds_setting_title)!!.text = setting.title
            findViewById<TextView>(R.id.hot_feeds_setting_content)!!.text = setting.content
            val button = findViewById<Button>(R.id.hot_feeds_setting_button)!!
            button.text = setting.buttonText
            button.visibility = if (setting.buttonText.isEmpty()) View.GONE else View.VISIBLE
            button.setOnClickListener { JumpUtils.H5Inner.jumpTo(this, setting.buttonUrl) }
        }

        cardsView.removeAllViews()
        cardsWithSettings?.cards?.forEach { card ->
            addLine(cardsView, listOfNotNull(card.title, card.content).filter { it.isNotEmpty() }.joinToString(" · "))
        }

        showSection(primaryView, hotFeeds?.primarySection)
        showSection(secondaryView, hotFeeds?.secondarySection)

        val topicUsers = hotFeeds?.topicUsers
        if (topicUsers == null || topicUsers.isUsersEmpty) {
            topicUsersTitleView.visibility = View.GONE
            topicUsersView.visibility = View.GONE
        } else {
            topicUsersTitleView.text = topicUsers.title
            topicUsersTitleView.visibility = if (topicUsers.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            topicUsersView.visibility = View.VISIBLE
            topicUsersView.setUsers(topicUsers.users)
        }

        val nothing = (hotFeeds?.isEmpty ?: true) && cardsWithSettings?.cards.isNullOrEmpty() &&
            settingView.visibility == View.GONE
        emptyView.visibility = if (nothing) View.VISIBLE else View.GONE
    }

    private fun showSection(container: LinearLayout, section: HotFeedsSection?) {
        container.removeAllViews()
        if (section == null || section.isEmpty()) return
        section.title?.takeIf { it.isNotEmpty() }?.let { addLine(container, it).setTypeface(null, android.graphics.Typeface.BOLD) }
        section.feeds.forEach { addLine(container, feedLine(it)) }
    }

    private fun feedLine(feed: BaseFeed): String {
        val focusFeed = feed as? BaseFocusFeed ?: return feed.relateid ?: ""
        val nickname = focusFeed.author?.nickname
        return listOfNotNull(nickname, focusFeed.title).filter { it.isNotEmpty() }.joinToString(": ")
    }

    private fun addLine(container: LinearLayout, text: String): TextView {
        val line = TextView(this)
        line.text = text
        line.setPadding(0, 8, 0, 8)
        container.addView(line)
        return line
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_TAG = "tag"

        /** The banner position whose cards and setting the page shows. */
        const val CARD_POSITION = "hot_feeds"

        /**
         * Called as each request comes back with the number still pending: draws the page when none
         * is left and the page is still open.
         */
        @JvmStatic
        fun checkAndRender(
            activity: HotFeedsActivity,
            feeds: Ref.ObjectRef<HotFeeds>,
            cards: Ref.ObjectRef<CardsWithSettings>,
            count: Int,
        ) {
            if (count > 0 || activity.isFinishing || activity.isDestroyed) return
            activity.render(feeds.element, cards.element)
        }
    }
}
