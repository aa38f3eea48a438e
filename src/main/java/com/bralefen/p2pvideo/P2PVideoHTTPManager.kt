/*
 * Wraps the app's one-on-one video HTTP endpoints. Each public method fills a string parameter
 * map, builds a URL from an HttpConstant.p2p endpoint and the map, and hands a request to
 * HttpClient.executeAsync. Results come back through an anonymous listener, which forwards them to
 * the caller's P2PRequestCallBack. Most calls use a ModelRequest typed to a response bean.
 * menuSetting instead reads raw JSON and writes two flags into PreferenceManager before reporting.
 * The class keeps no state of its own, so calls can be made in any order and on any instance.
 */
package com.bralefen.p2pvideo

import com.bralefen.live.commnet.bean.InviteResponse
import com.bralefen.live.commnet.bean.P2PSetBean
import com.bralefen.live.commnet.bean.ReConfirm
import com.bralefen.manager.PreferenceManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.p2pvideo.bean.GetInfoBean
import com.bralefen.p2pvideo.bean.GetListBean
import com.lidroid.xutils.BaseBean
import org.json.JSONObject
import java.util.HashMap
import kotlin.jvm.JvmStatic

/**
 * Stateless: every method builds its own listener and parameter map per call. Two calls running at
 * once share nothing here, and a callback only ever receives the result of the request it was
 * passed with.
 */
class P2PVideoHTTPManager{

    /**
     * Fetches a page of the list, starting at the given offset. The callback receives a
     * GetListBean on success. A null callback is allowed: every callback use below is null-safe,
     * so the request still runs and its outcome is dropped.
     */
    fun getList(offset: String?, callback: P2PRequestCallBack<GetListBean>?){
        val modelRequestListener = object : ModelRequestListener<GetListBean> {
            override fun onAsyncResponse(result: GetListBean?) {
                onAsyncResult(result as GetListBean?)
            }

            override fun onFailure(error: HttpError?, errno: Int, reason: String?, extra: GetListBean?) {
                dispatchError(error,errno,reason,extra as GetListBean?)
            }

            override fun onResponse(result: GetListBean?) {
                dispatchResult(result as GetListBean?)
            }

            // This pattern repeats in most methods. A non-null parsed bean goes to onSuccess. A
            // null bean from a response that still counts as successful goes to onError with an
            // empty message and code 0, so the caller never sees onSuccess with null.
            fun dispatchResult(result: GetListBean?) {
                result?.let {
                    callback?.onSuccess(it)
                }?: callback?.onError("",0)
            }

            // Here the server's reason and errno are not forwarded: any failure reaches the caller
            // as onError("", 0). That makes a failed request look the same as an empty response.
            fun dispatchError(error: HttpError?, errno: Int, reason: String?, extra: GetListBean?) {
                callback?.onError("",0)
            }


            fun onAsyncResult(result: GetListBean?) {

            }
        }
        val params = HashMap<String, String>()
        // A null offset is sent as "0", so getList(null, cb) and getList("0", cb) build the same
        // URL.
        params["offset"] = offset?:"0"
        // The URL comes from the endpoint constant plus every entry in params. Keys absent from
        // the map are simply not part of the request.
        val url = HttpUtils.buildUrl(HttpConstant.p2p.GET_LIST, params)
        val getRequest = ModelRequest(1, url, modelRequestListener)
        // The method returns once the request is handed off. The listener's methods, and through
        // them the callback, run later when the client reports the outcome.
        HttpClient.executeAsync(getRequest)
    }

    /**
     * Loads detail for one author by id. Unlike getList, a failure here forwards the server's
     * reason and errno to onError, so callers can show the real message.
     */
    fun authorDetail(authorid:String, callback: P2PRequestCallBack<GetInfoBean>?){
        val modelRequestListener = object : ModelRequestListener<GetInfoBean> {
            override fun onAsyncResponse(result: GetInfoBean?) {
                onAsyncResult(result as GetInfoBean?)
            }

            override fun onFailure(error: HttpError?, errno: Int, reason: String?, extra: GetInfoBean?) {
                dispatchError(error,errno,reason,extra as GetInfoBean?)
            }

            override fun onResponse(result: GetInfoBean?) {
                dispatchResult(result as GetInfoBean?)
            }

            fun dispatchResult(result: GetInfoBean?) {
                result?.let {
                    callback?.onSuccess(it)
                }?: callback?.onError("",0)
            }

            fun dispatchError(error: HttpError?, errno: Int, reason: String?, extra: GetInfoBean?) {
                // The failure path passes the reason text and errno unchanged. The extra bean and
                // the HttpError object are not used.
                callback?.onError(reason,errno)
            }


            fun onAsyncResult(result: GetInfoBean?) {

            }
        }
        val params = HashMap<String, String>()
        params["authorid"] = authorid
        val url = HttpUtils.buildUrl(HttpConstant.p2p.AUTHOR_DETAIL, params)
        val getRequest = ModelRequest(1, url, modelRequestListener)
        HttpClient.executeAsync(getRequest)
    }

    /**
     * Sends the anchor's acceptance of an invitation, identified by both sn and invitedid. Success
     * yields only a BaseBean, so callers get no fields beyond what BaseBean carries.
     */
    fun anchorAccept(sn:String,invitedid: String,callback: P2PRequestCallBack<BaseBean>?){
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(result: BaseBean?) {
                onAsyncResult(result as BaseBean?)
            }

            override fun onFailure(error: HttpError?, errno: Int, reason: String?, extra: BaseBean?) {
                dispatchError(error,errno,reason,extra as BaseBean?)
            }

            override fun onResponse(result: BaseBean?) {
                dispatchResult(result as BaseBean?)
            }

            fun dispatchResult(result: BaseBean?) {
                result?.let {
                    callback?.onSuccess(it)
                }?: callback?.onError("",0)
            }

            fun dispatchError(error: HttpError?, errno: Int, reason: String?, extra: BaseBean?) {
                callback?.onError(reason,errno)
            }


            fun onAsyncResult(result: BaseBean?) {

            }
        }
        val params = HashMap<String, String>()
        params["sn"] = sn
        params["invitedid"] = invitedid.toString()
        val url = HttpUtils.buildUrl(HttpConstant.p2p.ANCHOR_ACCEPT, params)
        val getRequest = ModelRequest(1, url, modelRequestListener)
        HttpClient.executeAsync(getRequest)
    }

    /**
     * Cancels an invitation from the user side using only invitedid. The result and error handling
     * match anchorAccept.
     */
    fun userCancle(invitedid:String?,callback: P2PRequestCallBack<BaseBean>?){
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(result: BaseBean?) {
                onAsyncResult(result as BaseBean?)
            }

            override fun onFailure(error: HttpError?, errno: Int, reason: String?, extra: BaseBean?) {
                dispatchError(error,errno,reason,extra as BaseBean?)
            }

            override fun onResponse(result: BaseBean?) {
                dispatchResult(result as BaseBean?)
            }

            fun dispatchResult(result: BaseBean?) {
                result?.let {
                    callback?.onSuccess(it)
                }?: callback?.onError("",0)
            }

            fun dispatchError(error: HttpError?, errno: Int, reason: String?, extra: BaseBean?) {
                callback?.onError(reason,errno)
            }


            fun onAsyncResult(result: BaseBean?) {

            }
        }
        val params = HashMap<String, String>()
        params["invitedid"] = invitedid.toString()
        val url = HttpUtils.buildUrl(HttpConstant.p2p.USER_CANCEL, params)
        val getRequest = ModelRequest(1, url, modelRequestListener)
        HttpClient.executeAsync(getRequest)
    }

    /**
     * Sends an invitation to an author at the given price. Success delivers an InviteResponse. Its
     * fields come from that bean and are not read here.
     */
    fun p2pInvite(authorid:String,price:String,callback: P2PRequestCallBack<InviteResponse>?){
        val modelRequestListener = object : ModelRequestListener<InviteResponse> {
            override fun onAsyncResponse(result: InviteResponse?) {
                onAsyncResult(result as InviteResponse?)
            }

            override fun onFailure(error: HttpError?, errno: Int, reason: String?, extra: InviteResponse?) {
                dispatchError(error,errno,reason,extra as InviteResponse ?)
            }

            override fun onResponse(result: InviteResponse?) {
                dispatchResult(result as InviteResponse?)
            }

            fun dispatchResult(result: InviteResponse?) {
                result?.let {
                    callback?.onSuccess(it)
                }?: callback?.onError("",0)
            }

            fun dispatchError(error: HttpError?, errno: Int, reason: String?, extra: InviteResponse?) {
                callback?.onError(reason,errno)
            }


            fun onAsyncResult(result: InviteResponse?) {

            }
        }
        val params = HashMap<String, String>()
        params["authorid"] = authorid
        params["price"] = price.toString()
        val url = HttpUtils.buildUrl(HttpConstant.p2p.P2P_INVITE, params)
        val getRequest = ModelRequest(1, url, modelRequestListener)
        HttpClient.executeAsync(getRequest)
    }

    /**
     * Submits a rating for an invitation. score is always sent. tag and complain default to null
     * so callers may omit them; sendComment is the same request under another name.
     */
    fun p2pComment(invitedid:String,score:String,tag:String?=null,complain:String?=null,callback: P2PRequestCallBack<BaseBean>?){
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(result: BaseBean?) {
                onAsyncResult(result as BaseBean?)
            }

            override fun onFailure(error: HttpError?, errno: Int, reason: String?, extra: BaseBean?) {
                dispatchError(error,errno,reason,extra as BaseBean?)
            }

            override fun onResponse(result: BaseBean?) {
                dispatchResult(result as BaseBean?)
            }

            fun dispatchResult(result: BaseBean?) {
                result?.let {
                    callback?.onSuccess(it)
                }?: callback?.onError("",0)
            }

            fun dispatchError(error: HttpError?, errno: Int, reason: String?, extra: BaseBean?) {
                callback?.onError(reason,errno)
            }


            fun onAsyncResult(result: BaseBean?) {

            }
        }
        val params = HashMap<String, String>()
        params["invitedid"] = invitedid
        params["score"] = score
        // A tag is added only when it is non-null and not blank. For example, tag = "  " is left
        // out of the URL entirely, rather than being sent as whitespace.
        tag?.let {
            if (!it.isNullOrBlank()){
                params["tag"] = it
            }
        }
        // complain follows the same rule. A null, empty or blank complaint produces no complain
        // parameter at all.
        complain?.let {
            if (!it.isNullOrBlank()){
                params["complain"] = it
            }
        }
        val url = HttpUtils.buildUrl(HttpConstant.p2p.P2P_COMMENT, params)
        val getRequest = ModelRequest(1, url, modelRequestListener)
        HttpClient.executeAsync(getRequest)
    }

    /** The comment dialog's submit: the same P2P_COMMENT request as p2pComment. */
    fun sendComment(invitedid: String, score: String, tag: String?, complain: String?, callback: P2PRequestCallBack<BaseBean>?) =
        p2pComment(invitedid, score, tag, complain, callback)

    /**
     * Ends a session for an invitation. The integer from is sent as its decimal text, so from = 2
     * becomes from=2 in the request.
     */
    fun p2pEnd(invitedid:String,from:Int,callback: P2PRequestCallBack<BaseBean>?){
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(result: BaseBean?) {
                onAsyncResult(result as BaseBean?)
            }

            override fun onFailure(error: HttpError?, errno: Int, reason: String?, extra: BaseBean?) {
                dispatchError(error,errno,reason,extra as BaseBean?)
            }

            override fun onResponse(result: BaseBean?) {
                dispatchResult(result as BaseBean?)
            }

            fun dispatchResult(result: BaseBean?) {
                result?.let {
                    callback?.onSuccess(it)
                }?: callback?.onError("",0)
            }

            fun dispatchError(error: HttpError?, errno: Int, reason: String?, extra: BaseBean?) {
                callback?.onError(reason,errno)
            }


            fun onAsyncResult(result: BaseBean?) {

            }
        }
        val params = HashMap<String, String>()
        params["invitedid"] = invitedid.toString()
        params["from"] = from.toString()
        val url = HttpUtils.buildUrl(HttpConstant.p2p.P2P_END, params)
        val getRequest = ModelRequest(1, url, modelRequestListener)
        HttpClient.executeAsync(getRequest)
    }

    /**
     * Reads the current settings into a P2PSetBean. The null check lives in onResponse, so
     * dispatchResult only ever sees a non-null bean.
     */
    fun getSetting(callback: P2PRequestCallBack<P2PSetBean>?){
        val modelRequestListener = object : ModelRequestListener<P2PSetBean> {
            override fun onAsyncResponse(result: P2PSetBean?) {
                onAsyncResult(result as P2PSetBean?)
            }

            override fun onFailure(error: HttpError?, errno: Int, reason: String?, extra: P2PSetBean?) {
                dispatchError(error,errno,reason,extra as P2PSetBean?)
            }

            override fun onResponse(result: P2PSetBean?) {
                // A null result reports onError("", 0), as in the other calls.
                result?.let {
                    dispatchResult(it)
                }?: callback?.onError("",0)
            }

            // Takes a non-null bean because onResponse has already filtered null. Anything that
            // calls it must keep that precondition.
            fun dispatchResult(bean: P2PSetBean) {
                callback?.onSuccess(bean)
            }

            fun dispatchError(error: HttpError?, errno: Int, reason: String?, extra: P2PSetBean?) {
                callback?.onError(reason,errno)
            }


            fun onAsyncResult(result: P2PSetBean?) {

            }
        }
        val params = HashMap<String, String>()
        // The map is empty, so the URL holds only what the endpoint constant and buildUrl supply.
        val url = HttpUtils.buildUrl(HttpConstant.p2p.GET_SETTING, params)
        val getRequest = ModelRequest(1, url, modelRequestListener)
        HttpClient.executeAsync(getRequest)
    }

    /**
     * Re-confirms an invitation from the user side with both invitedid and sn. Success delivers a
     * ReConfirm bean to the callback.
     */
    fun userReConfirm(invitedid: String,sn: String,callback: P2PRequestCallBack<ReConfirm>?){
        val modelRequestListener = object : ModelRequestListener<ReConfirm> {
            override fun onAsyncResponse(result: ReConfirm?) {
                onAsyncResult(result as ReConfirm ?)
            }

            override fun onFailure(error: HttpError?, errno: Int, reason: String?, extra: ReConfirm?) {
                dispatchError(error,errno,reason,extra as ReConfirm ?)
            }

            override fun onResponse(result: ReConfirm?) {
                dispatchResult(result as ReConfirm?)
            }

            fun dispatchResult(result: ReConfirm?) {
                result?.let {
                    callback?.onSuccess(it)
                }?: callback?.onError("",0)
            }

            fun dispatchError(error: HttpError?, errno: Int, reason: String?, extra: ReConfirm?) {
                callback?.onError(reason,errno)
            }


            fun onAsyncResult(result: ReConfirm?) {

            }
        }
        val params = HashMap<String, String>()
        params["invitedid"] = invitedid.toString()
        params["sn"] = sn.toString()
        val url = HttpUtils.buildUrl(HttpConstant.p2p.USER_RECONFIRM, params)
        val getRequest = ModelRequest(1, url, modelRequestListener)
        HttpClient.executeAsync(getRequest)
    }

    /**
     * Rejects an invitation from the anchor side by invitedid. It has the same shape as
     * userCancle, but targets the ANCHOR_REJECT endpoint.
     */
    fun anchorReject(invitedid: String?,callback: P2PRequestCallBack<BaseBean>?){
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(result: BaseBean?) {
                onAsyncResult(result as BaseBean?)
            }

            override fun onFailure(error: HttpError?, errno: Int, reason: String?, extra: BaseBean?) {
                dispatchError(error,errno,reason,extra as BaseBean?)
            }

            override fun onResponse(result: BaseBean?) {
                dispatchResult(result as BaseBean?)
            }

            fun dispatchResult(result: BaseBean?) {
                result?.let {
                    callback?.onSuccess(it)
                }?: callback?.onError("",0)
            }

            fun dispatchError(error: HttpError?, errno: Int, reason: String?, extra: BaseBean?) {
                callback?.onError(reason,errno)
            }


            fun onAsyncResult(result: BaseBean?) {

            }
        }
        val params = HashMap<String, String>()
        params["invitedid"] = invitedid.toString()
        val url = HttpUtils.buildUrl(HttpConstant.p2p.ANCHOR_REJECT, params)
        val getRequest = ModelRequest(1, url, modelRequestListener)
        HttpClient.executeAsync(getRequest)
    }

    /**
     * Saves status and price on the server. status is sent as its decimal text (1 becomes "1"),
     * and price is passed through as given. Success returns only a BaseBean; nothing is stored
     * locally here.
     */
    fun syncSetting(status: Int,price: String,callback: P2PRequestCallBack<BaseBean>?){
        val modelRequestListener = object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(result: BaseBean?) {
                onAsyncResult(result as BaseBean?)
            }

            override fun onFailure(error: HttpError?, errno: Int, reason: String?, extra: BaseBean?) {
                dispatchError(error,errno,reason,extra as BaseBean?)
            }

            override fun onResponse(result: BaseBean?) {
                dispatchResult(result as BaseBean?)
            }

            fun dispatchResult(result: BaseBean?) {
                result?.let {
                    callback?.onSuccess(it)
                }?: callback?.onError("",0)
            }

            fun dispatchError(error: HttpError?, errno: Int, reason: String?, extra: BaseBean?) {
                callback?.onError(reason,errno)
            }


            fun onAsyncResult(result: BaseBean?) {

            }
        }
        val params = HashMap<String, String>()
        params["status"] = status.toString()
        params["price"] = price
        val url = HttpUtils.buildUrl(HttpConstant.p2p.SYNC_SETTING, params)
        val getRequest = ModelRequest(1, url, modelRequestListener)
        HttpClient.executeAsync(getRequest)
    }

    /**
     * Unlike the other calls, this uses a JsonRequest and parses the reply by hand. Its side
     * effect is updating the two P2P flags in PreferenceManager. The callback parameter is
     * non-null, so it is called directly.
     */
    fun menuSetting(p2PRequestCallBack: P2PRequestCallBack<Boolean>){
        val jsonRequestListener = object : JsonRequestListener {
            override fun onResponse(result: JSONObject?) {
                // A null body reports onError("", 0) before any preference is touched. In that
                // case the previously stored flags stay as they were.
                if (result==null){
                    p2PRequestCallBack.onError("",0)
                    return
                }
                // Both flags live under the "data" object. If it is missing, the method reports
                // onError("", 0) and leaves the preferences unchanged, unlike onFailure, which
                // clears them.
                val data=result.optJSONObject("data")
                if (data==null){
                    p2PRequestCallBack.onError("",0)
                    return
                }
                // optInt returns 0 for a missing or non-numeric key, so only an exact 1 enables
                // the flag. For example, 1 stores true, while 0, 2 or an absent key all store
                // false.
                data.optInt("1v1_setting").let {
                    if (it==1){
                        PreferenceManager.setP2PSettingEnabled(true)
                    }else{
                        PreferenceManager.setP2PSettingEnabled(false)
                    }
                }
                // The order flag uses the same rule, independently of the setting flag. A reply of
                // {"1v1_setting":1,"1v1_order":0} therefore enables one flag and disables the
                // other.
                data.optInt("1v1_order").let {
                    if (it==1){
                        PreferenceManager.setP2POrderEnabled(true)
                    }else{
                        PreferenceManager.setP2POrderEnabled(false)
                    }
                }
                // The success value reads 1v1_setting again with the same ==1 rule, so it always
                // matches the setting flag just stored. The order flag is available only through
                // PreferenceManager.
                p2PRequestCallBack.onSuccess(data.optInt("1v1_setting")==1)
            }

            // On failure both flags are forced to false and the server reason and errno are
            // passed to onError.
            override fun onFailure(error: HttpError?, errno: Int, reason: String?, extra: JSONObject?) {
                PreferenceManager.setP2PSettingEnabled(false)
                PreferenceManager.setP2POrderEnabled(false)
                p2PRequestCallBack.onError(reason,errno)
            }

        }
        val params = HashMap<String, String>()
        val url = HttpUtils.buildUrl(HttpConstant.p2p.MENU_SETTING, params)
        val getRequest = JsonRequest(1, url, jsonRequestListener)
        HttpClient.executeAsync(getRequest)
    }

    /**
     * Result contract for every request above. Exactly one of onSuccess or onError is called per
     * request. Where a method reports onError with an empty message and code 0, that code does not
     * come from the server.
     */
    abstract class P2PRequestCallBack<T> {
        abstract fun onSuccess(result:T)
        abstract fun onError(message:String?,code:Int)
    }
    companion object{

        @JvmStatic
        val chatType="chat_1v1"
    }
}
