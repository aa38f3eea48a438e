/*
 * Reports a live-room problem code to the server as a fire-and-forget request; both callbacks are
 * empty, so the caller learns nothing about success or failure.
 */
package com.bralefen.live.hard

import com.engine.logfile.logMessage
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

//提交直播间问题
fun submitLiveProblem(problemType:Int)
{
    logMessage("LiveProblem", "submitLiveProblem:${problemType}")
    val listener = object : JsonRequestListener {
        override fun onResponse(response: JSONObject?) {
        }
        override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?)
        {
        }
    }

    val request =
        JsonRequest("https://${HttpConstant.API_HOST}/AuthorData/submitLiveProblem",listener)
    // problemType is sent as a GET parameter in decimal text, so 3 becomes problemType=3.
    request.addGetParameter("problemType", problemType.toString())
    HttpClient.executeAsync(request)
}
