/*
 * Holds an image node's source, fallback source, scale mode and blur flag, plus atomic flags that
 * record which of them were assigned after creation. The render view reads these fields and turns
 * mode into either a Glide transformation or an ImageView scale type. When the parent forwards
 * backgrounds, updates may also carry a background color or gradient. These are stored on the
 * inherited beans and marked with their own applied flags.
 */
package com.bralefen.dylayout.virtual.views

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.UnitTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bralefen.dylayout.render.DyImageRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.beans.DyColorBean
import com.bralefen.dylayout.virtual.beans.DyGradientBean
import com.bralefen.utils.NumberUtils
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class DyImageView(
    dyContext: DyContext,
    jsonObject: JSONObject
) : DyBaseView(
    dyContext,
    jsonObject
) {
    var src = ""
        private set
    /**
     * Mode codes are 0 for center-crop, 1 for fit-center and 2 for no bitmap transformation with
     * FIT_XY as the scale type. Any other value acts like 0.
     */
    private var mode = 0
    var defaultSrc = ""
        private set
    private var blur = false
    val bgColorApplied = AtomicBoolean(false)
    val bgGradientApplied = AtomicBoolean(false)

    /**
     * These flags are only ever set to true here, and each marks a prop delivered after the
     * initial parse.
     */
    val srcSet = AtomicBoolean(false)
    val modeSet = AtomicBoolean(false);
    val defaultSrcSet = AtomicBoolean(false)
    val blurSet = AtomicBoolean(false)


    override fun createRenderView(): IRenderView? {
        return DyImageRenderView(dyContext, this, parentView)
    }

    override fun parseProps(propJson: JSONObject) {
        src = propJson.optString("src", "")
        defaultSrc = propJson.optString("defaultSrc", "")
        mode = propJson.optInt("mode", 0)
        // Blur is read as a string, defaulting to "0", and parsed with false as the fallback
        // passed to DyUtils.parseBoolean.
        blur = DyUtils.parseBoolean(propJson.optString("blur", "0"), false)
    }

    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
        when (prop) {
            "src" -> {
                src = value ?: ""
                srcSet.set(true)
            }
            "mode" -> {
                // Parsed with 0 as the fallback argument to parseIntOr, so an absent value maps to
                // center-crop.
                mode = NumberUtils.parseIntOr(value, 0)
                modeSet.set(true)
            }
            "defaultSrc" -> {
                defaultSrc = value ?: ""
                defaultSrcSet.set(true)
            }
            // blur 走updateProps流程。
        }
    }

    override fun updateProps(propJson: JSONObject) {
        super.updateProps(propJson)
        if (propJson.has("src")) {
            src = propJson.optString("src", "")
            srcSet.set(true)
        }
        if (propJson.has("blur")) {
            blur = DyUtils.parseBoolean(propJson.optString("blur", "0"), false)
            blurSet.set(true)
        }
        if (propJson.has("mode")) {
            mode = propJson.optInt("mode", 0)
            modeSet.set(true)
        }
        if (propJson.has("defaultSrc")) {
            defaultSrc = propJson.optString("defaultSrc", "")
            defaultSrcSet.set(true)
        }
        // 透传job，可以传入color和gradient。
        val parent = parentView
        // Background props are taken only when a parent exists and forwards its background;
        // otherwise any bgColor or bgGradient in the update is ignored.
        if (parent != null && parent.forwardsBackground()) {
            if (propJson.has("bgColor")) {
                val bgColorJson = propJson.optJSONObject("bgColor")
                // An invalid color keeps any earlier colorBean, so bgColorApplied can still be set
                // because of a previous value.
                if (DyColorBean.isValid(bgColorJson)) {
                    colorBean = DyColorBean(bgColorJson!!)
                }
                // 只有bgColor制可用时，才可以
                if (colorBean != null) {
                    bgColorApplied.set(true)
                }
            }
            if (propJson.has("bgGradient")) {
                val bgGradientJson = propJson.optJSONObject("bgGradient")
                if (bgGradientJson != null) {
                    val bgGradient = DyGradientBean(bgGradientJson)
                    // An invalid gradient leaves the prior gradientBean in place, and the applied
                    // flag follows whether any gradient is stored at all.
                    if (bgGradient.isValid()) {
                        gradientBean = bgGradient
                    }
                    // 只有bgGradient制可用时，才可以
                    if (gradientBean != null) {
                        bgGradientApplied.set(true)
                    }
                }
            }
        }
    }

    fun isBlur(): Boolean {
        return blur
    }

    fun createTransformation(): Transformation<Bitmap> {
        return when (mode) {
            0 -> CenterCrop()
            1 -> FitCenter()
            // Mode 2 applies no bitmap transformation in Glide.
            2 -> UnitTransformation.get<Bitmap>()
            else -> CenterCrop()
        }
    }

    fun getScaleType(): ImageView.ScaleType {
        return when (mode) {
            0 -> ImageView.ScaleType.CENTER_CROP
            1 -> ImageView.ScaleType.FIT_CENTER
            2 -> ImageView.ScaleType.FIT_XY
            else -> ImageView.ScaleType.CENTER_CROP
        }
    }

    /**
     * Returns null when no render view exists yet or when it is not a DyImageRenderView.
     */
    fun getImageView(): ImageView? {
        val renderView = renderView
        if (renderView is DyImageRenderView) {
            return renderView.getImageView()
        }
        return null
    }

    companion object
}
