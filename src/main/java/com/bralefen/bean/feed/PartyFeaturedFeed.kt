/*
 * Models the party featured feed card: a module id, a list of left room banners, at most one
 * top-right banner and a list of bottom-right banners. fromJSON builds the card from a server
 * object and skips array entries that are not JSON objects. writeToParcel and CREATOR carry the
 * card through a Parcel. createFromParcel reads one Int ahead of the BaseFeed fields and uses it
 * as the feed type. After the BaseFeed fields come the module id and the three typed lists, in a
 * fixed order.
 */
package com.bralefen.bean.feed

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.parcelableCreator
import org.json.JSONObject

/**
 * 派对精选卡片
 * <pre>{@code
 *  {
 *      "feed_type": "900001",
 *      "module_id": "<频道 ID>",
 *      "left_banners": [
 *          {
 *              "image": "<图片地址>",
 *              "title": "<标题>",
 *              "target": "<跳转地址>",
 *              "heat": 0,
 *              "room_onlink_avatar": ["<头像地址>"]
 *          }
 *      ],
 *      "right_top_banner": {
 *          "image": "<图片地址>",
 *          "target": "<跳转地址>"
 *      },
 *      "right_bottom_banners": [
 *          {
 *              "image": "<图片地址>",
 *              "target": "<跳转地址>"
 *          }
 *      ]
 *  }
 * }</pre>
 */
@Keep
class PartyFeaturedFeed : BaseFeed {

    /**
     * 频道 ID
     */
    var moduleId: String = ""
        private set

    /**
     * 左侧房间 Banner
     */
    var leftBanners: List<PartyFeaturedRoomBanner> = emptyList()
        private set

    /**
     * 右侧上， 单张
     */
    var rightTopBanners: List<PartyFeaturedBanner> = emptyList()
        private set

    /**
     * 右侧下
     */
    var rightBottomBanners: List<PartyFeaturedBanner> = emptyList()
        private set

    constructor() : super() {
        // Cards built here or by fromJSON carry type 900001, the feed_type shown in the JSON
        // sample.
        type = 900001
    }

    /**
     * Reads the feed from [parcel] after the [BaseFeed] fields.
     */
    internal constructor(parcel: Parcel, feedType: Int) : super(parcel) {
        // Here the type comes from the Int that CREATOR read, not from the constant, so the parcel
        // decides it.
        type = feedType
        // These reads must match writeToParcel exactly: the string, then the left, top-right and
        // bottom-right lists. A null read falls back to an empty value.
        moduleId = parcel.readString() ?: ""
        leftBanners = parcel.createTypedArrayList(parcelableCreator<PartyFeaturedRoomBanner>()) ?: emptyList()
        rightTopBanners = parcel.createTypedArrayList(parcelableCreator<PartyFeaturedBanner>()) ?: emptyList()
        rightBottomBanners = parcel.createTypedArrayList(parcelableCreator<PartyFeaturedBanner>()) ?: emptyList()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The BaseFeed fields go first because the parcel constructor calls super(parcel) before
        // it reads the fields below.
        super.writeToParcel(dest, flags)
        dest.writeString(moduleId)
        dest.writeTypedList(leftBanners)
        dest.writeTypedList(rightTopBanners)
        dest.writeTypedList(rightBottomBanners)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PartyFeaturedFeed> = object : Parcelable.Creator<PartyFeaturedFeed> {
            override fun createFromParcel(source: Parcel): PartyFeaturedFeed {
                return PartyFeaturedFeed(source, source.readInt())
            }

            override fun newArray(size: Int): Array<PartyFeaturedFeed?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromJSON(jsonObject: JSONObject?) = jsonObject?.run {
            PartyFeaturedFeed().apply {
                moduleId = stringOrEmpty("module_id")
                // A missing or non-array left_banners gives an empty list. Entries that are not
                // objects are skipped because PartyFeaturedRoomBanner.fromJSON returns null for
                // them.
                leftBanners = optJSONArray("left_banners")?.run {
                    buildList {
                        repeat(length()) {
                            PartyFeaturedRoomBanner.fromJSON(optJSONObject(it))?.let(::add)
                        }
                    }
                }.orEmpty()
                // right_top_banner is a single object but is stored as a list of zero or one
                // banner. For example, a missing key gives an empty list.
                rightTopBanners = buildList {
                    PartyFeaturedBanner.fromJSON(optJSONObject("right_top_banner"))?.let(::add)
                }
                rightBottomBanners = optJSONArray("right_bottom_banners")?.run {
                    buildList {
                        repeat(length()) {
                            PartyFeaturedBanner.fromJSON(optJSONObject(it))?.let(::add)
                        }
                    }
                }.orEmpty()
            }
        }
    }
}
