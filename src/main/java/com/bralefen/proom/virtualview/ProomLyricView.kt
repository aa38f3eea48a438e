/*
 * Wraps a ZegoLyricView as a dynamically configured virtual view. JSON objects and single-prop
 * updates are stored in ProomDyLyricProps, and applyProps pushes colors, sp text sizes, line
 * spacing and row count onto the native view. createView builds the native view and registers a
 * layout-manager lyric listener that forwards playback timestamps on the main thread, but only
 * when the listener's uid matches the props uid. Lyric content is read only from the "lyrics" key
 * in applyJson and parsed into ZGKTVLyric. Instances come from create, which runs initView and
 * then copies the view id from the props.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View

import com.engine.utils.JSONUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.proom.PRoomLyricListener
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.ProomLayoutUtils
import com.bralefen.proom.virtualview.bean.ProomDyColorBean
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.utils.Logger
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.ToastUtils

import im.zego.lyricview.ZegoLyricView
import im.zego.lyricview.model.ZGKTVLyric

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

//歌词
class ProomLyricView private constructor(layoutManager: ProomLayoutManager) : ProomBaseView<ProomDyLyricProps>(layoutManager) {
    /**
     * Stays null until createView runs; until then every native call below is skipped by the safe
     * call, so updates only reach the props.
     */
    private var lyricView: ZegoLyricView? = null

    /**
     * Each key that is present overwrites its prop; keys that are absent keep whatever value was
     * stored earlier.
     */
    override fun applyJson(rootView: ProomRootView, pObj: JSONObject) {
        super.applyJson(rootView, pObj)

        if (pObj.has("uid")) {
            getProps().setUid(pObj.optString("uid", ""))
        }
        if (pObj.has("request_id")) {
            getProps().setRequestId(pObj.optString("request_id", ""))
        }
        // When "lyrics" is present, the method returns after loading it, so style keys in the same
        // object are never read and applyProps is not called; styles must come in a separate
        // object.
        if (pObj.has("lyrics")) {
            val lyricStr = pObj.optString("lyrics", "")
            logger.log(lyricStr)
            try {
                val lyric = JSONUtils.fromJson(ZGKTVLyric::class.java, lyricStr)
                lyric.setHasKrcFormat(true)
                lyricView?.setupLyric(lyric)
            } catch (e: Throwable) {
                e.printStackTrace()
                ToastUtils.showToast(AppEnvLite.getContext(),"歌词异常")
            }
            return
        }
        if (pObj.has("highlightTextSize")) {
            // A non-numeric value is stored as NaN, and the scaled size is always derived from the
            // stored raw value.
            getProps().setHighlightTextSize(pObj.optDouble("highlightTextSize", Double.NaN))
            getProps().setHighlightTextSizeScaled(ProomLayoutUtils.scaleTextSize(getProps().getHighlightTextSize()))
        }
        if (pObj.has("highlightTextColor")) {
            val colorObject = pObj.optJSONObject("highlightTextColor")
            // A key whose value is not a JSON object, such as a plain string, falls back to the
            // default highlight color.
            getProps().setHighlightTextColor(colorObject?.let { ProomDyColorBean(it) } ?: ProomDyColorBean.defaultHighlightColor())

        }
        if (pObj.has("normalTextSize")) {
            getProps().setNormalTextSize(pObj.optDouble("normalTextSize", Double.NaN))
            getProps().setNormalTextSizeScaled(ProomLayoutUtils.scaleTextSize(getProps().getNormalTextSize()))
        }

        if (pObj.has("normalTextColor")) {
            val colorObject = pObj.optJSONObject("normalTextColor")
            getProps().setNormalTextColor(colorObject?.let { ProomDyColorBean(it) } ?: ProomDyColorBean.defaultNormalColor())
        }

        if (pObj.has("numberOfRows")) {
            // A value that cannot be read as an int gives 2 rows.
            getProps().setNumberOfRows(pObj.optInt("numberOfRows",2))
        }
        // All stored props are pushed together, not only the keys updated above.
        lyricView?.let {
            applyProps(it.context,getProps(),getParentView())
        }
    }

    override fun setProp(prop: String, value: String?) {
        super.setProp(prop, value)
        // Props not listed here are handled only by the base class call above.
        when(prop){
            "highlightTextColor" -> {
                try {
                    // A value that is not valid JSON throws here and is caught, leaving both the
                    // prop and the native view unchanged.
                    val json = JSONObject(value)
                    getProps().setHighlightTextColor( ProomDyColorBean(json))
                    lyricView?.setHighLightTextColor(getProps().getHighlightTextColor().color)
                }catch (e:Throwable){
                    e.printStackTrace()
                }
            }
            "normalTextColor" -> {
                try {
                    val json = JSONObject(value)
                    getProps().setNormalTextColor( ProomDyColorBean(json))
                    lyricView?.setDefaultTextColor(getProps().getNormalTextColor().color)
                }catch (e:Throwable){
                    e.printStackTrace()
                }
            }
            "uid"->{
                if(value!=null){
                    getProps().setUid(value)
                }
            }
            "request_id"->{
                if(value!=null){
                    getProps().setRequestId(value)
                }
            }
            "highlightTextSize"->{
                // "16" is stored as 16.0 and scaled with scaleTextSizeFloat(16f); an unparseable
                // value is stored as NaN and that NaN is still passed to the scaler and to the
                // view.
                val size = NumberUtils.parseFloatOr(value, Float.NaN)

                if (size.isNaN()) {
                    getProps().setHighlightTextSize(Double.NaN)
                } else {
                    getProps().setHighlightTextSize(size.toDouble())
                }

                getProps().setHighlightTextSizeScaled(ProomLayoutUtils.scaleTextSizeFloat(size))
                lyricView?.setHighLightTextSizeSp(getProps().getHighlightTextSizeScaled())
            }
            "normalTextSize"->{
                val size = NumberUtils.parseFloatOr(value, Float.NaN)
                if (size.isNaN()) {
                    getProps().setNormalTextSize(Double.NaN)
                } else {
                    getProps().setNormalTextSize(size.toDouble())
                }

                getProps().setNormalTextSizeScaled(ProomLayoutUtils.scaleTextSizeFloat(size))
                lyricView?.setDefaultTextSizeSp(getProps().getNormalTextSizeScaled())
            }
            "numberOfRows"->{
                // A value such as "abc" falls back to 2 rows.
                val lines = NumberUtils.parseIntOr(value, 2)
                getProps().setNumberOfRows(lines)
                lyricView?.setLines(getProps().getNumberOfRows())
            }

        }
    }
    override fun applyProps(
            context: Context,
            props: ProomDyLyricProps,
            parentView: ProomViewGroup<*>?
    ) {
        logger.log()
        // Exceptions from the native setters are logged and swallowed, so setters after a failing
        // one are not applied.
        try {
            lyricView?.let {
                it.setHighLightTextColor(props.getHighlightTextColor().color)
                it.setHighLightTextSizeSp(props.getHighlightTextSizeScaled())
                it.setDefaultTextColor(props.getNormalTextColor().color)
                it.setDefaultTextSizeSp(props.getNormalTextSizeScaled())
                // Hint text reuses the highlight size and shader text reuses the normal size,
                // while line spacing is fixed at 12dp whatever the props say.
                it.setHintTextSizeSp(props.getHighlightTextSizeScaled())
                it.setShaderTextSizeSp(props.getNormalTextSizeScaled())
                it.setLineSpaceDp(12f)
                it.setLines(props.getNumberOfRows())
            }
        }catch (e:Throwable){
            logger.log(e.message)
            e.printStackTrace()
        }
    }
    override fun createView(context: Context): View? {
        val lyricView = ZegoLyricView(context)
        getLayoutManager()?.setLyricListener(object : PRoomLyricListener {
            override fun onTimeMillChange(uid: String, timestamp: Long) {
                logger.log(uid, getViewId(), timestamp)
                // The view update is posted to the main thread, and the uid comparison runs at
                // that point, so it uses the uid held when the coroutine executes.
                GlobalScope.launch(Dispatchers.Main) {

                    if(getProps().getUid() ==uid){
                        // Reads the field instead of the local, so the update goes to whichever
                        // native view this object currently holds.
                        this@ProomLyricView.lyricView?.setCurrentTimeMillis(timestamp)
                    }
                }

            }
        })
        this.lyricView = lyricView
        return lyricView
    }
    companion object {
        /**
         * javaClass here belongs to the companion object, so the logger name is the companion's
         * class name.
         */
        val logger = Logger(javaClass.name)

        fun create(context: Context, layoutManager: ProomLayoutManager, props: ProomDyLyricProps, parentView: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomLyricView {
            val view = ProomLyricView(layoutManager)
            view.initView(context, props, parentView)
            // The view id is copied from the props only after initView has finished.
            view.setViewId(props.getViewId())
            return view
        }
    }
}
