/*
 * Runs one face verification on the main thread. It installs the liveness SDK, sends the SDK meta
 * info to fetch a certify ID, and starts portrait SDK verification with that ID. When the SDK
 * responds, it asks the server for the final result. Outcomes go to the single listener stored by
 * startVerification, and a later call replaces it.
 */
package com.bralefen.live.hard

import android.app.Activity
import android.text.TextUtils
import com.dratelix.livenessverify.api.DTFCallback
import com.dratelix.livenessverify.api.DTFFacade
import com.dratelix.livenessverify.api.DTFResponse
import com.bralefen.network.req.CertifyFaceRequest
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 实名认证 SDK 验证辅助类
 *
 * 负责人脸/活体认证的完整流程：
 * 1. 获取认证 ID
 * 2. 调用 SDK 进行人脸验证
 * 3. 通知认证结果
 */
class FaceVerificationHelper(activity: Activity) {
    /**
     * Held weakly so this helper does not keep the activity alive, and each step re-reads it and
     * stops quietly when it is gone or finishing.
     */
    private val activityRef = WeakReference(activity)
    
    /**
     * 认证状态监听器
     */
    interface VerificationListener {
        fun onSuccess()
        fun onFailure(msg: String?)
    }
    
    /**
     * Main dispatcher, so every listener callback runs on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    private var verificationListener: VerificationListener? = null
    private var isRequesting = false
    
    /**
     * 开始认证流程
     */
    fun startVerification(listener: VerificationListener?) {
        verificationListener = listener
        fetchCertifyId()
    }
    
    /**
     * 获取认证 ID
     */
    private fun fetchCertifyId() {
        // While a certify ID request is in flight, further calls return without starting a second
        // one.
        if (isRequesting) {
            return
        }
        isRequesting = true
        
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return
        }
        
        scope.launch {
            try {
                DTFFacade.install(activity)
                val metaInfos = DTFFacade.getMetaInfos(activity)
                val certifyFaceBean = CertifyFaceRequest.fetchCertifyId(metaInfos!!)
                // Cleared as soon as the request returns, before the ID is checked, so an empty ID
                // also lets the next call fetch again.
                isRequesting = false
                
                val certifyId = certifyFaceBean.certifyId
                // A null or empty ID is reported as a failure and the SDK is never started.
                if (TextUtils.isEmpty(certifyId)) {
                    verificationListener?.onFailure("认证ID为空")
                    return@launch
                }
                
                // 开始 SDK 验证
                startSdkVerification(certifyId!!)
            } catch (e: Exception) {
                isRequesting = false
                // Covers failures from install, meta info or the request, with a fixed fallback
                // text when the exception has no message.
                verificationListener?.onFailure(e.message ?: "获取认证ID失败")
            }
        }
    }
    
    /**
     * 查询并通知认证结果
     */
    private suspend fun notifyVerificationResult(certifyId: String) {
        try {
            val result = CertifyFaceRequest.notifyVerificationResult(certifyId)
            // Success depends only on the server's isCert flag.
            if (result.isCert) {
                verificationListener?.onSuccess()
            } else {
                verificationListener?.onFailure("实名认证未通过")
            }
        } catch (e: Exception) {
            verificationListener?.onFailure(
                if (TextUtils.isEmpty(e.message)) "验证结果查询失败" else e.message
            )
        }
    }
    
    /**
     * 开始 SDK 验证流程
     */
    private fun startSdkVerification(certifyId: String) {
        val activity = activityRef.get()
        if (activity == null || activity.isFinishing) {
            return
        }
        
        val facade = DTFFacade(activity)
        val params = HashMap<String, String>().apply {
            set("ext_params_key_screen_orientation", "ext_params_val_screen_port")
        }
        
        facade.verify(certifyId, false, params, object : DTFCallback {
            // The DTFResponse content is not inspected, and any SDK response triggers the
            // server-side result query on the main scope.
            override fun response(dtfResponse: DTFResponse): Boolean {
                // 调用结果查询接口
                scope.launch {
                    notifyVerificationResult(certifyId)
                }
                return true
            }
        })
    }
    
    companion object
}
