/*
 * Shows a reward dialog. The constructor inflates the layout and wires the close button to
 * dismiss. showReward then fills the title and close text from a TaskRewardBean. It puts either
 * one shared single-reward view or one multi-reward view per item into the gift container.
 * initViews must run before showReward, which the init block ensures.
 */
package com.bralefen.mytask.view

import android.app.Activity
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.CustomBaseDialog
import com.bralefen.mytask.bean.TaskRewardBean
import com.bralefen.utils.StringUtils

class DoubleTaskRewardsDialog(context: Activity) : CustomBaseDialog(context) {

    val activity: Activity? = context
    var contentLayout: View? = null
    var singleRewardView: GetRewardSingleView? = null
    var giftLayout: LinearLayout? = null
    var closeView: TextView? = null
    var titleView: TextView? = null

    init {
        initViews()

    }

    fun initViews() {
        contentLayout = LayoutInflater.from(context).inflate(R.layout.dialog_double_task_get_reward, null)
        // One single-reward view is built once and reused on every showReward call, and the
        // container is cleared before it is added again.
        singleRewardView = GetRewardSingleView(activity)
        setContentView(contentLayout)
        giftLayout = contentLayout?.findViewById(R.id.layout_content_gift)
        closeView = contentLayout?.findViewById(R.id.iv_close)
        titleView = contentLayout?.findViewById(R.id.tv_reward_title)
        closeView?.setOnClickListener {
            dismiss()
        }

    }

    fun showReward(rewardBean: TaskRewardBean) {
        // The current title is re-wrapped in the bold format before the null check, so with no
        // item list the dialog keeps that title and shows an empty gift area.
        titleView?.setText((Html.fromHtml(StringUtils.getString(R.string.task_bold_text, titleView?.text))))
        giftLayout?.removeAllViews()
        if (rewardBean?.dialog?.content?.item_list == null) return
        titleView?.setText((Html.fromHtml(StringUtils.getString(R.string.task_bold_text, rewardBean.dialog.title))))
        closeView?.text = rewardBean.dialog.cancel_txt
        if (rewardBean.dialog.content.item_list.size == 1) {
            singleRewardView?.setData(rewardBean)
            giftLayout?.addView(singleRewardView)
        } else if (rewardBean.dialog.content.item_list.size > 1) {
            for (bean in rewardBean.dialog.content.item_list) {
                val view = GetRewardMultiView(context)
                view.bindRewardItem(bean)
                giftLayout?.addView(view)

            }

        }


    }


}
