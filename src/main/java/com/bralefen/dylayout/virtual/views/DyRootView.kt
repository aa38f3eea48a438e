/*
 * Root of a parsed layout tree. Besides its normal children, it reads a "setting" object into a
 * DySettingBean and an optional "bgLayout" object into a separate background DyView, which is a
 * root with no parent. The settings drive the flag getters, the top position chosen in parseProps
 * and the content height. The background view is rendered on its own through getBgRenderView.
 * isSpecialLayout is true when the layout is pinned to the top or a visible DyMediaView sits
 * anywhere in the tree.
 */
package com.bralefen.dylayout.virtual.views

import android.content.Context
import com.bralefen.dylayout.DyManager
import com.bralefen.dylayout.render.DyRootRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.beans.DySettingBean
import org.json.JSONObject

class DyRootView(dyContext: DyContext, jsonObject: JSONObject) :
    DyView(dyContext, jsonObject) {
    private var settingBean: DySettingBean? = null
    private var bgView: DyView? = null

    companion object {
    }


    /**
     * Recursively checks the child views of [view].
     */
    private fun isMediaTree(view: DyView): Boolean {
        if (view is DyMediaView) {
            return !view.isHidden()
        }
        val children = view.children
        if (children.isEmpty()) {
            return false
        }
        val viewChildren = ArrayList<DyView>()
        children.forEach { o ->
            if (o is DyView) {
                viewChildren.add(o)
            }
        }
        if (viewChildren.isNotEmpty()) {
            for (child in viewChildren) {
                if (isMediaTree(child)) {
                    return true
                }
            }
        }
        return false
    }

    val isLayoutToTop: Boolean
        get() {
            return settingBean?.layoutToTop ?: false
        }


    val isShowRotate: Boolean
        get() {
            return settingBean?.showRotate ?: false
        }


    val isSpecialLayout: Boolean
        get() {
            // Walks the whole tree on every read, since the result is not cached.
            return isLayoutToTop || isMediaTree(this)
        }

    /**
     * 解析子View
     */
    override fun parseView(jsonObj: JSONObject, parentView: DyView?) {
        // Settings are read before delegating, so they are already set when the base parsing runs;
        // parseExtras reads the same key again.
        val setting = jsonObj.optJSONObject("setting")
        if (setting != null) {
            settingBean = DySettingBean(setting)
        }
        super.parseView(jsonObj, parentView)
    }

    override fun createRenderView(): IRenderView {
        return DyRootRenderView(dyContext, this, parentView)
    }

    /**
     * 毁坏View，释放资源
     */
    override fun destroy() {
        // Children are destroyed after the base destroy. The background view is not in children,
        // so it is not destroyed here.
        super.destroy()
        for (child in children) {
            child.destroy()
        }
    }

    /**
     * 解析Props
     */
    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        // A layout pinned to the top starts at 0, otherwise the top is offset
        layoutBean?.top = if (settingBean?.layoutToTop != true) {
            // Only the exact string "1" turns on the canvas margin, which replaces the parsed top
            // entirely.
            val canvasMargin: Boolean = settingBean != null && settingBean!!.canvasMargin == "1"
            if (canvasMargin) {
                DyManager.canvasMarginTop()
            } else {
                // For example, a topOffset() of 50 and a parsed top of 20 give a top of 70.
                DyManager.topOffset() + layoutBean!!.top
            }
        } else {
            0
        }
    }

    override fun parseExtras(jsonObj: JSONObject) {
        val bgLayout = jsonObj.optJSONObject("bgLayout")
        if (bgLayout != null) {
            // The background is its own root, parsed with no parent and kept out of children.
            bgView = DyView(dyContext, bgLayout).also { it.root = true }
            bgView?.parseView(bgLayout, null)
        }
        val setting = jsonObj.optJSONObject("setting")
        if (setting != null) {
            settingBean = DySettingBean(setting)
        }
        super.parseExtras(jsonObj)
    }

    fun getBgRenderView(context: Context): IRenderView? {
        // Null when no "bgLayout" object was given.
        return bgView?.initRenderView(context)
    }

    fun getSettingBean(): DySettingBean? {
        return settingBean
    }

    fun getBgView(): DyView? {
        return bgView
    }

    fun getContentHeight(): Int {
        val defaultHeight = layoutBean?.height ?: 0
        // A positive contentHeight from the settings wins. For example, a contentHeight of 0 with
        // a layout height of 300 returns 300, and with no layout bean the result is 0.
        return if (settingBean != null && settingBean!!.contentHeight > 0) {
            settingBean!!.contentHeight
        } else {
            defaultHeight
        }
    }

    fun getMinGradualLayoutHeight(): Int {
        // Returns 0 when there are no settings.
        return settingBean?.minGradualLayoutHeight ?: 0
    }


}
