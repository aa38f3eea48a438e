/*
 * Hosts the beauty and filter panels that the effect managers fill, using one of two layouts
 * chosen by isLandscape. The landscape layout has no tab handling, so both panels keep the
 * visibility that layout gives them. The portrait layout adds a two-tab header whose clicks call
 * selectTab, which shows one panel and its indicator and bolds its label; it starts on the beauty
 * tab.
 */
package com.bralefen.live.effect

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.baseui.R

@SuppressLint("ViewConstructor")
class EffectView(val isLandscape:Boolean,context: Context, attrs: AttributeSet?): RelativeLayout(context, attrs) {
    /**
     * Read by the effect managers; set only in init from the inflated layout.
     */
    var beautyView: BeautyView? = null
        private set
    var filterView: FilterView? = null
        private set
    /**
     * The tab views stay null in landscape, so each use goes through a safe call.
     */
    private var beautyIndicator:View? = null
    private var filterIndicator:View? = null
    private var beautyTabText:TextView? = null
    private var filterTabText:TextView? = null

    init {
        if(isLandscape) {
            View.inflate(context, R.layout.effect_view_land, this)
            beautyView = findViewById(R.id.beauty_view)
            filterView = findViewById(R.id.filter_view)
        }else{
            View.inflate(context, R.layout.effect_view, this)
            beautyIndicator = findViewById(R.id.beauty_indicator)
            filterIndicator = findViewById(R.id.filter_indicator)
            beautyTabText = findViewById(R.id.beauty_tab_text)
            filterTabText = findViewById(R.id.filter_tab_text)
            beautyView = findViewById(R.id.beauty_view)
            filterView = findViewById(R.id.filter_view)
            selectTab(true)
            findViewById<View>(R.id.beauty_tab).setOnClickListener { selectTab(true) }
            findViewById<View>(R.id.filter_tab).setOnClickListener { selectTab(false) }
        }
    }

    /**
     * The hidden panel becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private fun selectTab(isBeauty:Boolean){
        if(isBeauty){
            beautyIndicator?.visibility = View.VISIBLE
            filterIndicator?.visibility = View.INVISIBLE
            beautyTabText?.isSelected = true
            beautyTabText?.typeface = Typeface.DEFAULT_BOLD
            filterTabText?.isSelected = false
            filterTabText?.typeface = Typeface.DEFAULT
            beautyView?.visibility = View.VISIBLE
            filterView?.visibility = View.INVISIBLE
        }else{
            beautyIndicator?.visibility = View.INVISIBLE
            filterIndicator?.visibility = View.VISIBLE
            beautyTabText?.isSelected = false
            beautyTabText?.typeface = Typeface.DEFAULT
            filterTabText?.isSelected = true
            filterTabText?.typeface = Typeface.DEFAULT_BOLD
            beautyView?.visibility = View.INVISIBLE
            filterView?.visibility = View.VISIBLE
        }
    }

}
