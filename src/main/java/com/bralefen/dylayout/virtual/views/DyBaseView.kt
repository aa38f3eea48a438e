/*
 * Base of the virtual layout tree nodes: holds the parsed style beans, the visibility, the
 * data-binding expressions and atomic dirty flags for a render view. setup stores the parent,
 * parses the style and then the subclass props, registers the id with the context and binds the
 * "data" expressions. Each expression evaluation reaches subclasses through onPropChanged, so
 * subclasses override that method to react to bound values. initRenderView builds the platform
 * view through createRenderView, and refreshRender forwards later updates to it.
 */
package com.bralefen.dylayout.virtual.views

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.core.view.ViewCompat
import com.engine.logfile.LogManagerLite
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.DyDataObserver
import com.bralefen.dylayout.virtual.DyExpression
import com.bralefen.dylayout.virtual.beans.DyColorBean
import com.bralefen.dylayout.virtual.beans.DyGradientBean
import com.bralefen.dylayout.virtual.beans.DyLayoutBean
import com.bralefen.dylayout.virtual.beans.DyRoundBean
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

abstract class DyBaseView(
    @get:JvmName("dyContextValue") protected val dyContext: DyContext,
    jsonObj: JSONObject
) : DyDataObserver {

    var layoutBean: DyLayoutBean? = null
        private set
    var roundBean: DyRoundBean? = null
        private set
    var colorBean: DyColorBean? = null
    var gradientBean: DyGradientBean? = null
    var visibility: Int = View.VISIBLE
    private var dispatchOnClick: Boolean = false
    val expressions: MutableMap<String, DyExpression> = HashMap()
    var index: Int = -1

    /**
     * Read from the "data" key of the constructor JSON and bound in setup.
     */
    private val data: JSONObject? = jsonObj.optJSONObject("data")
    val name: String = jsonObj.optString("name", "")
    private val desc: String = jsonObj.optString("desc", "")
    /**
     * When "id" is missing or empty, a generated view id is used instead; this is the key passed
     * to registerView.
     */
    val id: String = jsonObj.optString("id", "").ifEmpty { ViewCompat.generateViewId().toString() }
    val parent: DyView?
        get() = parentView
    @get:JvmName("parentViewValue")
    protected var parentView: DyView? = null
        private set

    /** The decompiled-style accessors that some views call; the same values as the properties. */
    protected fun getDyContext(): DyContext = dyContext

    protected fun getParentView(): DyView? = parentView
    /**
     * updateProps and onPropChanged set these flags; nothing in this class clears them.
     * DyAudioWaveView.refreshBinding reads detached.
     */
    val layoutChanged = AtomicBoolean(false)
    val styleChanged = AtomicBoolean(false)
    val visibilityChanged = AtomicBoolean(false)
    val dispatchChanged = AtomicBoolean(false)
    val detached = AtomicBoolean(false)
    private val renderCreated = AtomicBoolean(false)
    var renderView: IRenderView? = null
        private set

    abstract fun createRenderView(): IRenderView?

    open fun setup(jsonObj: JSONObject, parentView: DyView?) {
        this.parentView = parentView
        jsonObj.optJSONObject("prop")?.let { prop ->
            applyStyle(prop)
            parseProps(prop)
        }
        dyContext.registerView(id, this)
        bindDataObject(data)
    }

    /**
     * Each non-empty expression string is parsed, evaluated against the shared data map, applied
     * at once through onPropChanged and registered as a binding. Expressions are keyed by their
     * data key, so a repeated key replaces the earlier entry.
     */
    private fun bindDataObject(dataObject: JSONObject?) {
        dataObject?.let {
            val names = it.keys()
            val map = dyContext.dataManager.data
            while (names.hasNext()) {
                val key = names.next()
                val express = it.optString(key)
                if (express.isNotEmpty()) {
                    val exp = DyExpression(key, express).parse()
                    expressions[key] = exp
                    exp.evaluate(map)
                    onPropChanged(exp.prop, exp.value)
                    dyContext.dataManager.addBinding(exp.bindingKey, exp.bindingValue)
                }
            }
        }
        // The view observes the data manager only when at least one expression exists.
        if (expressions.isNotEmpty()) {
            dyContext.dataManager.addObserver(this)
        }
    }

    private fun applyStyle(propJson: JSONObject) {
        propJson.optJSONObject("layout")?.let {
            layoutBean = DyLayoutBean(it)
        }
        val round = propJson.optJSONObject("round")
        // At setup an invalid round leaves the bean untouched, unlike updateProps, which clears it
        // to null.
        if (DyRoundBean.isValid(round)) {
            roundBean = DyRoundBean(round!!)
        }
        val bgColor = propJson.optJSONObject("bgColor")
        if (DyColorBean.isValid(bgColor)) {
            colorBean = DyColorBean(bgColor!!)
        }
        propJson.optJSONObject("bgGradient")?.let {
            DyGradientBean(it).let { gradientBean ->
                if (gradientBean.isValid()) {
                    this.gradientBean = gradientBean
                }
            }
        }
        // optString never returns null, so this block runs even when "visible" is absent and
        // passes the fallback string to parseBoolean with default true.
        propJson.optString("visible", "")?.let {
            this.visibility = if (DyUtils.parseBoolean(it, true)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        dispatchOnClick = propJson.optBoolean("isDispatchOnClickEvent", false)
    }

    /**
     * Re-evaluates every expression and returns true whenever any exist, even if no value changed.
     */
    override fun onDataChanged(): Boolean {
        if (expressions.isEmpty()) {
            return false
        }
        val map = dyContext.dataManager.data
        expressions.values.forEach {
            it.evaluate(map)
            onPropChanged(it.prop, it.value)
        }
        return true
    }

    /**
     * 解析属性值
     */
    open fun parseProps(propJson: JSONObject) = Unit

    /**
     * 更新属性时调此函数。
     */
    open fun updateProps(propJson: JSONObject) {
        // Only keys that are present are touched. An invalid round or bgColor clears the bean to
        // null, but a layout or bgGradient that is not an object is ignored and the old bean is
        // kept.
        if (propJson.has("layout")) {
            propJson.optJSONObject("layout")?.let {
                layoutBean = DyLayoutBean(it)
                layoutChanged.set(true)
            }
        }
        if (propJson.has("round")) {
            val round = propJson.optJSONObject("round")
            if (DyRoundBean.isValid(round)) {
                roundBean = DyRoundBean(round!!)
                styleChanged.set(true)
            } else {
                roundBean = null
                styleChanged.set(true)
            }
        }

        if (propJson.has("bgColor")) {
            val bgColor = propJson.optJSONObject("bgColor")
            if (DyColorBean.isValid(bgColor)) {
                colorBean = DyColorBean(bgColor!!)
                styleChanged.set(true)
            } else {
                colorBean = null
                styleChanged.set(true)
            }
        }

        if (propJson.has("bgGradient")) {
            propJson.optJSONObject("bgGradient")?.let {
                DyGradientBean(it).let { gradientBean ->
                    if (gradientBean.isValid()) {
                        this.gradientBean = gradientBean
                        styleChanged.set(true)
                    } else {
                        this.gradientBean = null
                        styleChanged.set(true)
                    }
                }
            }
        }

        // The visibility rule matches applyStyle's default of true, and visibilityChanged is
        // raised.
        if (propJson.has("visible")) {
            propJson.optString("visible", "")?.let {
                this.visibility = if (DyUtils.parseBoolean(it, true)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                this.visibilityChanged.set(true)
            }
        }

        if (propJson.has("isDispatchOnClickEvent")) {
            dispatchOnClick = propJson.optBoolean("isDispatchOnClickEvent", false)
            dispatchChanged.set(true)
        }
    }

    /**
     * 属性值有变化就会调此函数。
     */
    open fun onPropChanged(prop: String, value: String?) {
        // Empty values are ignored. Unlike applyStyle, an unparseable value defaults to false and
        // hides the view as GONE.
        if (prop == "visible" && !TextUtils.isEmpty(value)) {
            this.visibility = if (DyUtils.parseBoolean(value, false)) {
                View.VISIBLE
            } else {
                View.GONE
            }
            this.visibilityChanged.set(true)
        }
    }

    /**
     * Only the render view is destroyed here; the parent link and the data observer stay as they
     * are until detach.
     */
    open fun destroy() {
        renderView?.onDestroy()
    }


    /**
     * A data update of the layout ({"sync": {...}}, say): its keys go into the layout's data, the
     * bound props are evaluated again and the render view shows them.
     */
    fun applyData(data: JSONObject, context: Context) {
        val map = dyContext.dataManager.data
        // Keys are written into the shared data map, but only this view is re-evaluated and
        // refreshed here.
        data.keys().forEach { map.put(it, data.opt(it)) }
        // onDataChanged returns true whenever expressions exist, so any view with bindings
        // re-renders even without a value change.
        if (onDataChanged()) {
            refreshRender(context, false)
        }
    }

    /**
     * 渲染View
     */
    fun initRenderView(context: Context): IRenderView? {
        // When createRenderView returns null, initView is skipped but renderCreated is still set.
        renderView = createRenderView()
        renderView?.initView(context)
        renderCreated.set(true)
        return renderView
    }

    /**
     * Only expressions that depend on the key are re-evaluated. The return value is true whenever
     * any expressions exist, even if none depended on the key.
     */
    override fun onKeyChanged(key: String): Boolean {
        if (expressions.isEmpty()) {
            return false
        }
        val map = dyContext.dataManager.data

        expressions.values.forEach {
            if (it.dependsOn(key)) {
                it.evaluate(map)
                onPropChanged(it.prop, it.value)
            }
        }
        return true
    }

    //region 数据绑定
    fun bindData(dataObject: JSONObject?) {
        dataObject?.let {
            val names = it.keys()
            val map = dyContext.dataManager.data
            while (names.hasNext()) {
                val key = names.next()
                val express = it.optString(key)
                if (express.isNotEmpty()) {
                    val exp = DyExpression(key, express).parse()
                    expressions[key] = exp
                    exp.evaluate(map)
                    onPropChanged(exp.prop, exp.value)
                    dyContext.dataManager.addBinding(exp.bindingKey, exp.bindingValue)
                }
            }
        }
        if (expressions.isNotEmpty()) {
            dyContext.dataManager.addObserver(this)
        }
    }

    /**
     * Evaluates against the given object rather than the shared data map. Each changed expression
     * calls refreshRender on its own, so several changes cause several updates.
     */
    fun refreshData(dataObj: JSONObject, context: Context) {
        expressions.forEach {
            val oldValue = it.value.value
            it.value.evaluate(dataObj)
            val newValue = it.value.value
            val key = it.value.prop
            val src = it.value.src
            "refreshWidthData oldValue:$oldValue newValue:$newValue,exp.prop:$key,src:$src"
            if (oldValue != newValue) {
                onPropChanged(it.value.prop, it.value.value)
                // update render view
                refreshRender(context, false)
            }
        }
    }

    /**
     * 数据刷新之后判断是否需要更新渲染View
     * @param context 上下文
     * @param forceLayoutChanged 当前控件布局是否变化了，需要重新布局
     */
    fun refreshRender(context: Context, forceLayoutChanged: Boolean) {
        // Any exception from updateView is logged with a fixed message and then dropped.
        try {
            renderView?.updateView(context, forceLayoutChanged)
        } catch (e: Exception) {
            LogManagerLite.getInstance()
                .log("dy_layout", "dyBaseView updateRenderView error")
        }
    }
    //endregion

    open fun detach() {
        // Removes the node from its parent, stops data observation and marks it detached; the
        // render view is not destroyed here.
        parentView?.removeChild(this)
        dyContext.dataManager.removeObserver(this)
        detached.set(true)
    }

    /** True while the view is not shown (invisible or gone). */
    fun isHidden(): Boolean = visibility != View.VISIBLE

    fun applyVisibility(visibility: Int) {
        // Sets the Android view's visibility directly without raising visibilityChanged.
        this.visibility = visibility
        renderView?.view?.visibility = visibility
    }

    fun isDispatchOnClickEvent(): Boolean {
        return dispatchOnClick
    }

    companion object
}
