package com.bralefen.staggeredfeed.sub.pk

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.feed.CardBean
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.main.requests.RequestUtils
import com.bralefen.network.ConcurrentDataLoader
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.bean.feed.IParser
import org.json.JSONObject

/** One row of the PK feed: the banner card (PKCard) or a PK (PKFeedItem). */
interface PKItem : Parcelable

/** The banner cards above the PK feed. */
class PKCard(val cards: ArrayList<CardInfo>) : PKItem {
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeTypedList(cards)
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PKCard> {
        override fun createFromParcel(parcel: Parcel) = PKCard(parcel.createTypedArrayList(CardInfo.CREATOR) ?: arrayListOf())
        override fun newArray(size: Int): Array<PKCard?> = arrayOfNulls(size)
    }
}

/**
 * One PK of the feed, known by its pk_id; only rows of [PKFeedItem.type] are PKs to show. [lives]
 * are its two sides' lives (left seat first), as the answer's "feeds" give them; a saved row
 * keeps none.
 */
class PKFeedItem(val pk_id: String?, val type: Int, val lives: List<LiveFeed> = emptyList()) : PKItem {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pk_id)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PKFeedItem> {
        /** The type of a PK row. */
        const val type = 1

        fun parse(json: JSONObject): PKFeedItem {
            val array = json.optJSONArray("feeds")
            val lives = (0 until (array?.length() ?: 0)).mapNotNull { BaseFeed.fromJSON(array?.optJSONObject(it)) as? LiveFeed }
            return PKFeedItem(json.optString("pk_id").ifEmpty { null }, json.optInt("type", type), lives)
        }

        override fun createFromParcel(parcel: Parcel) = PKFeedItem(parcel.readString(), parcel.readInt())
        override fun newArray(size: Int): Array<PKFeedItem?> = arrayOfNulls(size)
    }
}

/** One page of the PK feed: its rows, the offset of the next page and whether there is one. */
class PKFeedItemList(val feeds: List<PKFeedItem>?, val offset: Int, val more: Boolean)

data class PKUseCaseParams(val rankName: String?, val offset: String = "")

class PKCardUseCaseParams(val bannerName: String?)

/** The seat of a PK whose side the watch screen pages through. */
enum class PkSeatPosition { LEFT, RIGHT, UNKNOWN }

/** The PKs' left-seat lives and right-seat lives, each in the feed's order. */
fun splitPkFeeds(feeds: List<PKFeedItem>): Pair<List<LiveFeed>, List<LiveFeed>> =
    Pair(feeds.mapNotNull { it.lives.getOrNull(0) }, feeds.mapNotNull { it.lives.getOrNull(1) })

/**
 * Loads a page of FEED/FEEDS_BY_NAME for the rank name, from the given offset; [source], [filter]
 * and [sort] (the watch screen's list settings) are sent when set.
 */
class PKUseCase : UseCase<PKFeedItemList, PKUseCaseParams>() {
    var source: String? = null
    var filter: String? = null
    var sort: String? = null

    private val parser = IParser<PKFeedItemList> { json ->
        val array = json.optJSONArray("feeds")
        val feeds = (0 until (array?.length() ?: 0)).mapNotNull { array?.optJSONObject(it)?.let(PKFeedItem::parse) }
        PKFeedItemList(feeds, json.optInt("offset"), json.optBoolean("more"))
    }

    override fun run(params: PKUseCaseParams, onResult: (Either<Failure, PKFeedItemList>) -> Unit) {
        val request = RequestUtils.getCategoryRequest(parser, params.rankName, params.offset, 20, source)
        mapOf("filter" to filter, "sort" to sort).forEach { (key, value) ->
            if (!value.isNullOrEmpty()) request.addGetParameter(key, value)
        }
        load(request, PKFeedItemList::class.java, onResult)
    }
}

/** Loads the banner cards of the banner name. */
class PKCardUseCase : UseCase<CardBean, PKCardUseCaseParams>() {
    override fun run(params: PKCardUseCaseParams, onResult: (Either<Failure, CardBean>) -> Unit) {
        load(RequestUtils.getCardRequest(CardBean.CardBeanParser(), params.bannerName), CardBean::class.java, onResult)
    }
}

private fun <T> load(request: ModelAdapterRequest<T>, type: Class<T>, onResult: (Either<Failure, T>) -> Unit) {
    ConcurrentDataLoader().loadAdapterModels(arrayOf(request), arrayOf(type)) { results ->
        @Suppress("UNCHECKED_CAST")
        val result = results?.getOrNull(0) as? T
        onResult(if (result != null) Either.Right(result) else Either.Left(Failure.ServerError()))
    }
}
