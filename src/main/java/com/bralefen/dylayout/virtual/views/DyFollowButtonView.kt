/*
 * Keeps the state a follow button draws from: the icon src, the bound user's id and icon URL, and
 * whether that user is followed. The initial props give src. bindUser and setFollowing change the
 * follow state and ask the retained DyFollowButtonRenderView to refresh its icon asynchronously.
 */
package com.bralefen.dylayout.virtual.views

import android.text.TextUtils
import com.bralefen.dylayout.render.DyFollowButtonRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

class DyFollowButtonView(
    dyContext: DyContext,
    jsonObject: JSONObject
) : DyBaseView(
    dyContext,
    jsonObject
) {
    var following = false
        private set
    var uid: String? = null
        private set
    var userIconUrl: String? = null
        private set

    var src = ""
        private set
    private var renderView3: DyFollowButtonRenderView? = null

    override fun createRenderView(): IRenderView? {
        renderView3 = DyFollowButtonRenderView(
            dyContext,
            this,
            parentView
        )
        return renderView3
    }

    override fun parseProps(propJson: JSONObject) {
        src = propJson.optString("src", "")
    }

    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
        // Empty or null values are ignored, so value is non-null past this check. Unlike
        // updateProps, this path does not ask for an icon refresh.
        if (TextUtils.equals(prop, "src") && TextUtils.isEmpty(value).not()) {
            src = value!!
        }
    }

    override fun updateProps(propJson: JSONObject) {
        super.updateProps(propJson)
        if (propJson.has("src")) {
            src = propJson.optString("src", "")
            renderView3?.refreshIconAsync()
        }
    }

    fun setFollowing(follow: Boolean) {
        this.following = follow
        renderView3?.refreshIconAsync()
    }

    /**
     * Takes the follow state from the context's cache; unknown users count as followed.
     */
    fun bindUser(uid: String?, userIconUrl: String?) {
        this.uid = uid
        this.userIconUrl = userIconUrl
        // A null uid skips the cache lookup and falls to the default, so bindUser(null, url)
        // leaves following true.
        val follow = uid?.let { dyContext.getFollowCache().getFollowState(it) } ?: true
        following = follow
        renderView3?.refreshIconAsync()
    }

    companion object
}
