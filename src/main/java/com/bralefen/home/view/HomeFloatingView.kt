/*
 * Draggable floating icon: setData takes a FloatingDataInfo and a type, then sizes and places the
 * view in a RelativeLayout parent, shows or hides the close button and loads the image. Clicking
 * the view opens the data's scheme. When a drag ends, the drop position is written back into the
 * same FloatingDataInfo, so a later setData with that object restores the spot. The close button
 * clears the matching slot in FloatingDataManager and posts an event, chosen by the stored type.
 * setData relies on initView having found the icon and close views and silently skips them while
 * they are null.
 */
package com.bralefen.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.engine.glide.GlideImageLoader
import com.bralefen.base.DragCustomConstraint
import com.bralefen.base.DragListener
import com.bralefen.base.OnMoveViewClickListener
import com.bralefen.home.R
import com.bralefen.home.bean.HomeFloatingBean
import com.bralefen.home.bean.SixinFloatingBean
import com.bralefen.home.manager.FloatingDataInfo
import com.bralefen.home.manager.FloatingDataManager
import com.bralefen.manager.EventBusManager
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils

class HomeFloatingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : DragCustomConstraint(context, attrs, defStyleAttr),
    OnMoveViewClickListener {
    override fun getLayoutId(): Int {
        return R.layout.view_home_floating
    }

    /**
     * Null until the first setData finishes; drag end mutates posX and posY on this object.
     */
    var floatingData: FloatingDataInfo? = null
        private set

    fun getCurrentData(): FloatingDataInfo? {
        return floatingData
    }

    private var iconView: ImageView? = null
    private var closeView: ImageView? = null


    private val tag = "HomeFloatingView"

    val homeType = 0x01;
    val sixinType = 0x02;
    /**
     * The type starts at 0, which matches neither constant, so the close button does nothing until
     * setData sets homeType or sixinType.
     */
    private var noneType = 0
    private var type = noneType;

    /**
     * Only controls whether the drop position is saved; the drag itself is not blocked by this
     * flag.
     */
    var dragEnabled: Boolean = true

    override fun initView() {
        iconView = findViewById(R.id.iv_floating_icon)
        closeView = findViewById(R.id.iv_floating_close)
        setOnMoveViewClickListener(this)
    }

    /**
     * Does nothing when there is no data or no scheme.
     */
    override fun onClick(view: View) {
        floatingData?.scheme?.let {
            JumpUtils.H5Inner.create(it).open(view.context)
        }
    }

    public fun setData(dataInfo: FloatingDataInfo, type: Int) {
        this.type = type;
        // A new listener is set on every setData call.
        setDragListener(object : DragListener {
            override fun onDragStart() {

            }

            override fun onDragging() {

            }

            override fun onDragEnd() {
                // remember where the user dropped the view
                if (dragEnabled) {
                    // Stores x and y, which are pixels truncated to Int; setData later uses them
                    // directly as left and top margins.
                    floatingData?.posX = x.toInt()
                    floatingData?.posY = y.toInt()
                }
            }
        })
        val params = layoutParams
        // Sizing and placement happen only under a RelativeLayout parent; otherwise only the close
        // button and the image are updated.
        if (params != null && params is RelativeLayout.LayoutParams) {
            params!!.width = DisplayUtils.dp2px(dataInfo.width)
            if (dataInfo.showClose) {
                // Adds 17dp for the close button; for example, height 40 becomes dp2px(57).
                params!!.height = DisplayUtils.dp2px(dataInfo.height + 17f)
            } else {
                params!!.height = DisplayUtils.dp2px(dataInfo.height)
            }
            // Passing 0 removes each alignment rule and the margins are zeroed, so a placement
            // from an earlier setData cannot linger.
            params!!.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
            params!!.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            params!!.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
            params!!.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
            params!!.setMargins(0, 0, 0, 0)
            // A saved position is used only when both values are non-negative; posX -1 falls back
            // to anchored placement.
            if (dataInfo.posX >= 0 && dataInfo.posY >= 0) {
                params!!.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                params!!.leftMargin = dataInfo.posX
                params!!.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params!!.topMargin = dataInfo.posY
            } else {
                var margin = DisplayUtils.dp2px(dataInfo.wPadding)
                // Unlike wPadding, hRatio is used as a raw pixel margin, truncated to Int and not
                // converted from dp.
                var ratioMargin = dataInfo.hRatio

                if (dataInfo.alignParentRight) {
                    params!!.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    params!!.rightMargin = margin
                } else {
                    params!!.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    params!!.leftMargin = margin
                }
                if (dataInfo.alignParentBottom) {
                    params!!.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    params!!.bottomMargin = ratioMargin.toInt()
                } else {
                    params!!.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    params!!.topMargin = ratioMargin.toInt()
                }
            }
            layoutParams = params
            postInvalidate()
        }
        if (dataInfo.showClose) {
            closeView?.visibility = View.VISIBLE
            closeView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Reads the view's type field at click time; any type other than the two
                    // constants does nothing.
                    if (type == sixinType) {
                        FloatingDataManager.getInstance().chatInfo = null
                        EventBusManager.getInstance().bus.post(SixinFloatingBean())
                    } else if (type == homeType) {
                        FloatingDataManager.getInstance().floatingInfo = null
                        EventBusManager.getInstance().bus.post(HomeFloatingBean())
                    }

                }
            })
        } else {
            closeView?.visibility = View.GONE
        }

        iconView?.let {
            GlideImageLoader.getInstance().loadImage(dataInfo.imageUrl, it)
        }
        // Assigned last, so a drag ending during this call still writes into the previous data.
        floatingData = dataInfo
    }

}
