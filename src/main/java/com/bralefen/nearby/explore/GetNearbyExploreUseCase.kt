/*
 * Turns the nearby discovery answer from JSON into entities and then into one flat page of list
 * items. parseDiscovery reads the layout, title and offset, and passes the feeds object to
 * parseFeeds, which sends each optional section key to its own parser. The use case sends the
 * filter and offset to the service and maps a successful answer through toPageModel. toPageModel
 * walks the layout in order and turns each named section into items with the matching to*Items
 * extension, keeping only the feed type that section expects.
 */
package com.bralefen.nearby.explore

import com.bralefen.bean.ActivityBannerFeed
import com.bralefen.bean.feed.ActivityInfo
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.ImageFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.nearby.explore.entity.NearbyAd
import com.bralefen.nearby.explore.entity.NearbyBig
import com.bralefen.nearby.explore.entity.NearbyDiscoveryEntity
import com.bralefen.nearby.explore.entity.NearbyFeedsEntity
import com.bralefen.nearby.explore.entity.NearbyPhoto
import com.bralefen.nearby.explore.entity.NearbySmall
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.main.feed.rlw.CommonPageModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Only filterParam and offset go to the service; myCity stays on the param and is used afterwards
 * by toPageModel.
 */
internal fun NearbyExploreParam.toServiceParam() = NearbyExploreService.Param(filterParam = filterParam, offset = offset)

// Collects the ids of all items into a new list
fun flattenIds(item: List<SealedNearbyExploreItem>): ArrayList<String> {
    // Ids are appended in item order, and an id shared by two items appears twice.
    return item.flatMapTo(arrayListOf()) {
        it.ids()
    }
}

fun NearbyAd?.toAdItems(): List<SealedNearbyExploreItem.Ads> {
    // A null section, or one with null feeds, gives an empty list instead of failing.
    val feeds = this?.feeds ?: return emptyList()
    // Only ActivityInfo feeds become ads and other feed types are dropped; a null background or
    // url becomes an empty string.
    return feeds.filterIsInstance<ActivityInfo>().map {
        SealedNearbyExploreItem.Ads(
            background = it.background ?: "",
            url = it.url ?: ""
        )
    }
}

fun NearbyBig?.toLiveBigItems(myCity: String, showCity: Boolean): List<SealedNearbyExploreItem.LiveBig> {
    val feeds = this?.feeds ?: return emptyList()
    // Only LiveFeed entries are kept, and each item carries myCity alongside the live wrapper.
    return feeds.filterIsInstance<LiveFeed>().map {
        SealedNearbyExploreItem.LiveBig(
            live = SealedNearbyExploreItem.NearbyLive(feed = it, showCity = showCity),
            myCity = myCity
        )
    }
}

fun NearbyPhoto?.toPictureItems(showCity: Boolean): List<SealedNearbyExploreItem.Picture> {
    val feeds = this?.feeds ?: return emptyList()
    // Only ImageFeed entries become pictures.
    return feeds.filterIsInstance<ImageFeed>().map {
        SealedNearbyExploreItem.Picture(feed = it, showCity = showCity)
    }
}

fun NearbySmall?.toLiveSmallItems(showCity: Boolean): List<SealedNearbyExploreItem.LiveSmall> {
    val feeds = this?.feeds ?: return emptyList()
    return feeds.filterIsInstance<LiveFeed>().map {
        SealedNearbyExploreItem.LiveSmall(
            live = SealedNearbyExploreItem.NearbyLive(feed = it, showCity = showCity)
        )
    }
}

fun parseAd(jsonObject: JSONObject?): NearbyAd {
    return NearbyAd().also {
        val feeds = arrayListOf<BaseFeed>()
        if (jsonObject != null) {
            // A missing "feeds" array leaves the list empty, and entries for which
            // BaseFeed.fromJSON gives null are skipped, so result positions need not match JSON
            // positions.
            jsonObject.optJSONArray("feeds")?.run {
                for (i in 0 until length()) {
                    val feedItem = optJSONObject(i)
                    val feed = BaseFeed.fromJSON(feedItem)
                    feed?.let {
                        feeds.add(it)
                    }
                }
            }
        }
        // feeds is assigned even when the input is null, so the entity always holds a list.
        it.feeds = feeds
    }
}

fun parseBanner(jsonObject: JSONObject?): ActivityBannerFeed? {
    return ActivityBannerFeed.fromJSON(jsonObject)
}

fun parseBig(jsonObject: JSONObject?): NearbyBig {
    return NearbyBig().also {
        val feeds = arrayListOf<BaseFeed>()
        if (jsonObject != null) {
            jsonObject.optJSONArray("feeds")?.run {
                for (i in 0 until length()) {
                    val feedItem = optJSONObject(i)
                    val feed = BaseFeed.fromJSON(feedItem)
                    feed?.let {
                        feeds.add(it)
                    }
                }
            }
        }
        it.feeds = feeds
    }
}

internal fun parseStrings(jsonArray: JSONArray?): List<String> {
    if (jsonArray == null) {
        return emptyList()
    }
    return arrayListOf<String>().also {
        for (i in 0 until jsonArray.length()) {
            jsonArray.optString(i).takeIf {
                it.isNotEmpty()
            }?.let { string ->
                it.add(string)
            }
        }
    }
}

fun parseDiscovery(jsonObject: JSONObject): NearbyDiscoveryEntity {
    return NearbyDiscoveryEntity().also {
        // The layout alone decides order and content, so a missing layout yields a page with no
        // items.
        it.layout = parseStrings(jsonObject.optJSONArray("layout"))
        it.title = jsonObject.optString("title","")
        // A missing "feeds" object still produces an entity, with its sections left unset.
        it.feeds = parseFeeds(jsonObject.optJSONObject("feeds"))
        // A missing offset becomes an empty string, which toPageModel treats as the last page.
        it.offset = jsonObject.optString("offset","")
    }
}

fun parseFeeds(feedsObject: JSONObject?): NearbyFeedsEntity {
    return NearbyFeedsEntity().also {
        if (feedsObject != null) {
            // Each section key is optional, and an absent key assigns null to that field.
            it.banner = feedsObject.optJSONObject("banner")?.let {
                parseBanner(it)
            }
            it.ad = feedsObject.optJSONObject("ad")?.let {
                parseAd(it)
            }
            it.small = feedsObject.optJSONObject("small")?.let {
                parseSmall(it)
            }
            it.big = feedsObject.optJSONObject("big")?.let {
                parseBig(it)
            }
            it.photo = feedsObject.optJSONObject("photo")?.let {
                parsePhoto(it)
            }
        }
    }
}

fun parsePhoto(jsonObject: JSONObject?): NearbyPhoto {
    return NearbyPhoto().also {
        val feeds = arrayListOf<BaseFeed>()
        if (jsonObject != null) {
            jsonObject.optJSONArray("feeds")?.run {
                    for (i in 0 until length()) {
                        val feedItem = optJSONObject(i)
                        val feed = BaseFeed.fromJSON(feedItem)
                        feed?.let {
                            feeds.add(it)
                        }
                    }
                }
            }
            it.feeds = feeds
        }
}

fun parseSmall(jsonObject: JSONObject?): NearbySmall {
    return NearbySmall().also {
        val feeds = arrayListOf<BaseFeed>()
        if (jsonObject != null) {
            jsonObject.optJSONArray("feeds")?.run {
                for (i in 0 until length()) {
                    val feedItem = optJSONObject(i)
                    val feed = BaseFeed.fromJSON(feedItem)
                    feed?.let {
                        feeds.add(it)
                    }
                }
            }
        }
        it.feeds = feeds
        // more is true only when the key is present and true; a null input gives false.
        it.more = jsonObject?.optBoolean("more",false) == true
    }
}

/**
 * Loads a page of the nearby discovery list (NearbyExploreService) and lays its sections out as
 * the page's [NearbyDiscoveryEntity.layout] orders them ("small", "big", "photo", "ad"); a page
 * follows while the answer hands an offset.
 */
internal class GetNearbyExploreUseCase : UseCase<CommonPageModel<SealedNearbyExploreItem>, NearbyExploreParam>() {
    override fun run(params: NearbyExploreParam, onResult: (Either<Failure, CommonPageModel<SealedNearbyExploreItem>>) -> Unit) {
        // result.map converts only a success, so a failure reaches onResult unchanged.
        NearbyExploreService.execute(params.toServiceParam()) { result ->
            onResult(result.map { it.toPageModel(params.myCity) })
        }
    }
}

/**
 * Sections are emitted in layout order and always with showCity set to true; a name repeated in
 * the layout emits its items again, and unknown names add nothing. For example, the layout
 * ["big","small","big"] gives the big items, then the small items, then the big items again.
 */
internal fun NearbyDiscoveryEntity.toPageModel(myCity: String): CommonPageModel<SealedNearbyExploreItem> {
    val items = layout.flatMap { section ->
        when (section) {
            "small" -> feeds.small.toLiveSmallItems(true)
            "big" -> feeds.big.toLiveBigItems(myCity, true)
            "photo" -> feeds.photo.toPictureItems(true)
            "ad" -> feeds.ad.toAdItems()
            else -> emptyList()
        }
    }
    // For example, offset "20" passes true together with "20" for the next request, while an empty
    // offset passes false.
    return CommonPageModel(offset.isNotEmpty(), offset, items)
}
