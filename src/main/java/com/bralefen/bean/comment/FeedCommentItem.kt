package com.bralefen.bean.comment

import org.json.JSONObject

/**
 * One comment under a feed: its id, its text, and who wrote it. The comment lists, the comment use
 * case and its listeners hand it on whole; the comment detail page shows its text and writer.
 */
class FeedCommentItem(
    val comment_id: String = "",
    val content: String = "",
    val uid: String = "",
    val nickname: String = ""
) {
    companion object {
        /** Reads a comment under the keys its fields name; its writer is user_info (uid, nickname). */
        @JvmStatic
        fun from(json: JSONObject?): FeedCommentItem {
            json ?: return FeedCommentItem()
            val user = json.optJSONObject("user_info")
            return FeedCommentItem(
                json.optString("comment_id"), json.optString("content"),
                user?.optString("uid") ?: json.optString("uid"), user?.optString("nickname") ?: ""
            )
        }
    }
}
