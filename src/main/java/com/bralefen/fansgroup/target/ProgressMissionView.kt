/*
 * Shows a star balance and a weekly task in one card. bind passes the Week_task to the embedded
 * TargetProgressView and copies its texts into the header views. Only the launcher gets a tappable
 * title. Views are looked up once in the constructor, so bind can run repeatedly on the same
 * instance.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.bean.targetbean.Star
import com.bralefen.fansgroup.bean.targetbean.Week_task
import com.bralefen.user.UserUtilsLite

class ProgressMissionView: ConstraintLayout{

    private var titleTime: TextView? = null
    private var title: TextView? = null
    private var progressView: TargetProgressView? = null
    private var titleTips: TextView? = null
    /**
     * The click lambda reads this at tap time, so it can be set after bind but must be set before
     * a tap.
     */
    var listener:ProgressMissionViewListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): super(context,attrs,defStyleAttr){
        inflate(context,R.layout.progress_mission_view,this)
        title = findViewById(R.id.title)
        titleTime = findViewById(R.id.title_time)
        val iconView: SimpleDraweeView? = findViewById(R.id.mission_img)
        titleTips = findViewById(R.id.title_tips)
        progressView = findViewById(R.id.target_progress_view)
    }

    fun bind(starBean:Star?,weekTask: Week_task?,auncherId:String){
        progressView?.bindWeekTask(weekTask)
        title?.text = "拥有${starBean?.balance}颗星"
        titleTime?.text = weekTask?.text_1
        titleTips?.text = weekTask?.text_2
        // Each branch sets both the end icon and the click listener, so a reused view bound for
        // another launcher keeps no stale tap handler. Binding with the current user's id shows
        // the icon and routes taps to onClick2; a later bind with any other id clears both.
        if (TextUtils.equals(auncherId,UserUtilsLite.getUserId())){
            title?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.title_right_icon, 0);
            title?.setOnClickListener {
                listener?.onClick2()
            }
        }else{
            title?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            title?.setOnClickListener(null)
        }
    }

    interface ProgressMissionViewListener{
        fun onClick2()
    }
}
