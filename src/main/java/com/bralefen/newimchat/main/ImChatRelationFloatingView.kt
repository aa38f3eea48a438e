/*
 * Draggable floating badge for a chat relation. It shows an icon, opens the bound scheme as an
 * in-app H5 page when clicked, and removes itself when its close icon is tapped. bindData must run
 * before a click for the jump to have a target.
 */
package com.bralefen.newimchat.main

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.base.DragCustomConstraint
import com.bralefen.base.OnMoveViewClickListener
import com.bralefen.utils.JumpUtils
import kotlin.jvm.JvmOverloads

class ImChatRelationFloatingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : DragCustomConstraint(context, attrs, defStyleAttr), OnMoveViewClickListener {

    private lateinit var relationIcon: ImageView
    private lateinit var closeIcon: View

    private var scheme: String? = null

    override fun getLayoutId(): Int {
        return R.layout.item_feeds_tribe_trigger
    }

    override fun initView() {
        relationIcon = findViewById(R.id.relation_icon)
        closeIcon = findViewById(R.id.close_icon)

        closeIcon.setOnClickListener {
            removeFromParent(it)
        }
        // Registers this view as its own move-view click listener, so onClick below handles those
        // clicks.
        setOnMoveViewClickListener(this)
    }

    override fun onClick(v: View) {
        JumpUtils.H5Inner.url(scheme).jump(context)
    }

    fun bindData(icon: String?, scheme: String?) {
        GlideImageLoader.getInstance().displayImage(icon, relationIcon, placeholderId = -1, errorId = -1)
        this.scheme = scheme
    }

    private fun removeFromParent(view: View) {
        (parent as? ViewGroup)?.removeView(this)
    }

}
