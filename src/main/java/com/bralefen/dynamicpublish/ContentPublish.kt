package com.bralefen.dynamicpublish

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rallavel.lib.asocial.share.ShareManager
import com.bralefen.dynamicpublish.bean.TextPublishData

/**
 * One kind of content on the publish screen (pictures, for one). The host attaches it to a
 * container, hands it the intents it gets, asks whether anything was entered and, on publish,
 * asks it for the data, which also queues the publish task.
 */
abstract class ContentPublish {
    private var hostContext: Context? = null
    private var containerLayout: ViewGroup? = null

    abstract fun getLayoutId(): Int

    /** Whether the user entered anything: by default, text that is not blank. */
    open fun hasContent(content: String?): Boolean = !content.isNullOrBlank()

    abstract fun bindViews(context: Context, root: View)

    open fun handleIntent(context: Context, intent: Intent) {}

    open fun reset() {}

    /** The data to publish, with its task queued; null when nothing can be published. */
    abstract fun buildPublishData(
        content: String?,
        tags: ArrayList<String>,
        users: ArrayList<String>,
        location: String?,
        channel: ShareManager.ShareChannel?,
        shouldGetFeed: Boolean,
        notifyFans: Boolean,
        aiSwitch: String,
        selfDeclaration: String?,
        repostUrl: String?,
    ): TextPublishData?

    fun getContainerLayout(): ViewGroup? = containerLayout

    fun getHostContext(): Context? = hostContext

    /** Adds this content's views to [container] and binds them. */
    fun attach(context: Context, container: ViewGroup) {
        hostContext = context
        containerLayout = container
        val root = LayoutInflater.from(context).inflate(getLayoutId(), container, true)
        bindViews(context, root)
    }
}
