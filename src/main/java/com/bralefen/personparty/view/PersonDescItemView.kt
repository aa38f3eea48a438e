/*
 * Shows one label and value pair from an inflated layout, with a divider after it that can be
 * hidden. The value text shrinks when the value is long, and the divider is turned on or off on
 * each call to setData.
 */
package com.bralefen.personparty.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.R

class PersonDescItemView : FrameLayout {
    private var nameView: TextView? = null
    private var valueView: TextView? = null
    private var dividerView: View? = null

    /**
     * Both constructors need an AttributeSet, and initViews runs after super so that the inherited
     * context is ready for inflation.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.pe, this)
        nameView = findViewById(R.id.gc)
        valueView = findViewById(R.id.jc)
        dividerView = findViewById(R.id.hc)
    }

    /**
     * A null name or value leaves the earlier text, and its size, as they were. A 7-character
     * value is shown at 13dip and a 6-character one at 17dip.
     */
    fun setData(name : String?, value : String?, showSplite : Boolean){
        if(name!=null){
            nameView?.text = name
        }
        if(value!=null){
            if(value.length>6){
                valueView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13.0f)
            }else{
                valueView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17.0f)
            }
            valueView?.text = value
        }
        dividerView?.visibility = if(showSplite)View.VISIBLE else View.GONE
    }
}
