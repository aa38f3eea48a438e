/*
 * Renders a follow button as a single ImageView. On every layout sync, refreshIcon runs on the UI
 * thread. If the user is already followed, it clears the icon and disables clicks; otherwise it
 * installs the click handler and loads the image from the virtual view's src. The image uses
 * rounded-corner props that adjustLayout derives from roundBean. A click reports uid and
 * userIconUrl to the DyContext.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.bralefen.R
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyFollowButtonView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.proom.DyImageProps
import com.bralefen.proom.loadDyImage
import com.bralefen.thread.ThreadHelper
import okhttp3.internal.toHexString

class DyFollowButtonRenderView(dyContext: DyContext, dyView: DyFollowButtonView, parentView: DyView?) : DyBaseRenderView<DyFollowButtonView>(dyContext, dyView, parentView) {

    companion object {
        private fun onFollowClick(renderView: DyFollowButtonRenderView, view: View) {
            // Does nothing when uid is null.
            renderView.dyView.uid?.let {renderView.dyContext.onFollowClick(it, renderView.dyView.userIconUrl)}
        }

        private fun refreshIcon(followButtomView: DyFollowButtonRenderView) {
            followButtomView.iconView?.let {
                // A hidden icon keeps its previous state until a later refresh finds it shown.
                if (it.isShown) {
                    if (followButtomView.dyView.following) {
                        followButtomView.disableClick(it)
                        // Resource id 0 clears the drawable.
                        it.setImageResource(0)
                    } else {
                        followButtomView.enableClick(it)
                        // When src is null, the click is still enabled but the image is left as it
                        // was.
                        followButtomView.dyView.src?.let { url ->
                            followButtomView.loadIcon(it, url, followButtomView.placeholderRes)
                        }
                    }
                }
            }
        }
    }

    private fun disableClick(iconView: ImageView) {
        iconView.setOnClickListener(null)
        // A null listener does not reset the clickable flag that setOnClickListener turned on, so
        // the flag is cleared explicitly.
        iconView.isClickable = false
    }

    private fun enableClick(iconView: ImageView) {
        iconView.setOnClickListener {
            onFollowClick(this, it)
        }
    }

    private fun loadIcon(iconView: ImageView, src: String, placeHolder: Int) {
        iconView.loadDyImage(src, imageProps, placeHolder)
    }

    override fun dySyncLayout(context: Context, layoutChanged: Boolean) {
        super.dySyncLayout(context, layoutChanged)
        refreshIconAsync()
    }

    override fun onCreateNativeView(context: Context): View? {
        iconView = ImageView(context)
        return iconView
    }

    override fun adjustLayout(context: Context) {
        dyView.roundBean?.let {
            val corner = it.cornerRadius
            val borderWidth = it.borderWidth
            val color = it.borderColor?.color?.toHexString()
            "corner:$corner,borderWidth:$borderWidth,borderColor:$color"
            // Corner and border width are truncated to Int, so 4.7 becomes 4. A missing border
            // color falls back to transparent.
            imageProps.setRoundParams(corner.toInt(), borderWidth.toInt(), it.borderColor?.color?:Color.TRANSPARENT)
        }
    }

    fun refreshIconAsync() {
        ThreadHelper.runOnUiThread {
            refreshIcon(this)
        }
    }

    /**
     * adjustLayout changes these props and every icon load reads them, so round settings apply
     * only to loads made after adjustLayout.
     */
    private val imageProps = DyImageProps()
    private var iconView: ImageView? = null
    private val placeholderRes  = R.drawable.b8
}
