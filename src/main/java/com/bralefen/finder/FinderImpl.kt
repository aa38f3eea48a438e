/*
 * Wraps the AppLog analytics SDK in one process-wide instance. init builds the SDK configuration,
 * registers the observers and then starts AppLog. The data observer passes device, install and
 * session ids into volatile fields, which getDeviceId and getSessionId read and which are also
 * forwarded to an optional id listener. Event methods drop null event names and call
 * AppLog.onEventV3, using the parameterless form when there is nothing to attach. Profile, header
 * and user id calls forward to AppLog, with null or empty guards on the first two.
 */
package com.bralefen.finder

import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.bytedance.applog.IEventObserver
import com.bytedance.applog.IOaidObserver
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.protocol.FinderIdListener
import com.bralefen.network.HttpConstant
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject

/**
 * 数据采集工具；建议使用[Finder]门面
 */
class FinderImpl private constructor() {

    /**
     * The id fields are written from SDK observer callbacks and read by the getters, possibly on
     * different threads, so they are marked volatile.
     */
    @Volatile
    private var did: String? = null
    @Volatile
    private var iid: String? = null
    @Volatile
    private var ssid: String? = null
    /**
     * The app id is chosen once, when the instance is built, from the test-environment flag.
     */
    private val appId: String = if (HttpConstant.TEST_ENV) {
        "YOUR_FINDER_APP_ID_ALT"
    } else {
        "YOUR_FINDER_APP_ID"
    }
    private val domainUrl: String = "https://sdk-collector.example"
    private var idListener: FinderIdListener? = null


    companion object {
        private val TAG = "finder"
        /**
         * SYNCHRONIZED lazy plus the private constructor means every caller of getInstance shares
         * one instance.
         */
        private val implLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FinderImpl() }
        fun getInstance(): FinderImpl {
            return implLazy.value
        }

        private fun logOaid(oaid: IOaidObserver.Oaid) {
            val id = oaid.id
            StringBuilder().append("OAID:").append(id)
        }
    }

    /**
     * Only non-empty ids replace stored values, but the listener receives the raw arguments. For
     * example, ("d1", "", "s1") keeps the old install id while the listener is still told "".
     */
    private fun storeIds(did: String?, iid: String?, ssid: String?) {
        if (did != null && did.isNotEmpty()) {
            this.did = did
        }
        if (iid != null && iid.isNotEmpty()) {
            this.iid = iid
        }
        if (ssid != null && ssid.isNotEmpty()) {
            this.ssid = ssid
        }
        idListener?.onFinderIds(did, iid, ssid)
    }


    /**
     * @param key 参数名称
     * @return  获取参数值
     */
    fun getAbConfig(key:String):String?{
        // Passes an empty string as the default value for a missing key.
        return AppLog.getAbConfig(key, "")
    }

    /**
     * 获取设备ID/客户端分配ID
     */
    fun getDeviceId(): String? {
        return did
    }

    /**
     * 获取会话ID
     */
    fun getSessionId(): String? {
        return ssid
    }

    /**
     * 初始化实例
     */
    fun init() {
        val config = InitConfig(appId, AppEnvLite.getChannel())
        config.setUriConfig(UriConfig.createByDomain(domainUrl, null))
        //自动采集
        config.setAutoTrackEnabled(false)
        //SDK是否自动开启
        config.setAutoStart(true)
        //AB开关
        config.setAbEnable(true)
        //MAC开关
        config.setMacEnable(false)
        //IMEI开关
        config.setImeiEnable(false)
        //ICCID开关
        config.setIccIdEnabled(false)
        //H5开关
        config.setH5BridgeEnable(true)
        val allowList =
            arrayOf("*.*.*", "*.*.*.*")
        config.setH5BridgeAllowlist(allowList.toList())
        //自定义日志，丢弃SDK日志
        config.setLogger { _, _ -> }
        //控制台日志输出
        config.setLogEnable(false)
        AppLog.setEncryptAndCompress(true)

        AppLog.setOaidObserver { oaid ->
            logOaid(
                oaid
            )
        }
        // Ids loaded locally and ids returned by the server both go through storeIds.
        AppLog.addDataObserver(object : IDataObserver {
            override fun onIdLoaded(deviceId: String, installId: String, ssid: String) {
                storeIds(deviceId, installId, ssid)
            }

            override fun onRemoteIdGet(
                changed: Boolean,
                oldDid: String?,
                newDid: String,
                oldIid: String,
                newIid: String,
                oldSsid: String,
                newSsid: String
            ) {
                //IDs Response from Server
                storeIds(newDid, newIid, newSsid)
            }

            override fun onRemoteConfigGet(isUpdate: Boolean, config: JSONObject?) {
                //Config Response from Server
            }

            override fun onAbVidsChange(vids: String, extVids: String) {
                //AB Test
            }
            override fun onRemoteAbConfigGet(isUpdate: Boolean, config: JSONObject) {
                //AbConfig Response from Server
            }

        })
        AppLog.addEventObserver(object : IEventObserver {
            override fun onEvent(
                category: String,
                tag: String,
                label: String?,
                value: Long,
                ext_value: Long,
                ext_json: String?
            ) {
            }
            override fun onEventV3(v3: String, params: JSONObject?) {
            }
        })
        // Called after the config and observers are set, so they are in place when the SDK starts.
        AppLog.init(AppEnvLite.getContext(),config)
    }

    /**
     * 事件上报
     *
     * @param event 事件名称
     * @param params 事件参数
     */
    fun trackEvent(event: String?, params: Map<String?, Any?>?) {
        // A null event is ignored. A null or empty map sends a parameterless event. Otherwise the
        // map becomes JSON, e.g. {"a": 1} is sent as params.
        if (event != null) {
            if (params == null || params.isEmpty()) {
                onEvent(event)
            } else {
                val json = JSONObject(params)
                trackEventV3(event, json)
            }
        }
    }

    /**
     * 事件上报
     *
     * @param event 事件名称
     * @param param 事件参数
     */

    fun trackEventV3(event: String?, param: JSONObject?) {
        // A null param falls back to the parameterless event rather than sending null.
        if (event != null) {
            if (param != null) {
                AppLog.onEventV3(event, param)
            } else {
                onEvent(event)
            }
        }
    }

    /**
     * 设置用户画像属性信息.
     *
     * @param profile 用户画像属性
     */
    fun setProfile(profile: JSONObject?) {
        if (profile != null) {
            AppLog.profileSet(profile)
        }
    }

    /**
     * 事件上报，对应AppLog.onEventV3
     *
     * @param event 事件名称
     */
    fun onEvent(event: String?) {
        if (event != null)
            AppLog.onEventV3(event)
    }

    /** 带参数的事件上报，参数转成 JSONObject 交给 AppLog.onEventV3 */
    fun onEvent(event: String?, params: Map<String, String>?) {
        if (event != null)
            // Unlike trackEventV3, null params here are passed to onEventV3 as a null JSONObject.
            AppLog.onEventV3(event, if (params == null) null else JSONObject(params as Map<*, *>))
    }


    fun setIdListener(listener: FinderIdListener?) {
        idListener = listener
    }

    /**
     * 设置动态header信息
     */
    fun setHeaderInfo(header: HashMap<String?, Any?>?) {
        // Null or empty maps are skipped, so the previously set header stays in effect.
        if(header != null && !header.isEmpty()){
            AppLog.setHeaderInfo(header)
        }
    }

    /**
     * 带上用户id,退出登录后传{@param null}可以清除
     * @param userId
     */
    fun setUserId(userId: String?) {
        // Null is passed through unchanged, which is how a logout clears the id.
        AppLog.setUserUniqueID(userId)
    }
}
