/*
 * Turns a JSON response object into a CardsWithSettings holding parsed cards and an optional
 * setting block. Each element of the "cards" array is converted to CardInfo through JSONUtils, and
 * the list is stored even when it is empty. When present, the "setting" object fills a
 * HotFeedsSetting whose four text fields default to empty strings.
 */
package com.bralefen.main.hotfeedslist

import com.engine.utils.JSONUtils
import com.bralefen.bean.feed.IParser
import com.bralefen.main.home.bean.CardInfo
import org.json.JSONObject

object CardSettingParser : IParser<CardsWithSettings> {

    override fun parse(jsonObject: JSONObject?): CardsWithSettings? {
        if (jsonObject == null) return null
        val cardsWithSettings = CardsWithSettings()
        val cardsArr = jsonObject.optJSONArray("cards")
        val cards = ArrayList<CardInfo>()
        if (cardsArr != null) {
            val len = cardsArr.length()
            for (i in 0 until len) {
                // Array entries that are not JSON objects are skipped instead of failing the
                // parse.
                val obj = cardsArr.optJSONObject(i) ?: continue
                val card: CardInfo = JSONUtils.fromJson(CardInfo::class.java, obj.toString())
                cards.add(card)
            }
        }
        cardsWithSettings.cards = cards
        val bannerSetting = jsonObject.optJSONObject("setting")
        // A missing "setting" object leaves setting null rather than producing an empty
        // HotFeedsSetting.
        val hotFeedsSetting:HotFeedsSetting? = bannerSetting?.let {
            HotFeedsSetting().apply {
                val title: String = it.optString("title", "")
                this.title = title
                val content: String = it.optString("content", "")
                this.content = content
                val buttonText: String = it.optString("button_text", "")
                this.buttonText = buttonText
                val buttonUrl: String = it.optString("button_url", "")
                this.buttonUrl = buttonUrl
            }
        }
        cardsWithSettings.setting=hotFeedsSetting
        return cardsWithSettings
    }
}
