/*
 * Forwards each activity result from the flow to proomSettingManager, unpacking the bean into
 * request code, result code and data for its onActivityResult.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.activityresult.ActivityResultBean
import kotlinx.coroutines.flow.FlowCollector

/**
 * 处理来自 Activity 的包括 onActivityResult 事件
 */
internal class LiveBizFragmentHandleActivityResultCollector(
    private val bizFragment: LiveBizFragment
) : FlowCollector<ActivityResultBean> {

    override suspend fun emit(value: ActivityResultBean) {
        dispatchActivityResult(value)
    }

    private suspend fun dispatchActivityResult(bean: ActivityResultBean) {
        bizFragment.proomSettingManager.onActivityResult(
            bean.requestCode, bean.resultCode, bean.data
        )
    }
}
