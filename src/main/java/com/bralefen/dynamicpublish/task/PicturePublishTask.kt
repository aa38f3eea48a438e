package com.bralefen.dynamicpublish.task

import com.bralefen.dynamicpublish.bean.PicturePublishData
import com.bralefen.network.Request.JsonRequest

/**
 * A publish of pictures: the photos (their copy where one was made) are uploaded one after another
 * and the text is posted with their addresses in the photos' order and where and to whom it goes.
 */
class PicturePublishTask(val data: PicturePublishData) :
    PublishTask(TYPE_PICTURE, data.content, data.photoList.mapNotNull { it.copyPath ?: it.path }) {

    override fun addPostParameters(post: JsonRequest, urls: List<String>) {
        super.addPostParameters(post, urls)
        post.addPostParameter("tags", data.tags.joinToString(","))
        post.addPostParameter("users", data.users.joinToString(","))
        post.addPostParameter("location", if (data.hasLocation) data.location ?: "" else "")
        post.addPostParameter("coordinates", data.coordinates ?: "")
        post.addPostParameter("province", data.province ?: "")
        post.addPostParameter("city", data.city ?: "")
        post.addPostParameter("district", data.district ?: "")
        post.addPostParameter("notify_fans", if (data.notifyFans) "1" else "0")
        post.addPostParameter("song_url", data.songUrl ?: "")
        post.addPostParameter("ai_switch", data.aiSwitch ?: "")
        post.addPostParameter("self_declaration", data.selfDeclaration ?: "")
        post.addPostParameter("repost_url", data.repostUrl ?: "")
    }
}
