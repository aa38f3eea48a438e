/*
 * Fetches saved live info for an author from the /retain/feed endpoint on HttpConstant.HOST and
 * returns it through callbacks. getSaveInfo builds a request with flush and author as GET
 * parameters and attaches a parser that turns the response JSON into a SaveLiveInfoEntity. It then
 * runs the request asynchronously through HttpClient.
 */
package com.bralefen.live.leave

import com.engine.utils.JSONUtils
import com.bralefen.bean.feed.IParser
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import org.json.JSONObject

object LeaveSaveInfoManager {
    /**
     * Serializes the whole response object back to a string so that JSONUtils can map it onto
     * SaveLiveInfoEntity; this one parser object is shared by every request.
     */
    private val saveLiveInfoParser = object :IParser<SaveLiveInfoEntity> {
        override fun parse(jsonObject: JSONObject): SaveLiveInfoEntity {
            val data = jsonObject.toString()
            return JSONUtils.fromJson(SaveLiveInfoEntity::class.java, data)
        }

    }

    fun getSaveInfo(flush: String,authorId: String,onSuccess: (SaveLiveInfoEntity) -> Unit,onFail:()->Unit){
        val listener = object :ModelRequestListener<SaveLiveInfoEntity>{
            override fun onAsyncResponse(bean: SaveLiveInfoEntity?) {

            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: SaveLiveInfoEntity?) {
                onFail()
            }

            override fun onResponse(response: SaveLiveInfoEntity?) {
                // A null response ends here, so neither onSuccess nor onFail is called.
                response?:return
                onSuccess.invoke(response)
            }

        }

        val request = ModelAdapterRequest(
            0,
            "https://" + HttpConstant.HOST + "/retain/feed",
            listener
        ).apply {
            setParser(saveLiveInfoParser)
            addGetParameter("flush",flush)
            addGetParameter("author",authorId)
        }
        HttpClient.executeAsync(request)
    }
}
