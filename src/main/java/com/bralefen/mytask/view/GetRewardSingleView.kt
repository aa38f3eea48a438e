package com.bralefen.mytask.view

import android.content.Context
import com.bralefen.mytask.bean.TaskRewardBean

/** The reward of a task dialog that gives a single item, shown as the dialog's only row. */
class GetRewardSingleView(context: Context?) : GetRewardMultiView(context) {

    /** Shows the first item the reward dialog lists; nothing when it lists none. */
    fun setData(rewardBean: TaskRewardBean?) {
        val item = rewardBean?.dialog?.content?.item_list?.firstOrNull()
        bindRewardItem(item)
    }
}
