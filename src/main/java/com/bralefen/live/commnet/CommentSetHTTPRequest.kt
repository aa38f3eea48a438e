/*
 * Sends the three comment-setting network calls for a live room: fetching the ChatAuthorityBean
 * settings, posting an edited bean back as JSON, and fetching a boolean switch from a
 * CommentSetBean. Each call builds a ModelRequest with its own listener and hands it to
 * HttpClient.executeAsync, so results arrive later through CommentRequestCallBack rather than as
 * return values. The two fetches put userid and rid in the URL, while the post sends them as post
 * parameters with the serialised bean. No state is kept between calls, so a fresh instance per
 * call is enough.
 */
package com.bralefen.live.commnet

import com.engine.utils.JSONUtils
import com.bralefen.live.commnet.bean.ChatAuthorityBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean
import java.util.HashMap

class CommentSetHTTPRequest {

    /**
     * When either id is blank this returns without calling onFailure or onSuccess, so a caller
     * waiting on the callback hears nothing in that case. A null bean in onResponse is reported as
     * onFailure, so onSuccess only ever receives a non-null bean.
     */
    fun getChatAuthority(mAuchorUid: String, mLiveId: String, commentRequestCallBack: CommentRequestCallBack<ChatAuthorityBean>?) {
        if (mAuchorUid.isBlank() || mLiveId.isBlank())
            return
        val modelRequestListener = object : ModelRequestListener<ChatAuthorityBean> {
            override fun onAsyncResponse(bean: ChatAuthorityBean?) {}


            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: ChatAuthorityBean?) {
                commentRequestCallBack?.onFailure()
            }

            override fun onResponse(liveRoomConfigBean: ChatAuthorityBean?) {
                if (liveRoomConfigBean == null) {
                    commentRequestCallBack?.onFailure()
                } else {
                    commentRequestCallBack?.onSuccess(liveRoomConfigBean)
                }
            }
        }
        val params = HashMap<String, String>()
        params["userid"] = mAuchorUid
        params["rid"] = mLiveId
        //获取后台关键词列表
        val sensitiveUrl = HttpUtils.buildUrl(HttpConstant.CommentSet.getUrl, params)
        HttpClient.executeAsync(ModelRequest<ChatAuthorityBean>(0, sensitiveUrl, modelRequestListener))
    }

    /**
     * 添加屏蔽关键字
     */
    fun addChatAuthority(mAuchorUid: String?, mLiveId: String?, liveRoomConfigBean: ChatAuthorityBean) {
        // Overwrites these fields on the caller's own bean with empty strings and zeros before
        // serialising, so they go out blank in the posted JSON and the bean stays changed after
        // the call.
        liveRoomConfigBean.data = ""
        liveRoomConfigBean.md5 = ""
        liveRoomConfigBean.errmsg = ""
        liveRoomConfigBean.errno = 0
        liveRoomConfigBean.consume = 0

        // If serialisation throws, the trace is printed and s is null, and the request below is
        // still sent with that null as the data parameter.
        val s = try {
            JSONUtils.toJson(liveRoomConfigBean)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // Every outcome is ignored here and the method takes no callback, so the caller learns
        // nothing about whether the post went through.
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean) {
            }

            override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
            }

            override fun onResponse(response: BaseBean) {
            }
        }
        //添加后台关键字列表
        val httpRequest: HttpRequest<BaseBean> = ModelRequest<BaseBean>(1, HttpConstant.CommentSet.addUrl, modelRequestListener)
        httpRequest.addPostParameter("rid", mLiveId)
        httpRequest.addPostParameter("userid", mAuchorUid)
        httpRequest.addPostParameter("data", s)
        HttpClient.executeAsync(httpRequest)
    }

    //获取最新的开关状态
    fun getChatAuthorityFunc(mAuchorUid: String?, mLiveId: String?, commentRequestCallBack: CommentRequestCallBack<Boolean>?) {
        if (mAuchorUid.isNullOrBlank() || mLiveId.isNullOrBlank())
            return
        val modelRequestListener = object : ModelRequestListener<CommentSetBean> {
            override fun onAsyncResponse(bean: CommentSetBean?) {}


            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: CommentSetBean?) {
                commentRequestCallBack?.onFailure()
            }

            // A null bean and a null play field both become onSuccess(false), so onFailure is
            // reached only through the HTTP failure path.
            override fun onResponse(liveRoomConfigBean: CommentSetBean?) {
                commentRequestCallBack?.onSuccess(liveRoomConfigBean?.play ?: false)
            }
        }
        val params = HashMap<String, String>()
        params["userid"] = mAuchorUid
        params["rid"] = mLiveId
        val sensitiveUrl = HttpUtils.buildUrl(HttpConstant.CommentSet.getFuncUrl, params)
        HttpClient.executeAsync(ModelRequest<CommentSetBean>(0, sensitiveUrl, modelRequestListener))
    }

    /**
     * Callers subclass this and must implement both methods; onFailure carries no error code or
     * message.
     */
    abstract class CommentRequestCallBack<T> {
        abstract fun onSuccess(result:T)
        abstract fun onFailure()
    }
}
