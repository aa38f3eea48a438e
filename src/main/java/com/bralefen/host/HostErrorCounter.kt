/*
 * Counts request failures per host and, once a host fails often enough, switches it to an
 * alternate host by applying a from/to text replacement rule to its URLs. updateData loads a
 * server config made of global defaults plus regex-keyed special entries, fills missing fields,
 * restores cached per-host state once, refreshes expiry and thresholds, and persists the state.
 * checkHost registers hosts for counting, countFailure raises their counts and triggers the
 * switch, and applyRule rewrites URLs for gray or locally switched users. State is shared through
 * concurrent maps keyed by original host (hostConfigs, ruleMap) and by replaced host
 * (replacedHostConfigs).
 */
package com.bralefen.host

import android.net.Uri
import com.engine.logfile.LogManagerLite
import com.engine.utils.JSONUtils
import com.google.gson.reflect.TypeToken
import com.bralefen.config.VideoRenderSurfaceViewPlugin
import com.bralefen.manager.PreferenceCacheManagerLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpConstant
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ReplaceNetHostUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object HostErrorCounter {
    /**
     * Set once the cached host state has been restored, so later updateData calls keep the
     * in-memory counts instead of reloading them.
     */
    var isInitialized = false
    var isLocalSwitch = false
    var isGrayUser = false

    /**
     * Original host to the rule currently in effect for it; filled by applyConfig, applyRule and
     * updateData, and cleared together with hostConfigs in removeHost.
     */
    val ruleMap= ConcurrentHashMap<String, Rule>()

    var globalConfig = HttpHostConfig()

    /**
     * Cached answer of isExceptionReportUser; null means it has not been computed yet.
     */
    private var exceptionReport:Boolean? = null

    /**
     * Ordered list; every lookup stops at the first entry whose domain regex matches, so entry
     * order decides precedence.
     */
    val specialConfigs=CopyOnWriteArrayList<SpecialHostConfig>()

    /**
     * Per-host failure state keyed by the original host, persisted as JSON under "httphost_cache".
     */
    val hostConfigs=ConcurrentHashMap<String, HostConfig>()

    val replacedHostConfigs=ConcurrentHashMap<String, HostConfig>()//key存储的是替换hhost以后的域名（eg,替换可能将ip a.b.c.d替换以后是xxx.com）

    var configJson:JSONObject ?= null

    /**
     * The work runs on the IO dispatcher in GlobalScope and the call returns at once, so state is
     * not yet updated when this returns.
     */
    fun updateData(
        json:JSONObject, domain: StandByDomain
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            configJson = json
            isGrayUser = false
            // A list holding only an empty string marks every user gray; otherwise the user is
            // gray when its user id contains any listed uid as a substring, e.g. uid "12" matches
            // user id "51234".
            domain.gray_uid?.let{
                if (it.isNotEmpty()) {
                    if (it.size == 1 && it[0].isEmpty()) {//特殊判断
                        isGrayUser = true
                    } else {
                        for (uid in it) {
                            if (UserUtilsLite.getUserId().contains(uid)) {
                                isGrayUser = true
                                break
                            }
                        }
                    }
                }
            }
            // Defaults: type "auto", both thresholds 5, expire 86400, which is later compared with
            // elapsed seconds, so it means one day.
            if(domain.global.type==null){
                domain.global.type="auto"
            }
            if(domain.global.fail_threshold==null){
                domain.global.fail_threshold=5
            }
            if(domain.global.expire==null){
                domain.global.expire=24*60*1*60L
            }
            if(domain.global.still_fail_threshold==null){
                domain.global.still_fail_threshold=5
            }
            globalConfig = domain.global
            specialConfigs.clear()
            // Entries with no domain are dropped; an entry without conf gets the global config
            // object itself, so both refer to the same instance.
            domain.special?.let { nlist->
                nlist.forEach{
                    if(!it.domain.isNullOrEmpty()){
                        if(it.conf!=null){
                            // The global rule replaces the entry's rule when it is missing or when
                            // either from or to is empty, so a special rule is only kept when
                            // complete.
                            if(it.conf!!.rule==null){
                                it.conf!!.rule=globalConfig.rule
                            }else{
                                if(it.conf!!.rule!!.from.isNullOrEmpty()){
                                    it.conf!!.rule=globalConfig.rule
                                }else if(it.conf!!.rule!!.to.isNullOrEmpty()){
                                    it.conf!!.rule=globalConfig.rule
                                }
                            }
                            if(it.conf!!.type == null){

                                it.conf!!.type = globalConfig.type
                            }
                            if(it.conf!!.fail_threshold ==null){
                                it.conf!!.fail_threshold = globalConfig.fail_threshold
                            }
                            if(it.conf!!.expire ==null){
                                it.conf!!.expire = globalConfig.expire
                            }
                            if(it.conf!!.still_fail_threshold ==null){
                                it.conf!!.still_fail_threshold = globalConfig.still_fail_threshold
                            }
                        }else{
                            it.conf = globalConfig
                        }
                        specialConfigs.add(it)
                    }
                }
            }

            // The cache is read only on the first call; ruleMap and hostConfigs are cleared only
            // when the cache is non-empty.
            if (!isInitialized) {
                isLocalSwitch = PreferenceManagerLite.getBooleanPref("httphost_local_switch", false)
                val cacheHosts = PreferenceCacheManagerLite.getString("httphost_cache")
                if (!cacheHosts.isNullOrEmpty()) {
                    val cacheMap: ConcurrentHashMap<String, HostConfig> = JSONUtils.fromJson(cacheHosts, object : TypeToken<ConcurrentHashMap<String, HostConfig>>() {}.type)
                    ruleMap.clear()
                    hostConfigs.clear()
                    hostConfigs.putAll(cacheMap)
                }
                isInitialized = true
            }
           // Cached hosts take expire and thresholds from their matching special config; hosts
           // with no special match keep their stored values.
           hostConfigs.entries.forEach {
               val sconf = findSpecialConfig(it.key)
               val tmpExpire = sconf?.conf?.expire
               if(tmpExpire!=null){
                   it.value.expire=tmpExpire
               }
               val tmpThreshold = sconf?.conf?.fail_threshold
               if(tmpThreshold!=null){
                   it.value.fail_threshold=tmpThreshold
               }
               val repeatThreshold = sconf?.conf?.still_fail_threshold
               if(repeatThreshold!=null){
                   it.value.still_fail_threshold=repeatThreshold
               }
               // Seconds since the host was switched or first saved.
               val passTime=(System.currentTimeMillis()-it.value.saveTime)/1000
               if(it.value.use){
                   // Only a positive expire can lapse, e.g. expire 86400 and 90000 seconds passed
                   // removes the host; expire 0 never expires.
                   if(it.value.expire in 1..<passTime){//视为过期
                       removeHost(it.key)
                       it.value.replaceHost?.let{nreplaceHost->
                           replacedHostConfigs.remove(nreplaceHost)
                       }
                   }else{//更新一下替换的host
                       it.value.replaceHost?.let{nreplaceHost->
                           replacedHostConfigs[nreplaceHost]=it.value
                           // Re-registers the replaced host and rule for a switch that is still
                           // valid.
                           ruleMap[it.value.host] = it.value.rule!!
                       }
                   }
               }else{
                   // Hosts not yet switched whose count already reached the threshold are switched
                   // now.
                   if(it.value.count>=it.value.fail_threshold){
                       applyConfig(it.value)//重新使用替换
                   }
               }
           }

            // The schedule URL goes through the DNS host map first, then through the failure rule.
            if(HttpConstant.isTestEnv){
                VideoRenderSurfaceViewPlugin.scheduleUrlTest = applyRule(dnsReplaceUrl(VideoRenderSurfaceViewPlugin.scheduleUrlTest))
            }else{
                VideoRenderSurfaceViewPlugin.scheduleUrl = applyRule(dnsReplaceUrl(VideoRenderSurfaceViewPlugin.scheduleUrl))
            }

            saveCache()
        }
    }

    /**
     * Returns true when the host is under "auto" counting. If the host is itself a replacement
     * target with positive expire, each call raises stillCount, and reaching still_fail_threshold
     * (e.g. the fifth call at 5) drops the original host's state and returns false.
     */
    fun checkHost(host:String):Boolean{
        val cacheHostConfig=replacedHostConfigs[host] //上次替换的域名
        if(cacheHostConfig!=null&&cacheHostConfig.expire>0){//重复失败达到阈值则取消替换
            cacheHostConfig.stillCount++
            if(cacheHostConfig.stillCount>=cacheHostConfig.still_fail_threshold){
                removeHost(cacheHostConfig.host)
                replacedHostConfigs.remove(host)
                return false
            }
        }
        // The first matching special config decides the type and defaults; any type other than
        // "auto" stops counting and removes the host's state.
        var tmpType= globalConfig.type=="auto"
        var tmpDefaultConfig=globalConfig
        for (sconfig in specialConfigs) {
            if(sconfig.domain!=null&&Regex(sconfig.domain!!).containsMatchIn(host)){
                tmpType= sconfig.conf?.type=="auto"
                sconfig.conf?.let{
                    tmpDefaultConfig=it  //特殊配置
                }
                break
            }
        }
        if (tmpType) {
            val  cacheHostCounter = hostConfigs[host]
            if(cacheHostCounter==null) {
                // An entry is created only when absent, so existing counts are kept across calls.
                hostConfigs[host]=HostConfig(host, rule = tmpDefaultConfig.rule, expire = tmpDefaultConfig.expire?:24*60*1*60L, fail_threshold = tmpDefaultConfig.fail_threshold?:5, still_fail_threshold = tmpDefaultConfig.still_fail_threshold?:5)
            }
            return true
        }else{
            hostConfigs.remove(host)
            ruleMap.remove(host)
            return false
        }
    }

    fun removeHost(host:String?){
        if(host!=null) {
            hostConfigs.remove(host)
            ruleMap.remove(host)
        }
    }

    /**
     * Marks the host switched and resets saveTime, which restarts the expiry clock. The
     * replacement host is a plain replace of every from in the host, e.g. "a.example.com" with
     * from "a." and to "b." gives "b.example.com".
     */
    private fun applyConfig(config:HostConfig) {
        config.use = true
        config.saveTime= System.currentTimeMillis()
        val rule = config.rule
        if (rule != null && !rule.from.isNullOrEmpty() && !rule.to.isNullOrEmpty()) {
            val host = config.host.replace(rule.from.toString(), rule.to.toString())
            config.replaceHost = host
            replacedHostConfigs[host] = config
            ruleMap[config.host] = rule
        }
        if(HttpConstant.isTestEnv){
            VideoRenderSurfaceViewPlugin.scheduleUrlTest = applyRule(dnsReplaceUrl(VideoRenderSurfaceViewPlugin.scheduleUrlTest))
        }else{
            VideoRenderSurfaceViewPlugin.scheduleUrl = applyRule(dnsReplaceUrl(VideoRenderSurfaceViewPlugin.scheduleUrl))
        }
    }

    /**
     * "on" always returns the config rule; "auto" returns it when the local switch is on,
     * otherwise only the host's own rule once that host is switched; other types, an empty host or
     * a null config give null.
     */
    private fun ruleForType(host: String?,conf:HttpHostConfig?): Rule? {

        if(!host.isNullOrEmpty()&&conf!=null) {
            when (conf.type) {
                "on" -> {
                    return conf.rule
                }

                "auto" -> {

                    if (isLocalSwitch) {
                        return conf.rule
                    }

                    val hostConfig = hostConfigs[host]
                    if (hostConfig != null && hostConfig.use) {
                        return hostConfig.rule
                    }
                }
            }
        }
        return null
    }


    /**
     * The first matching special config decides even when it yields null; the global config is
     * used only when no special regex matches.
     */
    private fun findRule(host: String): Rule? {

        specialConfigs.forEach {
            if(it.domain!=null&&Regex(it.domain!!).containsMatchIn(host)){//支持正则
                return ruleForType(host,it.conf)
            }
        }

        return ruleForType(host,globalConfig)

    }

    /**
     * Writes the whole hostConfigs map to the preferences cache.
     */
    private fun saveCache() {
        JSONUtils.toJson(hostConfigs)
        PreferenceCacheManagerLite.setString("httphost_cache",JSONUtils.toJson(hostConfigs))
    }


    /**
     * The result is cached once a non-empty user id is present; with no user id it returns false
     * and checks again next call.
     */
    fun isExceptionReportUser(): Boolean {

        if(exceptionReport!=null){
            return exceptionReport!!
        }
        val userId= UserUtilsLite.getUserId()
        if(!userId.isNullOrEmpty()){
            // A comma-separated uid list; a user matches when its id contains any element, and an
            // empty element matches every id because contains("") is true.
            PreferenceManagerLite.getStringPref("host_exception_reprot")?.let{ config->
                val strUnpack: List<String> = config.split(",")
                for (uid in strUnpack) {
                    if(UserUtilsLite.getUserId().contains(uid)){//已包含了该uid
                        exceptionReport=true
                        break
                    }
                }
            }
            if(exceptionReport==null){
                exceptionReport=false
            }
        }
        return exceptionReport == true
    }

    /**
     * Only for gray or local-switch users and URLs starting with "http"; every occurrence of from
     * in the whole URL is replaced, not just the host. A null URL yields "".
     */
    fun applyRule(url: String?): String {
        var mUrl: String = url ?:""//防空操作
        if(isGrayUser||isLocalSwitch){
            if(!url.isNullOrEmpty()&&url.startsWith("http")) {
                Uri.parse(url).host?.let{ host->
                    findRule(host)?.let{ rule ->
                        if (!rule.from.isNullOrEmpty() && !rule.to.isNullOrEmpty()) {
                            mUrl = url.replace(rule.from.toString(), rule.to.toString())
                            ruleMap[host] = rule
                        }
                    }
                }

            }

        }
        return mUrl
    }

    /**
     * Unlike applyRule this ignores gray status, the local switch and failure counts. A matching
     * special config with a type other than "on" or "auto" does not break the loop, so later
     * entries are still tried.
     */
    fun applySpecialRule(url: String?): String {
        var mUrl: String = url ?:""//防空操作
        if(!url.isNullOrEmpty()){
            var tmpRule: Rule ?= null
            if(url.startsWith("http")) {
                Uri.parse(url).host?.let{ host->
                    for (sconfig in specialConfigs) {
                        if(sconfig.domain!=null&&Regex(sconfig.domain!!).containsMatchIn(host)&&sconfig.conf!=null){//支持正则
                            when (sconfig.conf?.type) {
                                "on" -> {
                                    tmpRule=sconfig.conf?.rule
                                    break
                                }

                                "auto" -> {
                                    tmpRule=sconfig.conf?.rule
                                    break
                                }
                            }
                        }
                    }
                    tmpRule?.let{ rule ->
                        if (!rule.from.isNullOrEmpty()){
                            // An empty to leaves the URL unchanged.
                            if(rule.to.isNullOrEmpty()){
                                mUrl = url
                            }else {
                                mUrl = url.replace(rule.from.toString(), rule.to.toString())
                            }
                        }
                    }
                }

            }

        }
        return mUrl
    }


    /**
     * Only hosts already registered by checkHost are counted; the cache is saved on every call by
     * a gray or local-switch user, even for unknown hosts.
     */
    fun countFailure(host: String) {

        if(isGrayUser||isLocalSwitch) {
            val  cacheHostCounter = hostConfigs[host]
            if(cacheHostCounter!=null) {
                cacheHostCounter.count += 1  //请求失败 count ++
                // The switch happens once, on the call where count first reaches fail_threshold
                // while not in use.
                if (cacheHostCounter.count >= cacheHostCounter.fail_threshold) {
                    if(!cacheHostCounter.use) {
                        applyConfig(cacheHostCounter)//还未启用则立即启用替换
                    }
                }

            }
            saveCache()
        }
    }

    /**
     * Returns the first special config whose domain regex matches anywhere in the host, or null.
     */
    fun findSpecialConfig(host: String?): SpecialHostConfig? {
        if(host!=null) {
            specialConfigs.forEach {
                if (it.domain != null && Regex(it.domain!!).containsMatchIn(host)) {//支持正则
                    return it
                }
            }
        }
        return null
    }




    fun dnsReplaceUrl(url: String):String{
        return replaceHostByMap(url)
    }

    /**
     * An exact key match replaces every occurrence of the host text in the URL. Otherwise keys are
     * regexes that must match the whole host, e.g. key "(.*)\.old\.com" with value "$1.new.com"
     * turns "api.old.com" into "api.new.com".
     */
    fun replaceHostByMap(url: String): String {//带端口
        var mUrl = url

        if (ReplaceNetHostUtils.requestHostMap != null&&!ReplaceNetHostUtils.requestHostMap.isEmpty()) {
            val uri = Uri.parse(url)
            val omHost = uri.host
            if (omHost != null) {
                if (ReplaceNetHostUtils.requestHostMap.containsKey(omHost)) {
                    ReplaceNetHostUtils.requestHostMap[omHost]?.let {
                        LogManagerLite.getInstance().log("dnshost","old:"+omHost+" new:"+it+" mUrl = "+mUrl)
                        mUrl = mUrl.replace(omHost,  it)
                        return mUrl
                    }
                }
                ReplaceNetHostUtils.requestHostMap.entries.forEach{
                    if(it.key.toRegex().matches(omHost)){
                        val replaceAfter= it.key.toRegex().replace(omHost,it.value)
                        val scheme=uri.scheme
                        val port=if(uri.port>0) ":${uri.port}" else ""
                        val path=uri.path
                        val queryString=if(!uri.query.isNullOrEmpty()) "?${uri.query}" else ""
                        val fragment=if(!uri.fragment.isNullOrEmpty()) "#${uri.fragment}" else ""
                        // The URL is rebuilt from scheme, new host, port only when positive, path,
                        // query and fragment; any user info in the original authority is not
                        // carried over.
                        mUrl="$scheme://${replaceAfter}${port}${path}${queryString}${fragment}"
                        LogManagerLite.getInstance().log("dnshost","old:"+omHost+" new:"+replaceAfter+" mUrl = "+url)
                        return mUrl
                    }
                }
            }
        }
        // URLs with no host or no matching key come back unchanged.
        return url
    }
}
