/*
 * Shows one Task as a card. bind copies the task's texts, icon and progress into views found once
 * in the constructor. It decides the action button's visibility, enabled state and click routing,
 * and fills up to three helper avatars for today's task. Clicks and visibility checks go out
 * through TargetMissionViewListener; set the listener before bind, because canShowButton is called
 * inside bind itself. Which callback a tap reaches depends on whether launcherId, stored by bind,
 * matches the signed-in user.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.bean.targetbean.Task
import com.bralefen.fansgroup.view.HorizontalProgressBarV2
import com.bralefen.network.HttpUtilsLite
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils

class TargetMissionView : ConstraintLayout {

    private var launcherId: String? = null
    private val title: TextView
    private val timeView: TextView
    private val iconView: SimpleDraweeView
    private val missionTitleView: TextView
    private val tipsView: TextView
    private val button: TextView
    private val progressBar: HorizontalProgressBarV2
    /**
     * Three avatar slots in fixed order; task_rank entries map onto them by index.
     */
    private val facilitatorViews: List<SimpleDraweeView>
    var listener: TargetMissionViewListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.target_mission_view, this)
        title = findViewById(R.id.title)
        timeView = findViewById(R.id.title_time)
        tipsView = findViewById(R.id.title_tips)
        iconView = findViewById(R.id.mission_img)
        missionTitleView = findViewById(R.id.mission_title)
        button = findViewById(R.id.btn)
        progressBar = findViewById(R.id.h_progress_bar)
        facilitatorViews = arrayListOf<SimpleDraweeView>().apply {
            add(findViewById(R.id.first_facilitator))
            add(findViewById(R.id.second_facilitator))
            add(findViewById(R.id.third_facilitator))
        }
    }

    val isLaunchedByMe: Boolean
        get() {
            return TextUtils.equals(launcherId,UserUtilsLite.getUserId())
        }

    fun bind(targetMissionBean: Task, auncherId: String) {
        launcherId = auncherId
        title.text = targetMissionBean.name
        tipsView.text = targetMissionBean.text_2
        missionTitleView.text = targetMissionBean.task_name

        // An empty or null button_text hides the button and skips all enable and listener setup.
        if (TextUtils.isEmpty(targetMissionBean.button_text)){
            button.visibility = View.GONE
        }else{
            button.visibility = View.VISIBLE
            button.text = targetMissionBean.button_text
            // An is_open of 1 enables the button; any other value disables it and lets
            // canShowButton hide it.
            if(targetMissionBean.is_open == 1) {
                //开启了
                button.isEnabled = true
                // The launcher's tap checks connectivity first and reaches onButtonClick only when
                // online; otherwise a network error toast shows.
                if(isLaunchedByMe){
                    button.setOnClickListener {
                        if(!HttpUtilsLite.isNetworkConnected(context)){
                            ToastUtils.showToast(context, R.string.network_error);
                        }else{
                            listener?.onButtonClick()
                        }
                    }
                }else{
                    //自动隐藏button
                    if(targetMissionBean.isGiftReleated()){
                        val canShow = listener?.canShowButton(context)!!
                        if(!canShow){
                            button.visibility = View.GONE
                        }
                    }
                    button.setOnClickListener {
                        when {
                            // Fans-group is tested before gift, so a task that is both routes only
                            // to onFansGroupClick; a task that is neither does nothing on tap.
                            targetMissionBean.isFansGroupReleated() -> {
                                listener?.onFansGroupClick()
                            }
                            targetMissionBean.isGiftReleated() -> {
                                listener?.onGiftClick(context)
                            }
                        }
                    }
                }
            }else{
                //没开启
                button.isEnabled = false
                val canShow = listener?.canShowButton(context)!!
                if(!canShow){
                    button.visibility = View.GONE
                }
            }
        }


        // Today's task replaces the time text with a fixed label and uses a 12dp right padding,
        // copying the title's other paddings.
        if (targetMissionBean.isTodayTask()){
            timeView.text = "最佳助力"
            timeView.setPadding(title.paddingLeft,title.paddingTop, DisplayUtils.dpToPx(12f),title.paddingBottom)
            val size = facilitatorViews.size
            // All three slots become visible first; a slot with no matching rank entry or a null
            // avatar gets no new image from this bind.
            facilitatorViews.forEach {
                it.visibility = View.VISIBLE
            }
            targetMissionBean.task_rank?.let {
                it.forEachIndexed { i, r ->
                    if (i<size){
                        val avatar = r.user?.avatar
                        if (avatar!=null){
                            FrescoImageLoader.getInstance().loadImage(facilitatorViews[i], avatar)
                        }
                    }
                }
            }
        }else{
            timeView.text = targetMissionBean.text_1
            // INVISIBLE rather than GONE keeps the slots' space in the layout.
            facilitatorViews.forEach {
                it.visibility = View.INVISIBLE
            }
        }


        FrescoImageLoader.getInstance().loadImage(iconView,targetMissionBean.icon)
        progressBar.setProgress(targetMissionBean.total,targetMissionBean.process,true)
    }

    /**
     * canShowButton is queried during bind; the other callbacks fire on button taps.
     */
    interface TargetMissionViewListener {
        fun onButtonClick()
        fun onFansGroupClick()
        fun onGiftClick(context: Context)
        fun canShowButton(context: Context): Boolean
    }

    companion object
}
