/*
 * Probes the device once per app version code. On a background coroutine it gathers total RAM,
 * data-partition size, chip name and GPU name as parameters of a report request. It also asks the
 * Zego SDK, the Agora SDK and MediaCodecList whether H.265 encoding is available, and stores each
 * answer as an int preference. The saved version code is written only when the report's response
 * arrives, so a run whose request fails probes again on the next process start.
 * isHardEncodeH265Enabled reads the three stored preferences, so it returns false until doReprot
 * has stored its probe results.
 */
package com.bralefen.rtc.manager

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.media.MediaCodecList
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import android.os.Build
import android.os.Environment
import android.os.StatFs

import com.engine.logfile.LogManagerLite
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener

import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.constants.ZegoVideoCodecID
import im.zego.zegoexpress.entity.ZegoEngineProfile

import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.RtcEngineEx

import java.io.BufferedReader
import java.io.FileReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

object RtcCodecManager {
    /**
     * Limits reports to one per process. It is set before the version check, so even a skipped
     * report blocks later calls until the process restarts.
     */
    private var reportStarted = false
    /**
     * Preference key holding the version code of the last report whose response arrived; the
     * default 0 means none has arrived yet.
     */
    private const val versionCodeKey = "key_devices_now_version_code"

    fun doReprot() {
        if (reportStarted) {
            return
        }
        reportStarted = true
        val currentVersionCode = getAppVersionCode()
        // The values match only after a report for this exact version got a response, so an
        // upgrade (saved 41, current 42) triggers a new report.
        if (getSavedVersionCode() == currentVersionCode) {
            return
        }
        // Probing creates SDK engines and an EGL context and reads /proc, so the work runs on the
        // IO dispatcher rather than the caller's thread.
        GlobalScope.launch(Dispatchers.IO) {
            val request = JsonRequest(
                0,
                HttpConstant.DEVICE.REPORT_URL,
                object : JsonRequestListener {
                    // The response body is not inspected; any response records the current version
                    // code.
                    override fun onResponse(response: JSONObject?) {
                        onSuccess()
                    }

                    override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                    }
                })
            // Each probe sits in its own try, so a failing source drops only its own parameter or
            // preference while the others are still collected and the request is still sent.
            try {
                val totalMemory = getTotalMemory(AppEnvLite.getContext())
                request.addGetParameter("ram", formatSize(totalMemory))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val totalStorageBytes = getTotalStorageBytes()
                request.addGetParameter("storage", formatSize(totalStorageBytes))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val hardwareModel = getHardwareModel()
                request.addGetParameter("cpu_model", hardwareModel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val gpuModel = getGpuModel()
                request.addGetParameter("gpu_model", gpuModel)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The three H.265 results are not added to the request. They are stored for
            // isHardEncodeH265Enabled, and they are written before the request is sent, whatever
            // its outcome.
            try {
                val zegoHardEncodeH265 =
                    queryZegoH265Support(
                        AppEnvLite.getContext()
                    )
                PreferenceManagerLite.putIntPref("rtc_zego_hard_encode_h265", zegoHardEncodeH265)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val agoraHardEncodeH265 = queryAgora265(AppEnvLite.getContext())
                PreferenceManagerLite.putIntPref("rtc_agora_hard_encode_h265", agoraHardEncodeH265)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val mineHardEncodeH265 = hasHevcEncoder()
                PreferenceManagerLite.putIntPref("rtc_mine_hard_encode_h265", mineHardEncodeH265)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after all probes finish, so the request carries whichever of the four
            // parameters were gathered.
            HttpClient.executeAsync(request)
        }
    }

    private fun noOp() {

    }

    /**
     * Writing the key only from onResponse is what makes doReprot skip later runs for this
     * version.
     */
    private fun onSuccess() {
        val versionCode = getAppVersionCode()
        PreferenceManagerLite.putIntPref(versionCodeKey, versionCode)
    }

    private fun getAppVersionCode(): Int {
        return AppEnvLite.getVersionCode()
    }

    private fun getSavedVersionCode(): Int {
        return PreferenceManagerLite.getIntPref(versionCodeKey, 0)
    }

    /**
     * Returns true only when all three stored results agree. The Zego and device values must equal
     * exactly 1, and the Agora mask must pass isAgoraH265Supported. Missing preferences default to
     * 0, so the result is false before any probe has run, and a stored Zego value of -3 also gives
     * false.
     */
    fun isHardEncodeH265Enabled(): Boolean {
        val enableZegoH265 = PreferenceManagerLite.getIntPref("rtc_zego_hard_encode_h265", 0) == 1
        val enableAgoraH265 = isAgoraH265Supported(PreferenceManagerLite.getIntPref("rtc_agora_hard_encode_h265", 0))
        val enableMineH265 = PreferenceManagerLite.getIntPref("rtc_mine_hard_encode_h265", 0) == 1
        val enableH265 = enableZegoH265 && enableAgoraH265 && enableMineH265

        LogManagerLite.getInstance().log("RtcCodecManager", "enableHardEncodeH265, enableH265 = $enableH265, enableZegoH265 = $enableZegoH265, enableAgoraH265 = $enableAgoraH265, enableMineH265 = $enableMineH265")
        return enableH265
    }

    /**
     * 格式化文件大小 → 返回可读字符串
     */
    fun formatSize(size: Long): String {
        // Picks the largest unit whose value is at least 1. For example, 1536 gives kb 1.5 and mb
        // about 0.0015, so "1.50 KB"; 3221225472 gives "3.00 GB"; 500 stays "500 B". String.format
        // uses the default locale, so the decimal separator follows it.
        val kb = size / 1024f
        val mb = kb / 1024f
        val gb = mb / 1024f

        return when {
            gb >= 1 -> String.format("%.2f GB", gb)
            mb >= 1 -> String.format("%.2f MB", mb)
            kb >= 1 -> String.format("%.2f KB", kb)
            else -> String.format("%d B", size)
        }
    }

    /**
     * 获取芯片型号
     */
    fun getHardwareModel(): String {
        // SOC_MODEL exists from Android 12 (S) on; older releases fall back to parsing
        // /proc/cpuinfo.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Build.HARDWARE + " " + Build.SOC_MODEL
        } else {
            getCpuInfoModel()
        }
    }

    /**
     * Returns the text after the colon on the first line containing "Hardware". Until such a line
     * is found, each line containing "Processor" overwrites the result, so the last one wins.
     * Matching is case-sensitive, so lowercase "processor : 0" lines are ignored. A read error
     * keeps "Unknown" or the last value found.
     */
    fun getCpuInfoModel(): String {
        var cpuInfo = "Unknown"
        try {
            val reader = BufferedReader(FileReader("/proc/cpuinfo"))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                if (line!!.contains("Hardware")) {
                    // Splits at most once on a colon followed by whitespace, so a value that
                    // itself contains ": " stays whole. A line without that separator gives one
                    // part and is skipped.
                    val parts = line!!.split(":\\s+".toRegex(), limit = 2).toTypedArray()
                    if (parts.size >= 2) {
                        cpuInfo = parts[1]
                    }
                    break
                } else if (line!!.contains("Processor")) {
                    val parts = line!!.split(":\\s+".toRegex(), limit = 2).toTypedArray()
                    if (parts.size >= 2) {
                        cpuInfo = parts[1]
                    }
                }
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cpuInfo
    }

    /**
     * GL_VENDOR and GL_RENDERER can only be read with a current GL context. So a throwaway ES 2.0
     * context is bound to a 1x1 pbuffer surface, queried, then unbound and destroyed. Any failed
     * step throws into the catch, and the result stays "Unknown".
     */
    fun getGpuModel(): String {
        var gpuInfo = "Unknown"
        try {
            val eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
                throw RuntimeException("Unable to get EGL14 display")
            }

            val version = IntArray(2)
            if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                throw RuntimeException("Unable to initialize EGL14")
            }

            // 配置像素格式，对于PBuffer来说一般需要配置的参数少一些
            val attribList = intArrayOf(
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.size, numConfigs, 0)) {
                throw IllegalArgumentException("eglChooseConfig failed")
            }

            val contextAttribList = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
            val eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribList, 0)
            if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
                throw RuntimeException("Failed to create EGLContext")
            }

            val surfaceAttribs = intArrayOf(
                EGL14.EGL_WIDTH, 1,
                EGL14.EGL_HEIGHT, 1,
                EGL14.EGL_NONE
            )
            // A pbuffer needs no window; 1x1 is enough because nothing is drawn.
            val surface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0], surfaceAttribs, 0)
            if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
                throw RuntimeException("Failed to create EGLSurface")
            }

            if (!EGL14.eglMakeCurrent(eglDisplay, surface, surface, eglContext)) {
                throw RuntimeException("Failed to make EGLContext current")
            }

            val vendor = GLES20.glGetString(GLES20.GL_VENDOR)
            val renderer = GLES20.glGetString(GLES20.GL_RENDERER)
            GLES20.glGetString(GLES20.GL_VERSION)

            gpuInfo = "$vendor $renderer"

            // 释放资源
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            // The context is unbound first, then the surface and context are destroyed, and
            // eglTerminate comes last because it releases the display they belong to.
            EGL14.eglDestroySurface(eglDisplay, surface)
            EGL14.eglDestroyContext(eglDisplay, eglContext)
            EGL14.eglTerminate(eglDisplay)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return gpuInfo
    }

    /**
     * Returns the total size of the data partition (block count times block size), not its free
     * space.
     */
    fun getTotalStorageBytes(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        val blockSize = stat.blockSizeLong
        val totalBlocks = stat.blockCountLong
        return totalBlocks * blockSize
    }

    /**
     * Reads totalMem from ActivityManager.MemoryInfo, the memory accessible by the kernel.
     */
    fun getTotalMemory(context: Context): Long {
        val memInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memInfo)
        return memInfo.totalMem
    }

    /**
     * Agora 是否支持 H265 硬编码。
     */
    fun isAgoraH265Supported(mask: Int): Boolean {
        // Tests only the bit with value 2. For example, mask 3 gives 3 and 2 = 2, so true; mask 1
        // gives 0, so false.
        return (mask and 2) == 2
    }

    /**
     * 查询声网 SDK 对 H265 的编解码能力掩码。
     */
    fun queryAgora265(context: Context): Int {
        // Returns -1 if the engine cannot be created, -2 if it reports no capability list, 0 if
        // the list has no entry with codecType 3, and otherwise that entry's codecCapMask. The
        // event handler overrides nothing because only the capability query is used.
        val config = RtcEngineConfig()
        config.mContext = context
        config.mAppId = "YOUR_AGORA_APP_ID"
        config.mChannelProfile = 1
        config.mEventHandler = object : IRtcEngineEventHandler() {

        }

        val engine = try {
            // The cast is inside the try, so a failing cast also returns -1.
            RtcEngine.create(config) as RtcEngineEx
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }

        // An exception here propagates to doReprot's catch, and no Agora value is stored.
        val codecCapInfos = engine.queryCodecCapability()
        var enctype = -2
        if (codecCapInfos != null) {
            enctype = 0
            // 3: H265
            val format =
                codecCapInfos.firstOrNull { it.codecType == 3 }
            if (format != null) {
                enctype = format.codecCapMask
            }
        }

        // destroy is static and tears down the engine created above. It runs on the -2, 0 and mask
        // paths; on the -1 path no engine exists.
        RtcEngine.destroy()
        return enctype
    }

    /**
     * 手机是否有 H265 (video/hevc) 编码器。
     * @return 0:不支持，1:支持
     */
    fun hasHevcEncoder(): Int {
        // ALL_CODECS lists hardware and software codecs alike, so any encoder declaring video/hevc
        // returns 1, and the scan stops at the first match.
        val codecList = MediaCodecList(MediaCodecList.ALL_CODECS)
        val codecInfos = codecList.codecInfos
        for (codecInfo in codecInfos) {
            if (!codecInfo.isEncoder) continue
            val types = codecInfo.supportedTypes
            for (type in types) {
                if (type.equals("video/hevc", ignoreCase = true)) {
                    return 1
                }
            }
        }
        return 0
    }

    /**
     * 查询即构 SDK 对 H265 硬编码支持。
     * @return 1:支持，-3:不支持或查询失败
     */
    fun queryZegoH265Support(context: Context): Int {
        // Starts at -3 and becomes 1 only when the temporary engine reports H265 support. A null
        // engine or any Throwable, Errors included, keeps -3.
        var result = -3
        try {
            val profile = ZegoEngineProfile().apply {
                appID = 0L
                appSign = ""
                scenario = ZegoScenario.GENERAL
                application = context.applicationContext as Application
            }
            val tempEngine = ZegoExpressEngine.createEngine(profile, null)
            if (tempEngine != null) {
                tempEngine.enableHardwareEncoder(true)
                if (tempEngine.isVideoEncoderSupported(ZegoVideoCodecID.H265)) {
                    result = 1
                }
                // destroyEngine takes a completion callback; passing noOp means nothing waits for
                // the teardown before the result is returned.
                ZegoExpressEngine.destroyEngine {
                    noOp()
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return result
    }
}
