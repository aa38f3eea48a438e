package com.bralefen.views.verify.voicegame

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import com.bralefen.bean.AnchorSkillCertificationBean
import com.bralefen.views.scrollview.InnerScrollView

class PersonalVoiceGameView(context: Context, attrs: AttributeSet): FrameLayout(context, attrs) {

    private val className: String = PersonalVoiceGameView::class.java.simpleName
    private var itemClickListener: ItemClickLisenter? = null

    interface ItemClickLisenter {
        fun onItemClick(bean: AnchorSkillCertificationBean)
    }

    fun setData(bean: List<AnchorSkillCertificationBean>, itemClickLisenter: ItemClickLisenter?) {
        // Clears the previous ComposeView so repeated calls replace the layout instead of stacking
        // it. The listener is replaced too, and a null listener makes item clicks do nothing.
        removeAllViews()
        itemClickListener = itemClickLisenter
        this.addView(ComposeView(context).apply {
            setContent {
                VerifyVoiceGameLayout(bean) {
                    notifyItemClick(it)
                }
            }
        })
    }

    /**
     * 父View的父View为InnerScrollView时，将其interceptTouch置为true
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if(parent.parent is InnerScrollView) {
            val scrollParent = parent.parent as InnerScrollView
            scrollParent.interceptTouch = true
        }
        // The flag is set on every dispatched event before the children see it, not only on the
        // first touch.
        return super.dispatchTouchEvent(ev)
    }

    private fun notifyItemClick(   bean: AnchorSkillCertificationBean) {
        itemClickListener?.onItemClick(bean)
    }
}
