package com.bralefen.hot.tangram

import com.bralefen.bean.feed.IParser
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import org.json.JSONArray
import org.json.JSONObject

/** A page of the tangram hot feed: from [cursor] ("" for the first), of the category and its banner. */
data class GetTangramHotParams(val cursor: String, val categoryName: String, val bannerName: String)

/** The template package (its key and file) that the page's rows are drawn with. */
data class TemplateFileInfo(val name: String, val version: String)

/** One page: its row groups ([data], each with its "items"), the next cursor, whether more follow, its templates. */
class GetTangramHotResult(
    val data: JSONArray,
    val cursor: String,
    val hasMore: Boolean,
    val templateFileInfo: TemplateFileInfo,
) {
    companion object {
        fun parse(json: JSONObject): GetTangramHotResult {
            val template = json.optJSONObject("template_file_info")
            return GetTangramHotResult(
                json.optJSONArray("data") ?: JSONArray(),
                json.optString("cursor"),
                json.optBoolean("more"),
                TemplateFileInfo(template?.optString("name").orEmpty(), template?.optString("version").orEmpty()),
            )
        }
    }
}

/**
 * The live feed of a tangram row (or of a click's extras, the row's JSON): its author and "feed",
 * with the relateid of "feed" as the feed parsers give it; null without one.
 */
fun clickEventFeed(json: JSONObject): LiveFeed? = LiveFeed.fromJSON(json)?.apply {
    relateid = json.optJSONObject("feed")?.optString("relateid")
}

/** Loads pages of FEED/TANGRAM_HOT for the page's first button (the source of its reports). */
class GetTangramHotUseCase : UseCase<GetTangramHotResult, GetTangramHotParams>() {

    private var firstButtonName: String? = null

    fun updateFirstButtonName(firstButtonName: String?) {
        this.firstButtonName = firstButtonName
    }

    override fun run(params: GetTangramHotParams, onResult: (Either<Failure, GetTangramHotResult>) -> Unit) {
        val request = ModelAdapterRequest<GetTangramHotResult>(0, HttpConstant.FEED.TANGRAM_HOT)
        request.setParser(IParser { GetTangramHotResult.parse(it) })
        request.addGetParameter("cursor", params.cursor)
        request.addGetParameter("name", params.categoryName)
        request.addGetParameter("banner_name", params.bannerName)
        request.addGetParameter("first_source", firstButtonName.orEmpty())
        request.setModelListener(object : ModelRequestListener<GetTangramHotResult> {
            override fun onAsyncResponse(bean: GetTangramHotResult?) {
            }

            override fun onResponse(bean: GetTangramHotResult?) {
                onResult(if (bean == null) Either.Left(Failure.ServerError()) else Either.Right(bean))
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: GetTangramHotResult?) {
                onResult(Either.Left(Failure.MsgFailure(msg.orEmpty())))
            }
        })
        HttpClient.executeAsync(request)
    }
}
