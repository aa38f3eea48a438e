/*
 * Posts a JSON body like JsonPostRequest but handles the raw OkHttp response itself. It does
 * nothing when no listener is set. A null response fails with HttpError code 1, and a body that
 * doesn't parse to a JSON object fails with code 2, both with errno -1. A positive "time" field
 * updates HttpUtilsLite's server time before the parsed object goes to the inherited
 * onResponse(JSONObject).
 */
package com.bralefen.uploadobs.obs_store

import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtilsLite
import com.bralefen.network.Request.JsonPostRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.utils.LivingLog
import com.bralefen.utils.LogUtils
import okhttp3.Response
import org.json.JSONObject

class ObsRequest(url: String?, listener: JsonRequestListener?, jsonBody: String?) : JsonPostRequest(url, listener, jsonBody) {

    companion object{
        const val TAG="ObsRequest"
    }

    override fun onResponse(response: Response?) {
        if (mJsonListener == null) {
            return
        }
        if(response==null){
            onFailure(HttpError("",1),-1,null,null)
            return
        }
        val jsonObject=parseJsonObj(response)
        LogUtils.c(TAG,"onResponse:jsonObj:"+jsonObject)
        LivingLog.d("http", "url = $url")
        if (jsonObject == null){
            onFailure(HttpError("",2),-1,null,null)
            return
        }
        val serverTime=jsonObject.optLong("time")
        if (serverTime > 0) {
            HttpUtilsLite.setServerTime(serverTime)
        }

        LivingLog.d("http", "response = $jsonObject")
        onResponse(jsonObject)
    }

}
