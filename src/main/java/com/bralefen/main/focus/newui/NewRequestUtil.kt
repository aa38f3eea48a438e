/*
 * Turns callback-based network requests for the focus feed screen into suspend functions that
 * return null on failure instead of throwing. Each function suspends with
 * suspendCancellableCoroutine, starts a request, and resumes from whichever callback fires first,
 * checking isActive before resuming. Three functions call LiveServiceNetX service objects and fold
 * their result. The two feed functions build a ModelAdapterRequest directly, add GET parameters,
 * and share one lazily created FocusDataParser.
 */
package com.bralefen.main.focus.newui

import android.text.TextUtils
import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.NoParam2
import com.bralefen.main.focus.newui.bean.FocusAndCollectEntity
import com.bralefen.main.focus.newui.bean.NewDynamicCommon
import com.bralefen.main.focus.newui.bean.TalentRankBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object NewRequestUtil {

    /**
     * Created on first use and then reused by both feed requests; Kotlin's default lazy is
     * synchronized, so concurrent first calls still get one parser.
     */
    private val parserLazy by lazy { createParser() }

    private fun createParser(): FocusData.FocusDataParser{
        return FocusData.FocusDataParser()
    }

    /**
     * 达人菜单接口
     */
    suspend fun getTalentRank(): TalentRankBean? {
        // Errors are swallowed and become null, so callers must treat null as failure.
        return suspendCancellableCoroutine{ cont ->
            TalentRankService.request(NoParam2) { result ->
                result.fold({e ->
                    if (cont.isActive){
                        cont.resume(null)
                    }
                },{ bean ->
                    if (cont.isActive){
                        // Only a successful bean is tagged, and it is changed in place before the
                        // caller receives it.
                        bean.type = 9005
                        cont.resume(bean)
                    }
                })
            }
        }
    }

    /**
     * 我的关注和收藏
     */
    suspend fun getMyFocusAndCollect(): FocusAndCollectEntity?{
        return suspendCancellableCoroutine{ cont ->
            FocusAndCollectService.request(NoParam2) { result ->
                result.fold({ e ->
                    if (cont.isActive){
                        cont.resume(null)
                    }
                },{ bean ->
                    if (cont.isActive){
                        cont.resume(bean)
                    }
                })
            }
        }
    }

    /**
     * 推荐的达人
     */
    suspend fun getRecommend(num:Int): NewDynamicCommon?{
        // The explicit type argument lets both the null and bean branches resume the same nullable
        // type.
        return suspendCancellableCoroutine<NewDynamicCommon?>{ cont ->
            RecommendUserService.request(RecommendUserParam(num)){ result ->
                result.fold({ e ->
                    if (cont.isActive){
                        cont.resume(null)
                    }
                },{ bean ->
                    if (cont.isActive){
                        cont.resume(bean)
                    }
                })
            }
        }
    }



    /**
     * 获取动态列表信息
     * @param num 返回条目数
     * @param offset 分页偏移，为空时不传
     * @param scene 请求场景
     * @param topic 按话题拉取，为空时不传
     * @param uid 指定作者，为空时不传
     */
    suspend fun getNewFeed(num:Int = 40, offset:String, scene:String,topic:String?,uid:String? = ""): FocusData? {
        // num has a default value but comes before required parameters, so callers must use named
        // arguments to rely on the default of 40.
        return suspendCancellableCoroutine<FocusData?>{ cont ->
             val feedRequest: HttpRequest<*> = ModelAdapterRequest<FocusData>(
                "https://${HttpConstant.HOST}/feeds/dynamicList",
                object : ModelRequestListener<FocusData> {

                    // Left empty, so results arrive only through onResponse, which may pass null
                    // through unchanged.
                    override fun onAsyncResponse(bean: FocusData) {}

                    override fun onResponse(it: FocusData?) {
                        if (cont.isActive) {
                            cont.resume(it)
                        }
                    }

                    // The error, errno, message and any partial response are dropped, so a failure
                    // looks the same as a null body.
                    override fun onFailure(e: HttpError, errno: Int, msg: String, response: FocusData?) {
                        if (cont.isActive) {
                            cont.resume(null)
                        }
                    }
                },
                parserLazy
            )
            // num and scene are always sent, even when scene is empty.
            feedRequest.addGetParameter("num", num.toString())
            feedRequest.addGetParameter("scene", scene)
            // An empty offset is left out, so a first page requested with "" sends no offset at
            // all.
            if (!TextUtils.isEmpty(offset)) {
                feedRequest.addGetParameter("offset", offset)

            }
            // Both null and "" leave topic_tag out of the request.
            if (topic != null && !TextUtils.isEmpty(topic)) {
                feedRequest.addGetParameter("topic_tag", topic)
            }
            // TextUtils.isEmpty treats null like "", so the default "" and an explicit null both
            // omit author.
            if (!TextUtils.isEmpty(uid)) {
                feedRequest.addGetParameter("author", uid)
            }
            // Returns at once; the coroutine stays suspended until a listener callback resumes it.
            HttpClient.executeAsync(feedRequest)
        }
    }


    /**
     * 根据relateids拉取动态信息，空白id会被过滤
     */
    suspend fun getFeedInfos(relateIds: List<String>): FocusData?{
        return suspendCancellableCoroutine { cont ->
            val relateIdList = relateIds.filter { it.isNotBlank() }
            // With no usable ids, no request is sent, and callers get a non-null FocusData with
            // empty feeds.
            if (relateIdList.isEmpty()) {
                val feedData = FocusData().apply {
                    feeds = emptyList()
                }
                cont.resume(feedData)
                // Leaving the lambda here stops a request with an empty relateids value from being
                // built.
                return@suspendCancellableCoroutine
            }
            val request = ModelAdapterRequest<FocusData>(
                0,
                HttpConstant.MAP.FEED_INFOS,
                object : ModelRequestListener<FocusData> {
                    override fun onAsyncResponse(bean: FocusData) {}

                    override fun onResponse(it: FocusData?) {
                        if (cont.isActive) {
                            cont.resume(it)
                        }
                    }

                    override fun onFailure(e: HttpError, errno: Int, msg: String, response: FocusData?) {
                        if (cont.isActive) {
                            cont.resume(null)

                        }
                    }
                },
                parserLazy
            )
            request.addGetParameter("relateids", relateIdList.joinToString(","))
            HttpClient.executeAsync (request)
        }
    }



}
