/*
 * Shows a gender icon for a DyGenderView in a single ImageView. refreshGender posts applyGender,
 * which picks a case from the gender code "F", "M" or anything else. It sets the matching bundled
 * drawable at once and, when the virtual view has a non-empty URL for that case, loads the URL
 * with the same drawable as placeholder. Both dySyncLayout and adjustLayout trigger a refresh, and
 * adjustLayout first sets FIT_XY scaling.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bralefen.baseui.R
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyGenderView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.proom.DyImageProps
import com.bralefen.proom.loadDyImage
import com.bralefen.thread.ThreadUtils

class DyGenderRenderView(dyContext: DyContext, dyView: DyGenderView, parentView: DyView?) : DyBaseRenderView<DyGenderView>(dyContext, dyView, parentView) {

    companion object {
        private fun applyGender(genderView: DyGenderRenderView){
            // Null or any other code falls to the last branch, so both "U" and null use F3 and
            // neutralUrl.
            when (genderView.dyView.gender) {
                "F" -> {
                    // The bundled drawable is set first, so the icon shows something even when no
                    // URL is given.
                    genderView.setIconRes(R.drawable.D3)
                    if (!genderView.dyView.femaleUrl.isNullOrEmpty()){
                        genderView.genderIcon?.let {
                            genderView.loadGenderImage(it, genderView.dyView.femaleUrl!!, R.drawable.D3)
                        }
                    }
                }
                "M" -> {
                    genderView.setIconRes(R.drawable.E3)
                    if (!genderView.dyView.maleUrl.isNullOrEmpty()) {
                        genderView.genderIcon?.let {
                            genderView.loadGenderImage(it, genderView.dyView.maleUrl!!, R.drawable.E3)
                        }
                    }
                }
                else -> {
                    genderView.setIconRes(R.drawable.F3)
                    if (!genderView.dyView.neutralUrl.isNullOrEmpty()) {
                        genderView.genderIcon?.let {
                            genderView.loadGenderImage(it, genderView.dyView.neutralUrl!!, R.drawable.F3)
                        }
                    }
                }
            }
        }
    }

    private fun loadGenderImage(iconView: ImageView, src: String, placeHolder: Int) {
        iconView.loadDyImage(src, imageProps, placeHolder)
    }

    private fun setIconRes(@DrawableRes res: Int) {
        genderIcon?.setImageResource(res)
    }

    override fun dySyncLayout(context: Context, layoutChanged: Boolean) {
        super.dySyncLayout(context, layoutChanged)
        // Skipped until onCreateNativeView has created the icon.
        if(genderIcon!=null) {
            refreshGender()
        }
    }

    override fun adjustLayout(context: Context) {
        genderIcon?.run {
            scaleType = ImageView.ScaleType.FIT_XY
            refreshGender()
        }
    }

    override fun onCreateNativeView(context: Context): View? {
        genderIcon = ImageView(context)
        return genderIcon
    }

    fun refreshGender() {
        // Deferred through ThreadUtils.post rather than run inline, so the icon changes after this
        // call returns.
        ThreadUtils.post {
            applyGender(this)
        }
    }

    /**
     * No round or border params are set on these props, so gender images load with the defaults.
     */
    private val imageProps = DyImageProps()
    private var genderIcon: ImageView? = null

}
