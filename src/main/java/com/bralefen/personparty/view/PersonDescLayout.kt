/*
 * Lays out four description item views side by side, taken from a fixed layout. bindDescList shows
 * one item for each list entry, up to four, and hides the rest. Only the items between visible
 * neighbours get a divider. The items list keeps the four views in order, so list index i always
 * goes to the i-th slot.
 */
package com.bralefen.personparty.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.bralefen.R
import com.bralefen.personparty.info.DescInfo

/**
 * 介绍布局
 */
class PersonDescLayout : LinearLayout {

    /**
     * Holds the item views in slot order. Its size of four caps how many entries bindDescList can
     * show.
     */
    private val items : ArrayList<PersonDescItemView?> = ArrayList<PersonDescItemView?>()

    private var firstItem : PersonDescItemView?=null
    private var secondItem : PersonDescItemView?=null
    private var thirdItem : PersonDescItemView?=null
    private var fourthItem : PersonDescItemView?=null

    constructor(context : Context) : super(context){
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews(){
        LayoutInflater.from(context).inflate(R.layout.qe, this)
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.V8)
        firstItem = findViewById(R.id.GI)
        secondItem = findViewById(R.id.HI)
        thirdItem = findViewById(R.id.II)
        fourthItem = findViewById(R.id.JI)
        items.add(firstItem)
        items.add(secondItem)
        items.add(thirdItem)
        items.add(fourthItem)
    }

    /**
     * A null list returns at once and leaves the current display. An empty list hides all four
     * items.
     */
    fun bindDescList(list : List<DescInfo>?){
        if (list == null) {
            return
        }
        var index = 0
        for (item in items){
            if(index in 0 until list.size){
                //显示
                item?.visibility = View.VISIBLE
                // The last visible item gets no divider. For 3 entries, min(3,4)-1 is 2, so slots
                // 0 and 1 get dividers and slot 2 does not. For 6 entries, the cap is min(6,4)-1,
                // which is 3, and entries past the fourth are ignored.
                item?.setData(list[index].desc , list[index].value, index<minOf(list.size, items.size)-1);
            }else{
                //隐藏
                item?.visibility = View.GONE
            }
            index++
        }
    }
}
