/*
 * Acts as the renderer's callback to drive a native HJVideoEnhanceJni through its life.
 * onEnhanceRenderInit creates or reuses the native object and initializes it, and onEnhanceTexture
 * sends each frame through it. onEnhanceRenderRelease finishes it and hands the renderer to
 * onRelease. Clamped options live in one field and are mirrored into one reusable
 * HJVideoEnhanceOption, while match also drives the renderer's own blending. inited gates every
 * native call made after init.
 */
package com.bralefen.video_render.engine.enhance

import com.CybeNix.entry.player.HJVideoEnhanceJni
import com.CybeNix.entry.player.HJVideoEnhanceOption
import com.bribenor.EnhanceBaseRender

/**
 * HJ 增强渲染控制器：
 * - 负责创建 EnhanceBaseRender 与 JNI 生命周期
 * - 支持实时更新 match 等增强参数
 */
class VideoEnhanceRenderController(
    initialOptions: VideoEnhanceOptions,
    private val onRelease: (EnhanceBaseRender) -> Unit
) : EnhanceBaseRender.EnhanceCallback {

    companion object {
        val isSupported: Boolean
            get() = true
    }

    /**
     * One renderer per controller; init points its callback here before any options are applied.
     */
    val renderer: EnhanceBaseRender = EnhanceBaseRender()

    private var jni: HJVideoEnhanceJni? = null
    /**
     * True only after a native init returned a non-negative code; cleared on init failure and on
     * release.
     */
    private var inited = false

    private var options: VideoEnhanceOptions = initialOptions.clampMatch()
    /**
     * Reused for every init and setOption call, so applyJniOptions must run before it is handed to
     * native code.
     */
    private val jniOption = HJVideoEnhanceOption()

    /**
     * One-shot flags make skip, failure and success messages log once per options value instead of
     * every frame.
     */
    private var skipLogged = false
    private var failLogged = false

    private var successLogged = false

    init {
        renderer.setEnhanceCallback(this)
        applyRenderOptions(options)
        applyJniOptions(options)
        log("create controller options=$options")
    }

    private fun log(message: String) {
    }

    private fun logError(
        message: String,
        throwable: Throwable?
    ) {
    }

    private fun logFailOnce(message: String) {
        if (failLogged) return
        failLogged = true
        log(message)
    }

    private fun logSkipOnce(message: String) {
        if (skipLogged) return
        skipLogged = true
        log(message)
    }

    /**
     * Options that are equal after clamping (data-class equality) return early and keep the log
     * flags, e.g. match 1.4 equals match 1.0. Before init, new values are only staged in
     * jniOption.
     */
    fun updateOptions(newOptions: VideoEnhanceOptions) {
        val clamped = newOptions.clampMatch()
        if (clamped == options) {
            return
        }
        options = clamped
        applyRenderOptions(options)
        applyJniOptions(options)

        // 重置一次性日志标记，参数变化后各日志可再打印一次
        skipLogged = false
        failLogged = false
        successLogged = false

        if (!inited) {
            return
        }
        try {
            // Any exception here is logged and swallowed; options and jniOption already hold the
            // new values.
            jni?.setOption(jniOption)
            log("setOption options=$options")
        } catch (e: Throwable) {
            logError("setOption exception options=$options", e)
        }
    }

    /**
     * Match 0.6 enables blending with weight 0.6. Match 1.0, including anything clamped down from
     * above 1, turns blending off.
     */
    private fun applyRenderOptions(options: VideoEnhanceOptions) {
        // 叠加合成参数 match
        renderer.setEnhanceMatch(options.match)
        // 仅当 match < 1.0 时启用叠加；否则不叠加
        renderer.setEnhanceMatchEnabled(options.match < 1.0f)
    }

    private fun applyJniOptions(options: VideoEnhanceOptions) {
        // 同步 JNI 参数
        jniOption.enableDenoise = options.denoiseEnabled
        jniOption.enableSR = options.srEnabled
        jniOption.enableExtraSharpen = options.extraSharpenEnabled
        jniOption.match = options.match
    }

    override fun onEnhanceRenderInit() {
        log("init begin options=$options")

        // Keeps a surviving native object. If the constructor throws, jni becomes null and inited
        // stays false, so frames are skipped.
        val createdJni = try {
            jni ?: HJVideoEnhanceJni()
        } catch (e: Throwable) {
            logError("create HJVideoEnhanceJni exception options=$options", e)
            null
        }
        jni = createdJni

        if (createdJni == null) {
            inited = false
            return
        }

        // 每次 init 前都确保 option 已同步
        applyJniOptions(options)

        // An init exception is treated as return code -1.
        val ret = try {
            createdJni.init(jniOption)
        } catch (e: Throwable) {
            logError("init exception options=$options", e)
            -1
        }

        // A negative code drops the native object so the next init builds a fresh one.
        inited = ret >= 0
        if (ret < 0) {
            log("init failed ret=$ret options=$options")
            jni = null
        } else {
            log("init success ret=$ret options=$options")
        }
    }

    override fun onEnhanceRenderRelease() {
        log("release begin inited=$inited options=$options")

        // done runs only for a successfully initialized object, but the reference is cleared and
        // onRelease runs even when init failed.
        if (inited) {
            try {
                jni?.done()
            } catch (e: Throwable) {
                logError("done exception options=$options", e)
            }
        }
        inited = false
        jni = null

        onRelease(renderer)
        log("release end")
    }

    /**
     * Returns the native output texture id when process returns a non-negative code, and 0 on
     * every skip, failure or exception.
     */
    override fun onEnhanceTexture(
        inputTextureId: Int,
        inputWidth: Int,
        inputHeight: Int,
        outputWidth: Int,
        outputHeight: Int
    ): Int {
        val curJni = jni
        if (curJni == null) {
            logSkipOnce("process skip: jni is null")
            return 0
        }
        if (!inited) {
            logSkipOnce("process skip: jni not inited")
            return 0
        }

        return try {
            val ret = curJni.process(
                inputTextureId,
                inputWidth,
                inputHeight,
                outputWidth,
                outputHeight
            )
            if (ret >= 0) {
                val outId = curJni.getLastOutputTextureId()
                if (!successLogged) {
                    successLogged = true
                    log(
                        "process success ret=$ret inputTextureId=$inputTextureId outputTextureId=$outId input=${inputWidth}x${inputHeight} output=${outputWidth}x${outputHeight} options=$options"
                    )
                }
                outId
            } else {
                logFailOnce(
                    "process failed ret=$ret inputTextureId=$inputTextureId input=${inputWidth}x${inputHeight} output=${outputWidth}x${outputHeight} options=$options"
                )
                0
            }
        } catch (e: Throwable) {
            logError(
                "process exception inputTextureId=$inputTextureId input=${inputWidth}x${inputHeight} output=${outputWidth}x${outputHeight} options=$options",
                e
            )
            0
        }
    }
}
