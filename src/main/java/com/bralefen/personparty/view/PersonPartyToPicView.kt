/*
 * Builds a vertical grid of topic cells, three to a row. Each row is inflated from a layout and
 * styled against selectedValue. setTopics must come after setSelectListener or after the default
 * is known, because the highlight is fixed when a row is built. Clicking a non-empty cell only
 * reports its text to the listener. It neither restyles the cells nor changes selectedValue, so
 * showing a new selection means rebuilding the rows.
 */
package com.bralefen.personparty.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.personparty.listener.IPersonalSelectListener

class PersonPartyToPicView constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Set by setTopics. A cell is drawn as selected when its text equals this value under
     * TextUtils.equals.
     */
    private var selectedValue = ""

    private var listener : IPersonalSelectListener?=null

    init{
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
    }

    /**
     * Takes topics three at a time and pads a short last row with empty strings. With 7 topics,
     * the rows are (0,1,2), (3,4,5) and (6,"",""). Null entries also become empty strings, so they
     * turn into invisible cells. Each call adds rows after any existing children.
     */
    fun setTopics(topics : List<String?>, defaultValue : String){
        this.selectedValue = defaultValue
        val size = topics.size
        var index = 0
        while (index < size){
            val topic = topics[index] ?: ""
            index++
            val topic2 = if (index < size){
                topics[index++] ?: ""
            }else{
                ""
            }
            val topic3 = if (index<size){
                topics[index++] ?: ""
            }else{
                ""
            }
            addTopicRow(topic, topic2, topic3)
        }
    }

    /**
     * The row is inflated without being attached, so this view's click listener and styling are
     * set before addView puts it in place.
     */
    private fun addTopicRow(t1 : String, t2 : String, t3 : String){
        val view = LayoutInflater.from(context).inflate(R.layout.xi, this, false)
        val v1 : TextView = view.findViewById(R.id.rX)
        val v2 : TextView = view.findViewById(R.id.sX)
        val v3 : TextView = view.findViewById(R.id.tX)
        v1.setOnClickListener(this)
        v2.setOnClickListener(this)
        v3.setOnClickListener(this)
        styleTopicView(v1, TextUtils.equals(t1,selectedValue),t1);
        styleTopicView(v2, TextUtils.equals(t2,selectedValue),t2);
        styleTopicView(v3, TextUtils.equals(t3,selectedValue),t3);
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * A selected cell gets white text and the a0 background, and any other cell gets color g and
     * background A. An empty string makes the cell INVISIBLE rather than GONE, so it keeps its
     * space and the three columns stay lined up.
     */
    private fun styleTopicView(tv : TextView?, isSelect : Boolean, str : String?){
        if(tv!=null){
            if(isSelect){
                context?.getResources()?.let { tv.setTextColor(it.getColor(com.qihoo.qchatkit.R.color.white)) }
                tv.setBackgroundResource(R.drawable.a0)
            }else{
                context?.getResources()?.let { tv.setTextColor(it.getColor(R.color.g)) }
                tv.setBackgroundResource(R.drawable.A)
            }
            if(!TextUtils.isEmpty(str)){
                tv.visibility = View.VISIBLE
                tv.text = str
            }else{
                tv.visibility = View.INVISIBLE
            }
        }
    }

    fun setSelectListener(listener : IPersonalSelectListener?){
        this.listener = listener
    }

    /**
     * Cells with empty text, which are the padding placeholders, report nothing. Without a
     * listener, the click is dropped.
     */
    override fun onClick(v: View?) {
        if(v!=null && v is TextView){
            if(!TextUtils.isEmpty(v.text)){
                listener?.onTopicSelected(v.text.toString())
            }
        }
    }
}
