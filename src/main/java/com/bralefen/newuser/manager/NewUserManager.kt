package com.bralefen.newuser.manager

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

/**
 * The new-user package offer: requestPackageInfo asks the server (NewUser/PACKAGE_INFO) and keeps
 * its "data" ({"is_new": 0|1, "show": 0|1, "image": url, "jump_url": url, "end_time": seconds}),
 * then hands the answer on. Until an answer came, the user counts as not new and no package shows.
 */
class NewUserManager private constructor() {

    @Volatile private var newUser = false
    @Volatile private var showPackage = false
    @Volatile private var packageImageUrl: String? = null
    @Volatile private var packageJumpUrl: String? = null
    /** End of the offer in ms of server time; 0 = no end. */
    @Volatile private var endTime = 0L

    /** The new-user chat settings that cloud control sends (its raw value). */
    @Volatile var liaoConfig: String? = null

    fun isNewUser(): Boolean = newUser

    fun shouldShowPackage(): Boolean = showPackage

    fun getPackageImageUrl(): String? = packageImageUrl

    fun getPackageJumpUrl(): String? = packageJumpUrl

    fun getJumpUrl(): String? = getPackageJumpUrl()

    fun getEndTime(): Long = endTime

    fun getPackageEndTime(): Long = getEndTime()

    /** Reads the offer from an answer's "data" text. */
    internal fun apply(data: String?) {
        val json = try {
            if (data.isNullOrEmpty()) JSONObject() else JSONObject(data)
        } catch (e: Exception) {
            JSONObject()
        }
        newUser = json.optInt("is_new", 0) == 1
        showPackage = json.optInt("show", 0) == 1
        packageImageUrl = json.optString("image").ifEmpty { null }
        packageJumpUrl = json.optString("jump_url").ifEmpty { null }
        endTime = json.optLong("end_time", 0L) * 1000L
    }

    /** listener gets the answer as the BaseBean the request read (null when there was none). */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseBean?> requestPackageInfo(listener: ModelRequestListener<T>?) {
        val request = ModelRequest<BaseBean?>(HttpRequest.METHOD_GET, HttpConstant.NewUser.PACKAGE_INFO,
            object : ModelRequestListener<BaseBean?> {
                override fun onAsyncResponse(bean: BaseBean?) {
                    apply(bean?.data)
                    listener?.onAsyncResponse(bean as T)
                }

                override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                    listener?.onFailure(e, errno, msg, bean as T)
                }

                override fun onResponse(bean: BaseBean?) {
                    listener?.onResponse(bean as T)
                }
            })
        request.setModelClass(BaseBean::class.java)
        HttpClient.executeAsync(request)
    }

    companion object {
        private val INSTANCE = NewUserManager()

        fun getInstance(): NewUserManager = INSTANCE

        fun getTag(): String = "NewUserManager"
    }
}
