/*
 * Gives H5WatchGroupListener a do-nothing implementation: the Unit callbacks ignore their
 * arguments, the methods returning JSONObject hand back a new empty object, and isReady reports
 * false. Since the class is open, a subclass can override only the members it handles and keep
 * these defaults for the rest.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.cloudcontrolblock.info.CloudControlBlockInfo
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroupListener
import com.bralefen.dispatch.bean.AvailableFeaturesBean
import com.bralefen.rtc.IRtcEngine
import org.json.JSONArray
import org.json.JSONObject

/**
 * Open and without constructor arguments, so it can be subclassed or created directly as an inert
 * listener.
 */
open class AbstractH5WatchGroupListener : H5WatchGroupListener  {
    override fun invokePath(path: String?, callback: String?, argsObj: JSONObject?) {

    }

    /**
     * Returns a fresh empty JSONObject on each call rather than null, so a caller can read or fill
     * the result without a null check; callMethod, queryParams and fetchParams behave the same
     * way.
     */
    override fun callMethod(method: String?, params: JSONObject?): JSONObject {
        return JSONObject()
    }

    /**
     * Nullable arguments are accepted and ignored, so passing null here, as in the other Unit
     * overrides, does nothing.
     */
    override fun handleParams(params: JSONObject?) {

    }

    override fun refresh() {

    }

    override fun queryParams(params: JSONObject?): JSONObject {
        return JSONObject()
    }

    override fun reset() {

    }

    override fun updateParams(params: JSONObject?) {

    }

    override fun handleArray(params: JSONArray?) {

    }

    override fun notifyRelate(relateid: String?, uid: String?) {

    }

    override fun setTypeDisabled(type: Int, disable: Boolean) {

    }

    override fun applyParams(params: JSONObject?) {

    }

    /**
     * Defaults to false, so code that waits on readiness treats a listener that doesn't override
     * this as never ready.
     */
    override fun isReady(): Boolean {
        return false
    }

    override fun onAvailableFeatures(availableFeaturesBean: AvailableFeaturesBean?) {

    }

    override fun sendParams(params: JSONObject?) {

    }

    override fun onCloudControlBlock(info: CloudControlBlockInfo?) {

    }

    override fun requestRelate(relateid: String?, uid: String?) {

    }

    override fun postParams(params: JSONObject?) {

    }

    override fun notifyParams(params: JSONObject?) {

    }

    override fun setUserMute(uid: String?, isMute: Boolean) {

    }

    override fun clear() {

    }

    override fun setParams(params: JSONObject?) {

    }

    override fun setUserTypeDisabled(type: Int, uid: String?, disable: Boolean) {

    }

    override fun fetchParams(params: JSONObject?): JSONObject {
        return JSONObject()
    }

    override fun setUserRect(uid: String?, left: Int, top: Int, right: Int, bottom: Int) {

    }

    override fun invokeMethod(method: String?, callback: String?, params: JSONObject?) {

    }

    override fun dispatchParams(params: JSONObject?) {

    }

    override fun onInvisibleCallBack() {

    }

    override fun getRtcEngine(): IRtcEngine {
        TODO("why need IRtc")
    }

    override fun handleRelate(relateid: String?, uid: String?) {

    }

    override fun setStageMode(isStageMode: Boolean) {

    }

    override fun release() {

    }

    override fun requestPath(path: String?, callback: String?, argsObj: JSONObject?) {

    }

    override fun handleArgs(argsObj: JSONObject?) {

    }

    override fun updateArray(params: JSONArray?) {

    }

    override fun requestMethod(method: String?, callback: String?, params: JSONObject?) {

    }
}
