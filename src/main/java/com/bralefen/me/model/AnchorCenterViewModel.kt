/*
 * Holds the state of an anchor's data-center screen as StateFlows and fills them from network
 * calls started in init. On creation it publishes today's date, loads the author menu, the monthly
 * summary and the gift ranking, and starts two collectors: one that reloads live history when the
 * published date changes and one that reloads the daily summary when the selected date changes.
 * Every getter returns the mutable flow itself, so screens can both observe and write it. Request
 * failures are ignored, leaving the previous value in place.
 */
package com.bralefen.me.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.engine.utils.EncryptBean
import com.engine.utils.JSONUtils
import com.bralefen.XpackConfig
import com.bralefen.bean.AuthorLiveDaily
import com.bralefen.bean.AuthorLiveMonthly
import com.bralefen.bean.CommonFunctionsBean
import com.bralefen.bean.LiveRecordBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import com.bralefen.network.service.DataCenterService
import com.bralefen.ranklist.bean.RankGiftDataBean
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.NumberUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class AnchorCenterViewModel(application: Application) : AndroidViewModel(application)  {
    private val tag = "AnchorCenterViewModel"
    private val urlEvents = MutableStateFlow("")
    /**
     * Points to the same flow object as urlEvents, so writes through either name are seen by both;
     * the same holds for nick, rankGift, selectDate, scoreInfo and commonFunctions.
     */
    private val url = urlEvents
    fun getUrl(): MutableStateFlow<String> = url
    private val nickEvents = MutableStateFlow("")
    private val nick = nickEvents
    fun getNick(): MutableStateFlow<String> = nick

    private val rankGiftFlow = MutableStateFlow<RankGiftDataBean?>(null)
    private val rankGift = rankGiftFlow
    private val liveRecords = MutableStateFlow<List<LiveRecordBean>>(emptyList())
    private val selectDateEvents = MutableStateFlow("")
    private val selectDate = selectDateEvents

    // 原始日期状态源
    private val selectedDate = MutableStateFlow("")

    private val authorLiveDaily = MutableStateFlow<AuthorLiveDaily?>(null)

    private val authorLiveMonthly = MutableStateFlow<AuthorLiveMonthly?>(null)

    private val scoreInfoEvents = MutableStateFlow("")
    private val scoreInfo = scoreInfoEvents

    private val commonFunctionsFlow = MutableStateFlow<CommonFunctionsBean?>(null)
    private val commonFunctions = commonFunctionsFlow


    // 归一化函数
    private fun normalizeDaily(liveDaily: AuthorLiveDaily?): AuthorLiveDaily? {
        return if (liveDaily == null) {
            null
        } else {
            liveDaily
        }
    }
    /**
     * Parses the whole response into the rank bean; whatever the parse yields, including null,
     * replaces the current ranking.
     */
    private fun fetchRankGift() {
        val requestEncoder: JsonRequestListener = object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject?) {
                val rank = EncryptBean<RankGiftDataBean?>().parseString(
                    jsonObject,
                    RankGiftDataBean::class.java
                )
                rankGiftFlow.update { rank }
            }

            override fun onFailure(httpError: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
            }
        }
        val params: HashMap<String?, String?> = HashMap<String?, String?>()
        params.put("f", XpackConfig.getFParam())
        val httpRequest: HttpRequest<JSONObject?>? = SecurityPostJsonRequest(
            HttpUtils.appendParams(HttpConstant.RANK.GIFT_RANK, params),
            requestEncoder
        )
        // A missing or non-numeric user id becomes 0, and the same value is sent as both feed_uid
        // and uid, with offset 0 for the first page.
        val uid = NumberUtils.parseIntOr(UserUtilsLite.getUserId(), 0)
        httpRequest?.addSecurityPostParameter("feed_uid", uid)
        httpRequest?.addSecurityPostParameter("uid", uid)
        httpRequest?.addSecurityPostParameter("offset", 0)
        HttpClient.executeAsync(httpRequest)
    }

    /**
     * Runs inside the collector that calls it, so the next selected date is not handled until this
     * service call returns.
     */
    private suspend fun loadAuthorLiveDaily(date: String) {
        val daily = DataCenterService.authorDataGetAuthorLiveDaily(date)
        authorLiveDaily.update { normalizeDaily(daily) }
    }

    private suspend fun loadAuthorLiveMonthly() {
        val monthly = DataCenterService.authorDataGetAuthorLiveMonthly()
        authorLiveMonthly.update { monthly }
    }

    fun setSelectedDate(date: String) {
        selectedDate.update { date }
    }
    /**
     * Emitting into a StateFlow only notifies collectors when the value differs, so publishing the
     * current date again does not reload the live history.
     */
    fun publishSelectDate(date: String) {
        viewModelScope.launch {
            selectDateEvents.emit(date)
        }
    }
    fun getAuthorLiveDaily(): MutableStateFlow<AuthorLiveDaily?> {
        return authorLiveDaily
    }

    fun getAuthorLiveMonthly(): MutableStateFlow<AuthorLiveMonthly?> {
        return authorLiveMonthly
    }

    /**
     * The menu is read from the response's data object; a null body or missing data returns early
     * and keeps the previous menu.
     */
    fun loadUserMenu() {
        val requestEntity: JsonRequestListener = object : JsonRequestListener {
            override fun onResponse(json: JSONObject?) {
                if (json == null) {
                    return
                }
                val dataJson = json.optJSONObject("data")
                if (dataJson == null) {
                    return
                }
                val commonFunctionsBean=JSONUtils.fromJson(
                    CommonFunctionsBean::class.java, dataJson.toString()
                )
                commonFunctionsFlow.update { commonFunctionsBean }
            }

            override fun onFailure(httpError: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
            }
        }
        HttpClient.executeAsync(
            JsonRequest(
                "https://${HttpConstant.USER_HOST}/user/authorMenu",
                requestEntity
            )
        )
    }


    fun getCommonFunctions(): MutableStateFlow<CommonFunctionsBean?> {
        return commonFunctions
    }


    fun getSelectedDate(): MutableStateFlow<String> {
        return selectedDate
    }

    fun getSelectDate(): MutableStateFlow<String> {
        return selectDate
    }

    /**
     * Only a response that has data.list replaces the records; any missing level returns early.
     * The day is sent as the live_start_date query parameter.
     */
    fun loadLiveHistory(day: String) {
        val requestEncoder: JsonRequestListener = object : JsonRequestListener {
            override fun onResponse(json: JSONObject?) {
                if (json == null) {
                    return
                }
                val dataJson = json.optJSONObject("data")
                if (dataJson == null) {
                    return
                }
                val list = dataJson.optJSONArray("list")
                if (list == null) {
                    return
                }
                val liveRecords= JSONUtils.fromJsonArray(
                    Array<LiveRecordBean>::class.java, list.toString()
                )

                getLiveRecords().update { liveRecords!! }
            }

            override fun onFailure(httpError: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {

            }
        }
        val httpRequest=JsonRequest(
            "https://${HttpConstant.LIVE_HOST}/live/authorLiveHistory",
            requestEncoder
        )
        httpRequest.addGetParameter("live_start_date", day)
        HttpClient.executeAsync(httpRequest)



    }

    fun getLiveRecords(): MutableStateFlow<List<LiveRecordBean>> {
        return liveRecords
    }

    fun getRankGift(): MutableStateFlow<RankGiftDataBean?> {
        return rankGift
    }

    fun getScoreInfo(): MutableStateFlow<String> {
        return scoreInfo
    }

    /**
     * Each launch below runs as its own child coroutine of viewModelScope, so the two collectors
     * keep running alongside the one-time loads and all are cancelled together when the ViewModel
     * is cleared.
     */
    init {
        viewModelScope.launch {
            // 默认设置今天时间
            launch {
                // Builds today's date with a four-digit year, month and day separated by hyphens;
                // Locale.US keeps the digits Western whatever the device locale is.
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                publishSelectDate(sdf.format(Date()))
                loadUserMenu()
                // The menu request above is asynchronous and does not wait, but this monthly load
                // suspends until it finishes.
                loadAuthorLiveMonthly()
            }
            // 监听日期变化
            launch {
                // The initial empty string is skipped, so history is first requested once today's
                // date has been published above.
                getSelectDate().collect { selectDate ->
                    if (selectDate.isNotEmpty()) {
                        loadLiveHistory(selectDate)
                    }
                }
            }
            launch {
                getSelectedDate().collect { selectDate ->
                    if (selectDate != getAuthorLiveDaily().value?.validDay){
                        loadAuthorLiveDaily(selectDate)
                    }
                }
            }


            launch {
                fetchRankGift()
            }

        }

    }

    /**
     * All three values are emitted in order from one coroutine, so observers see url update before
     * nick and nick before scoreInfo.
     */
    fun updateBaseInfo(url:String,nick:String,scoreInfo:String){
        viewModelScope.launch {
            urlEvents.emit(url)
            nickEvents.emit(nick)
            scoreInfoEvents.emit(scoreInfo)
        }
    }

}
