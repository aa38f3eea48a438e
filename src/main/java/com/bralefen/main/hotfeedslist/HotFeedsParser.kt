package com.bralefen.main.hotfeedslist

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.IParser
import org.json.JSONObject

/**
 * Reads the hot feeds answer: `title`, the sections `primary` and `secondary` (each with `title` and
 * an array `feeds` of feeds in the form BaseFeed.fromJSON reads) and `topic_users` (`title` and an
 * array `users`). A missing part stays null; feeds that BaseFeed.fromJSON can't read are skipped.
 */
object HotFeedsParser : IParser<HotFeeds> {

    override fun parse(json: JSONObject?): HotFeeds? {
        if (json == null) return null
        return HotFeeds().apply {
            title = json.optString("title", "")
            primarySection = parseSection(json.optJSONObject("primary"))
            secondarySection = parseSection(json.optJSONObject("secondary"))
            topicUsers = parseTopicUsers(json.optJSONObject("topic_users"))
        }
    }

    private fun parseSection(obj: JSONObject?): HotFeedsSection? {
        if (obj == null) return null
        val feeds = ArrayList<BaseFeed>()
        val arr = obj.optJSONArray("feeds")
        if (arr != null) {
            for (i in 0 until arr.length()) {
                val feed = BaseFeed.fromJSON(arr.optJSONObject(i) ?: continue) ?: continue
                feeds.add(feed)
            }
        }
        return HotFeedsSection().apply {
            title = obj.optString("title", "")
            this.feeds = feeds
        }
    }

    private fun parseTopicUsers(obj: JSONObject?): TopicUserSection? {
        if (obj == null) return null
        val users = ArrayList<TopicUserInfo>()
        val arr = obj.optJSONArray("users")
        if (arr != null) {
            for (i in 0 until arr.length()) {
                val u = arr.optJSONObject(i) ?: continue
                users.add(TopicUserInfo().apply {
                    userId = u.optString("uid", "")
                    nickname = u.optString("nickname", "")
                    displayName = u.optString("display_name", "")
                    avatar = u.optString("avatar", "")
                    liveId = u.optLong("liveid", 0)
                })
            }
        }
        return TopicUserSection().apply {
            title = obj.optString("title", "")
            this.users = users
        }
    }
}
