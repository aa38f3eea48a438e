/*
 * Shows a weekly target as a row of seven node images over a progress bar, and sets the award text
 * from a bound task. bindWeekTask takes each task entry's 1-based index to a position in
 * nodeImages. It adds views on top of that node according to its status: a deduction label, a
 * pulsing node, a wobbling icon or a done icon. It also collects their animators and applies new
 * constraints at the end. The task is kept in weekTask, and onLayout uses it on every layout pass
 * to move the progress bar to the centre of the relevant node.
 */
package com.bralefen.fansgroup.target

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.deeplink.BaseDeepLinkManager
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.bean.targetbean.Week_task

class TargetProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until bindWeekTask receives a non-null task; onLayout does nothing while it is
     * null.
     */
    private var weekTask: Week_task? = null
    //0 未点亮(未达成)
    //1 已点亮未领奖(进行中)
    //2 已领取(已完成)
    private var currentStatus=0
    private val StatusInProgress=1
    private val StatusCompleted=2
    /**
     * Indexed by node position, so its seven entries line up with the seven nodes in nodeImages;
     * it supplies the overlay icon for in-progress nodes.
     */
    private var progressIcons= arrayOf(
            R.drawable.target_progress_node_1,
            R.drawable.target_progress_node_2,
            R.drawable.target_progress_node_3,
            R.drawable.target_progress_node_4,
            R.drawable.target_progress_node_5,
            R.drawable.target_progress_node_6,
            R.drawable.target_progress_node_7)
    /**
     * Overlay drawn on completed nodes, the same image for every position.
     */
    private var defaultIconRes =R.drawable.target_progress_node_done

    /**
     * List order is the position that a task entry's 1-based index selects, so the adds in init
     * must stay in node 1 to 7 order.
     */
    private var nodeImages= arrayListOf<ImageView>()

    private var progressBar: ProgressBar? = null

    private var firstNodeImage: ImageView? = null
    private var secondNodeImage: ImageView? = null
    private var thirdNodeImage: ImageView? = null
    private var fourthNodeImage: ImageView? = null
    private var fifthNodeImage: ImageView? = null
    private var sixthNodeImage: ImageView? = null
    private var seventhNodeImage: ImageView? = null
    private var awardText: TextView? = null

    init {
        View.inflate(context, R.layout.view_target_progress, this)
        val backgroundImage = findViewById<SimpleDraweeView>(R.id.target_progress_bg)
        progressBar = findViewById<ProgressBar>(R.id.target_progress_bar)

        firstNodeImage = findViewById<ImageView>(R.id.target_node_1)
        secondNodeImage = findViewById<ImageView>(R.id.target_node_2)
        thirdNodeImage = findViewById<ImageView>(R.id.target_node_3)
        fourthNodeImage = findViewById<ImageView>(R.id.target_node_4)
        fifthNodeImage = findViewById<ImageView>(R.id.target_node_5)
        sixthNodeImage = findViewById<ImageView>(R.id.target_node_6)
        seventhNodeImage = findViewById<ImageView>(R.id.target_node_7)
        awardText = findViewById<TextView>(R.id.target_award_text)

        // The layout must contain all seven node ids; a missing one makes the !! throw during
        // construction.
        nodeImages.add(firstNodeImage!!)
        nodeImages.add(secondNodeImage!!)
        nodeImages.add(thirdNodeImage!!)
        nodeImages.add(fourthNodeImage!!)
        nodeImages.add(fifthNodeImage!!)
        nodeImages.add(sixthNodeImage!!)
        nodeImages.add(seventhNodeImage!!)
    }

    /**
     * A null task is ignored and the previous binding stays. Each call adds new child views and a
     * new AnimatorSet without removing earlier ones.
     */
    fun bindWeekTask(task:Week_task?){
        task?:return
        weekTask=task
        // For example, week_award_star 3 gives the text 奖励3颗.
        awardText?.text="奖励"+task.week_award_star+"颗"

        // Collects every animator created in the loop so they all start together after the loop.
        var animatorSet=AnimatorSet()

        val constraintSet = ConstraintSet()
        // Copies the constraints already on the children, so applyTo at the end keeps the inflated
        // layout and adds the connections for the new views.
        constraintSet.clone(this)

        for(process in task.process.withIndex()){

            // Turns the 1-based index into a position in nodeImages; the task's own field stays
            // as sent, so binding the same task again finds the same nodes.
            val index = process.value.index - 1

            if (index>nodeImages.size){
                continue
            }
            //扣分文字
            if (!TextUtils.isEmpty(process.value.deduct_score)){
                var textView=TextView(context)
                val layoutParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.topMargin= BaseDeepLinkManager.dpToPx(5f)
                textView.layoutParams=layoutParams
                addView(textView)
                // ConstraintSet refers to views by id, so the generated id must be set before the
                // connect calls below.
                textView.id = ViewCompat.generateViewId()
                textView.visibility = View.VISIBLE
                textView.text=process.value.deduct_score
                constraintSet.connect(textView!!.id, ConstraintSet.LEFT, nodeImages[index].id, ConstraintSet.LEFT)
                constraintSet.connect(textView!!.id, ConstraintSet.RIGHT, nodeImages[index].id, ConstraintSet.RIGHT)
                constraintSet.connect(textView!!.id, ConstraintSet.TOP, nodeImages[index].id, ConstraintSet.BOTTOM)
                constraintSet.constrainHeight(textView!!.id, ConstraintSet.WRAP_CONTENT)
                constraintSet.constrainWidth(textView!!.id, ConstraintSet.WRAP_CONTENT)
            }

            //未达成动画
            if (process.value.status==currentStatus&&index<5){
                val currentImage=nodeImages[index]
                val scaleX = ObjectAnimator.ofFloat(currentImage, "scaleX", 1.0f, 1.4f, 0.8f, 1.0f)
                val scaleY = ObjectAnimator.ofFloat(currentImage, "scaleY", 1.0f, 1.4f, 0.8f, 1.0f)
                scaleX.duration=1000
                scaleX.repeatCount = ValueAnimator.INFINITE
                scaleX.interpolator = LinearInterpolator()
                scaleX.repeatMode = ValueAnimator.RESTART
                scaleY.duration=1000
                scaleY.repeatCount = ValueAnimator.INFINITE
                scaleY.interpolator = LinearInterpolator()
                scaleY.repeatMode = ValueAnimator.RESTART
                animatorSet.playTogether(scaleX,scaleY)
            }else if (process.value.status==StatusInProgress){
                val currentImage=nodeImages[index]
                val fangxiangImage=ImageView(context)
                fangxiangImage.id = ViewCompat.generateViewId()
                fangxiangImage.layoutParams= ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                fangxiangImage.setImageResource(progressIcons[index])
                addView(fangxiangImage)

                constraintSet.connect(fangxiangImage!!.id, ConstraintSet.LEFT, currentImage.id, ConstraintSet.LEFT)
                constraintSet.connect(fangxiangImage!!.id, ConstraintSet.RIGHT, currentImage.id, ConstraintSet.RIGHT)
                constraintSet.connect(fangxiangImage!!.id, ConstraintSet.TOP, currentImage.id, ConstraintSet.TOP)
                constraintSet.connect(fangxiangImage!!.id, ConstraintSet.BOTTOM, currentImage.id, ConstraintSet.BOTTOM)
                constraintSet.constrainHeight(fangxiangImage!!.id, ConstraintSet.WRAP_CONTENT)
                constraintSet.constrainWidth(fangxiangImage!!.id, ConstraintSet.WRAP_CONTENT)

                //转动动画
                val animator = ObjectAnimator.ofFloat(fangxiangImage, "rotation", -15f, 15f,-15f)
                animator.duration=300
                animator.repeatCount = ValueAnimator.INFINITE
                animator.interpolator = LinearInterpolator()
                animator.repeatMode = ValueAnimator.RESTART
                animatorSet.playTogether(animator)
            }else if (process.value.status==StatusCompleted){//默认的图标
                val currentImage=nodeImages[index]
                val defaultImage=ImageView(context)
                defaultImage.setImageResource(defaultIconRes)
                defaultImage.id = ViewCompat.generateViewId()
                defaultImage.layoutParams= ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                addView(defaultImage)

                constraintSet.connect(defaultImage!!.id, ConstraintSet.LEFT, currentImage.id, ConstraintSet.LEFT)
                constraintSet.connect(defaultImage!!.id, ConstraintSet.RIGHT, currentImage.id, ConstraintSet.RIGHT)
                constraintSet.constrainHeight(defaultImage!!.id, ConstraintSet.WRAP_CONTENT)
                constraintSet.constrainWidth(defaultImage!!.id, ConstraintSet.WRAP_CONTENT)
                constraintSet.connect(defaultImage!!.id, ConstraintSet.BOTTOM, currentImage.id, ConstraintSet.BOTTOM)

            }
        }



        // The animators are started before the constraints are applied. Both run on the views
        // added in this call.
        animatorSet.start()
        constraintSet.applyTo(this)
    }

    /**
     * View left and right values are only valid after layout, so the bar position is worked out
     * here and again on every later pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        weekTask?:return

        // Each matching entry sets progress again, so the value left on the bar comes from the
        // last matching entry in list order.
        for (process in weekTask!!.process.withIndex()){
            // The same position in nodeImages that bindWeekTask takes from the 1-based index.
            val index = process.value.index - 1
            if (index>nodeImages.size){
                continue
            }
            // The first entry sets progress only when it is completed; in any other status the bar
            // keeps its current value for this entry.
            if (process.index==0){
                //第一个已完成,按其位置计算进度
                if (process.value.status==StatusCompleted){
                    val currentImage=nodeImages[index]
                    // Node centre x. For example, left 100 and right 140 give 120; with the bar
                    // from 20 to 420 this becomes (120 - 20) / 400 * 100 = 25.
                    val percentX=(currentImage.right+currentImage.left)/2f
                    val realPercent=((percentX - progressBar!!.left) / (progressBar!!.right - progressBar!!.left)*100).toInt()
                    progressBar?.progress = realPercent
                }
                continue
            }

            //最后一个已完成
            if (process.value.status==StatusCompleted&&process.index==weekTask!!.process.size-1){
                progressBar?.progress = 100
            }else if(process.value.status==StatusInProgress){
                //加载进行中的百分比
                val currentImage=nodeImages[index]
                // Same centre-of-node calculation as for the first entry, so an in-progress node
                // fills the bar up to its middle.
                val percentX=(currentImage.right+currentImage.left)/2f
                val realPercent=((percentX - progressBar!!.left) / (progressBar!!.right - progressBar!!.left)*100).toInt()
                progressBar?.progress = realPercent
            }
        }

    }
}
