/*
 * Turns the nearby people JSON into entities. The list parser walks the array and keeps each
 * element that parseNearbyPeopleEntity accepts. That parser reads the user, live, online, feed and
 * label fields, and it drops any person whose user fails to parse.
 */
@file:JvmName("GetNearbyPeopleUseCaseKt")

package com.bralefen.main.nearby.people

import com.engine.utils.JSONUtils
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed

import org.json.JSONObject

fun parseNearbyPeopleListEntity(json: JSONObject): NearbyPeopleListEntity {
    val more = json.optBoolean("more", false)
    // A missing offset becomes "0", which is the value isDefaultOffset treats as the first page.
    val offset = json.optString("offset", "0")

    val peopleList = ArrayList<NearbyPeopleEntity>()
    val listJson = json.optJSONArray("list")
    if (listJson != null) {
        for (i in 0 until listJson.length()) {
            val element = listJson.optJSONObject(i)
            if (element != null) {
                // Null results are skipped, so the list can be shorter than the array: three
                // entries with one unparsable user give two people.
                parseNearbyPeopleEntity(element)?.let { peopleList.add(it) }
            }
        }
    }

    return NearbyPeopleListEntity(peopleList, more, offset)
}

fun parseNearbyPeopleEntity(peopleJson: JSONObject): NearbyPeopleEntity? {
    val user =  parseAuthorBean(peopleJson.optJSONObject("user"))
    val liveId = peopleJson.optInt("liveid", 0)
    val distance = peopleJson.optString("distance")
    val onlineText = peopleJson.optString("online_text")
    val onlineStatus = peopleJson.optInt("online_status", 0)

    val feedsJson = peopleJson.optJSONArray("feeds")
    val feeds = if (feedsJson != null) {
        val temp = ArrayList<BaseFocusFeed>()
        for (i in 0 until feedsJson.length()) {
            // Only BaseFocusFeed results are kept; other feed kinds and nulls are dropped.
            val feed = BaseFeed.fromJSON(feedsJson.optJSONObject(i)) as? BaseFocusFeed
            if (feed != null) {
                temp.add(feed)
            }
        }
        temp
    } else {
        // Absent feeds stay null, while absent labels below become an empty list.
        null
    }

    val labelsJson = peopleJson.optJSONArray("labels")
    val labels = if (labelsJson != null) {
        val temp = ArrayList<String>()
        for (i in 0 until labelsJson.length()) {
            labelsJson.optString(i)?.let { temp.add(it) }
        }
        temp
    } else {
        emptyList<String>()
    }

    return if (user != null) {
        NearbyPeopleEntity(user, liveId, distance, onlineText, onlineStatus, feeds, labels)
    } else {
        null
    }
}

fun parseAuthorBean(json: JSONObject?): AuchorBean? {
    return JSONUtils.fromJson(AuchorBean::class.java, json.toString())
}
