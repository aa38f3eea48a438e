/*
 * Static facade over the single FinderImpl, which is fetched lazily on first use, so nothing is
 * created until some method is called. Most methods forward directly. trackEvent with a String map
 * first converts it to JSON. setUserId keeps the tourist id out of the user id and stores it as a
 * profile property instead. The id getters return whatever the implementation holds, which is null
 * until the analytics SDK reports ids after init.
 */
package com.bralefen.finder

import android.text.TextUtils
import com.bralefen.finder.protocol.FinderIdListener
import com.bralefen.utils.youke.YoukeHelper
import kotlin.Lazy
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

object Finder {
    private val implLazy: Lazy<FinderImpl>
    private val TAG: String = Finder::class.java.simpleName

    init {
        // Kotlin's default lazy is synchronized, so concurrent first calls share one
        // initialisation.
        implLazy = lazy { createImpl() }
    }

    private fun createImpl(): FinderImpl {
        return FinderImpl.getInstance()
    }

    /**
     * @param key 参数名称
     * @return 获取参数值
     */
    @JvmStatic
    fun getAbConfig(key: String): String? {
        return getImpl().getAbConfig(key)
    }

    @JvmStatic
    val deviceId: String?
        /**
         * 获取设备ID/客户端分配ID，对应FinderImpl.getDeviceId
         */
        get() = getImpl().getDeviceId()

    private fun getImpl(): FinderImpl {
        return implLazy.value
    }

    @JvmStatic
    val sessionId: String?
        /**
         * 获取会话ID，对应FinderImpl.getSessionId
         */
        get() = getImpl().getSessionId()

    /**
     * 初始化实例
     */
    @JvmStatic
    fun init() {
        getImpl().init()
    }

    /**
     * 事件上报
     * @param event 事件名称
     * @param params 事件参数,目前只支持 [String, String] 类型
     */
    @JvmStatic
    fun trackEvent(event: String?, params: HashMap<String?, String?>?) {
        // A null map still produces an empty JSONObject, so the event goes out through
        // trackEventV3 with {} and not as a parameterless event. In org.json a null value removes
        // that key, so {a=null, b="1"} sends {"b":"1"}.
        val json = JSONObject()
        if (params != null) {
            for (entry in params.entries) {
                json.put(entry.key, entry.value)
            }
        }
        getImpl().trackEventV3(event, json)
    }

    /**
     * 数据上报
     * @param event 事件名称
     * @param params  自定义上报数据
     */
    @JvmStatic
    fun trackEvent(event: String?, params: Map<String?, Any?>?) {
        // A null or empty map is sent as a parameterless event by the implementation.
        getImpl().trackEvent(event, params)
    }

    /**
     * 事件上报
     * @param event 事件名称
     * @param param 事件参数
     */
    @JvmStatic
    fun trackEventV3(event: String?, param: JSONObject?) {
        getImpl().trackEventV3(event, param)
    }

    /**
     * 设置用户画像属性信息，对应FinderImpl.setProfile
     * @param profile 用户画像属性
     */
    @JvmStatic
    fun setProfile(profile: JSONObject?) {
        getImpl().setProfile(profile)
    }

    /**
     * 设置动态header信息
     */
    @JvmStatic
    fun setHeaderInfo(headerInfo: HashMap<String?, Any?>?) {
        getImpl().setHeaderInfo(headerInfo)
    }

    /**
     * 用户唯一ID，对应FinderImpl.setUserId
     * @param userId 传null认为退出了用户
     */
    @JvmStatic
    fun setUserId(userId: String?) {
        // TextUtils.equals treats two nulls as equal. So when there is no tourist id and userId is
        // null, the tourist branch runs: the user id is cleared and a profile with a null
        // tourist_id, which org.json drops, is sent as {}.
        val touristId = YoukeHelper.getTouristId()
        if (TextUtils.equals(userId, touristId)) {
            //userId是游客ID的时候不设置用户ID 单独设置tourist_id
            getImpl().setUserId(null)
            // A JSONException from building the profile is only printed; by then the user id has
            // already been cleared.
            try {
                val profile = JSONObject()
                profile.put("tourist_id", touristId)
                setProfile(profile)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            getImpl().setUserId(userId)
        }
    }

    /**
     * 事件上报
     * @param event 事件名称
     */
    @JvmStatic
    fun onEvent(event: String?) {
        getImpl().onEvent(event)
    }

    /** 事件上报，带参数（EventAgentWrapper 的事件也发往这里） */
    @JvmStatic
    fun onEvent(event: String?, params: Map<String, String>?) {
        getImpl().onEvent(event, params)
    }

    fun setIdListener(listener: FinderIdListener?) {
        getImpl().setIdListener(listener)
    }
}
