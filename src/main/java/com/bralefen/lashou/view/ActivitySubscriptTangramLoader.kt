/*
 * Renders a remote template into an activity subscript item view through a virtual-view runtime
 * that each loader owns. The init block sets up that runtime: it swaps in an image builder and
 * registers a click processor. loadTemplate handles only position 1004: fetchTemplate downloads
 * the template file through the repository, and a successful callback renders the first template
 * into the R.id.LB layout with JSON built from the bean. A failed or empty result clears the
 * repository cache for the same params. Clicks either send the user to login or pass the action
 * back to the item view.
 */
package com.bralefen.lashou.view

import android.app.Activity
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import com.engine.glide.GlideImageLoader
import com.engine.logfile.LogManager
import com.engine.logfile.logMessage
import com.engine.utils.JSONUtils
import com.bralefen.R
import com.bralefen.env.AppEnvLite
import com.bralefen.hot.tangram.custom.TTFModel
import com.bralefen.kotlin.Failure
import com.bralefen.lashou.LashouSubscriptManager
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean
import com.bralefen.lashou.bean.LashouSubscriptTangramBean
import com.bralefen.tangram.template.GetTemplateFileServiceImpl
import com.bralefen.tangram.template.GetTemplateParams
import com.bralefen.tangram.template.Template
import com.bralefen.tangram.template.TemplateRepositoryImpl
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.`val`.virtualview.view.image.FrescoImage
import com.bralefen.`val`.virtualview.view.image.FrescoImageImpl
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.framework.ViewManager
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader
import com.tmall.wireless.vaf.virtualview.core.IContainer
import com.tmall.wireless.vaf.virtualview.event.EventData
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLDecoder
import org.json.JSONObject

internal class ActivitySubscriptTangramLoader(private val mInnerViewPager: ActivitySubscriptItemView) {

    private val subscriptManager = LashouSubscriptManager.getInstance()
    private val imageLoader = GlideImageLoader.getInstance()
    /**
     * Images are bound only when the native view is a FrescoImageImpl and the URI has an http or
     * https scheme; every other case is logged and left unloaded.
     */
    private val imageLoaderAdapter = object : ImageLoader.IImageLoaderAdapter {
        override fun getBitmap(uri: String, reqWidth: Int, reqHeight: Int, lis: ImageLoader.Listener) {
            // bitmap requests are not served by this adapter
        }

        override fun bindImage(uri: String, imageBase: ImageBase, reqWidth: Int, reqHeight: Int) {
            var nativeView = imageBase.nativeView
            if (nativeView !is FrescoImageImpl) {
                LogManager.getInstance().log("tangram_activity", "nativeView is not FrescoImageImpl=$nativeView uri:$uri")
                return
            }
            if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
                LogManager.getInstance().log("tangram_activity", "imageLoader template bindTangram:$nativeView uri:$uri")
                return
            }

            GlideImageLoader.getInstance().loadImage(uri, nativeView)
        }
    }
    private val vafContext = VafContext(AppEnvLite.getContext())
    private val viewManager: ViewManager = vafContext.viewManager

    /**
     * Runs once per loader, before any template can be rendered, so every view built later uses
     * the replaced type-9 builder and sends its events to the weak processor.
     */
    init {
        // 绑定图片组件
        viewManager.viewFactory.overrideBuilder(9, FrescoImage.Builder())
        viewManager.init(AppEnvLite.getContext())
        // 注册事件处理器
        vafContext.eventManager.register(0, WeakEventProcessor(mInnerViewPager))
    }

    /**
     * Every position other than 1004 is ignored, so nothing is loaded for it.
     */
    fun loadTemplate(position: Int, viewGroup: ViewGroup, defaultBean: LashouSubscriptDefaultBean) {
        when (position) {
            1004 -> {
                fetchTemplate(viewGroup, defaultBean)
            }
        }
    }

    /**
     * Holds the item view weakly, so the processor registered in the VafContext does not keep the
     * view alive. Once the view is collected, events are still consumed but have no effect.
     */
    private class WeakEventProcessor(view: ActivitySubscriptItemView?) : IEventProcessor {
        private val viewRef: WeakReference<ActivitySubscriptItemView?>? = WeakReference(view)

        /**
         * Returns false only when the action is empty; every other path returns true. Without a
         * login, it jumps to the login screen only if the view's context is an Activity, and it
         * never opens the action.
         */
        override fun process(data: EventData): Boolean {
            if (!UserUtilsLite.isLogin()) {
                    if(viewRef != null && viewRef.get() != null) {
                        if(viewRef.get()!!.context is Activity){
                            ActivityJumpUtils.jumpLoginActivity(viewRef.get()!!.context as Activity)
                        }
                    }
                return true
            }
            val eventTarget = data.mView

            val eventIntent = data.mVB.action
            val eventIntentType = data.mVB.action

            if (TextUtils.isEmpty(data.mVB.action)) {
                return false
            }

            try {
                val intent = URLDecoder.decode(data.mVB.action, "UTF-8")
                if (viewRef != null && viewRef.get() != null) {
                    if (intent!!.startsWith("https://") || intent.startsWith("http://")) {
                        viewRef.get()?.onWebAction()
                    }
                }

            } catch (e: UnsupportedEncodingException) {
                // an undecodable action is still handed on below
            } catch (e: IllegalArgumentException) {
                // a malformed escape in the action is likewise handed on below
            }

            if (viewRef != null && viewRef.get() != null) {
                viewRef.get()!!.openAction(data.mVB.action, true)
            }
            return true
        }
    }

    /**
     * Quietly does nothing when the bean is not a tangram bean or the template URL is empty. The
     * 1003 builder is registered again on each call.
     */
    private fun fetchTemplate(viewGroup: ViewGroup, defaultBean: LashouSubscriptDefaultBean) {
        if (defaultBean !is LashouSubscriptTangramBean) {
            return
        }
        val templateUrl = defaultBean.templateUrl
        if (TextUtils.isEmpty(templateUrl)) {
            return
        }

        viewManager.viewFactory.registerBuilder(1003, TTFModel.Builder())

        var firstSplitIndex = templateUrl!!.indexOf("/")
        if (firstSplitIndex != -1) {
            if (firstSplitIndex + 1 < templateUrl.length) {

            }
        }
        // Turns the slash index into the start of the name. For "a/b/c", index 1 becomes 2 and the
        // name is "b/c". With no slash, -1 becomes 0 and the name is the whole URL.
        firstSplitIndex++
        val templateName = templateUrl.substring(firstSplitIndex)
        // Looked up before the asynchronous request and captured by the callback below.
        var mLinearLayout = viewGroup.findViewById<LinearLayout>(R.id.LB)
        val repository = TemplateRepositoryImpl(GetTemplateFileServiceImpl)
        val params = GetTemplateParams(templateName, templateUrl, false)
        repository.getTemplates(params) { result ->
            result.either(
                { failure ->
                    onTemplateFailure(repository, params, failure)
                },
                { templates ->
                    onTemplatesLoaded(params, repository, this, mLinearLayout, defaultBean, templates)
                }
            )
        }
    }

    /**
     * Loads the binary template synchronously, then clears the layout before adding a single new
     * container. Repeated renders therefore replace the old content instead of stacking it.
     */
    private fun renderTemplate(template: Template, mLinearLayout: LinearLayout, tangramBean: LashouSubscriptTangramBean) {
        val templateName = template.name
        viewManager.loadBinBufferSync(template.data, true)
        vafContext.setImageLoaderAdapter(imageLoaderAdapter)
        mLinearLayout.removeAllViews()

        var jsonObject2: JSONObject? = null
        var viewType = "Container"
        // The bean's iconData is extended with the serialized script bean and its action type. If
        // anything here throws, the error is only logged, jsonObject2 may be null or half-filled,
        // and viewType keeps "Container" unless it was already read.
        try {
            jsonObject2 = JSONObject(tangramBean.iconData)
            jsonObject2!!.put("icon_list", JSONUtils.toJson(tangramBean.mScriptBean))
            jsonObject2.put("actionType", tangramBean.mScriptBean.action_type)
            viewType = jsonObject2.optString("viewType")
        } catch (e: Exception) {
            logMessage("tangram_activity", "error:" + e.message)
        }

        val mView = vafContext.containerService.getContainer(viewType, true)
        val mContainer = mView as IContainer
        val pPos0 = mContainer.virtualView.comLayoutParams
        // Copies the width, height and four margins from the virtual view's own layout params, so
        // the native container is sized the way the template declares.
        val layoutParam = LinearLayout.LayoutParams(pPos0.mLayoutWidth, pPos0.mLayoutHeight)
        layoutParam.leftMargin = pPos0.mLayoutMarginLeft
        layoutParam.topMargin = pPos0.mLayoutMarginTop
        layoutParam.rightMargin = pPos0.mLayoutMarginRight
        layoutParam.bottomMargin = pPos0.mLayoutMarginBottom
        mLinearLayout.addView(mView, layoutParam)
        // Data is bound only after the container is attached to the layout.
        mContainer.virtualView.setVData(jsonObject2)
    }

    companion object {

        /**
         * An empty set clears the cache and renders nothing. Otherwise, only the first element in
         * the set's iteration order is considered: a null first element clears the cache and
         * returns, and a non-null one is rendered before the loop breaks.
         */
        private fun onTemplatesLoaded(params: GetTemplateParams, repository: TemplateRepositoryImpl, loader: ActivitySubscriptTangramLoader, mLinearLayout: LinearLayout?, defaultBean : LashouSubscriptDefaultBean, values: Set<Template?>) {
            if (values.isEmpty()) {
                logMessage("tangram_activity", "load empty template ,down loadFailed? params:$params")
                repository.clearCache(params)
            }
            // only the first template is rendered
            for (template in values) {
                if (template == null) {
                    logMessage("ActivitySubscript", "template is null!!!")
                    repository.clearCache(params)
                    return
                }
                loader.renderTemplate(template, mLinearLayout!!, defaultBean as LashouSubscriptTangramBean)
                break
            }
        }

        /**
         * Logs and clears the cached entry for these params; nothing is rendered and the layout is
         * left as it was.
         */
        private fun onTemplateFailure(repository: TemplateRepositoryImpl, params: GetTemplateParams, failure: Failure) {
            logMessage("tangram_activity", "模板获取失败!")
            repository.clearCache(params)
        }
    }
}
