/*
 * A LinearLayout header that inflates its own layout, keeps references to six text views and fills
 * them from a SelectedTopic in bindTitle. The rule line is hidden when the topic has no rule. The
 * watch count, the total and both of their labels are shown or hidden together, decided only by
 * watchNum. Each bindTitle call sets the visibility of every optional view, so binding a new topic
 * clears what an earlier one showed.
 */
package com.bralefen.main.focus.newui.view

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bralefen.R
import com.bralefen.main.exploretag.topic.SelectedTopic

class SelectedTopTitleUI constructor(context: Context?):LinearLayout(context) {
    private var topicView: TextView? = null
    private var ruleView: TextView? = null
    private var totalView: TextView? = null
    private var watchNumView: TextView? = null
    private var  totalLabelView:TextView? =null
    private var  watchLabelView:TextView? =null
    init {
        // Passing true attaches the inflated children to this layout, which the findViewById calls
        // below rely on to locate them.
        LayoutInflater.from(context).inflate(R.layout.lg, this, true)
        topicView = findViewById(R.id.A80)
        ruleView = findViewById(R.id.z70)
        totalView = findViewById(R.id.o30)
        watchNumView = findViewById(R.id.K50)
        totalLabelView=findViewById(R.id.R50)
        watchLabelView=findViewById(R.id.S50)
    }
    public fun bindTitle(title :SelectedTopic){
        topicView?.text=title.topic
       // TextUtils.isEmpty counts both null and an empty string as empty, so either one hides the
       // rule line.
       if(TextUtils.isEmpty(title.rule)){
           ruleView?.visibility=View.GONE
       }else{
           ruleView?.visibility=View.VISIBLE
           ruleView?.text=title.rule
       }
        // A missing watch count or one of -1 hides the watch and total counters
        if(title.watchNum == null || title.watchNum==-1){
            watchNumView?.visibility=View.GONE
            watchLabelView?.visibility=View.GONE
            totalView?.visibility=View.GONE
            totalLabelView?.visibility=View.GONE
        }else{
            watchNumView?.visibility=View.VISIBLE
            // Only the text of the first two views is set; the label views are only shown, keeping
            // whatever text the layout gives them.
            watchNumView?.text = title.watchNum.toString()
            watchLabelView?.visibility=View.VISIBLE
            totalView?.visibility=View.VISIBLE
            // The total is shown whenever watchNum is valid, even if total itself is empty.
            totalView?.text= title.total
            totalLabelView?.visibility=View.VISIBLE
        }
    }

}
