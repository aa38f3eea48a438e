/*
 * Reacts to fans-group sign reminders for the current broadcaster outside proom mode. It refreshes
 * an already added FansGroupDialogFragment or shows a new one. While DialogDisturbWatcher reports
 * disturbing, it instead saves a PushActiveDialogBean with an expiry time, and nothing is shown.
 * Any other BaseChat type, another anchor or a proom is ignored.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.base.disturb.DialogDisturbWatcher
import com.bralefen.base.disturb.PushActiveDialogBean
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatFansGroupSignRemind
import com.bralefen.fansgroup.FansGroupDialogFragment
import kotlinx.coroutines.flow.FlowCollector

/**
 * 处理 [ChatFansGroupSignRemind] 消息
 */
internal class LiveBizFragmentFansGroupSignRemindCollector(
    private val bizFragment: LiveBizFragment
) : FlowCollector<BaseChat> {

    override suspend fun emit(value: BaseChat) {
        handleFansGroupSignRemind(value)
    }

    private suspend fun handleFansGroupSignRemind(chat: BaseChat) {
        if (chat is ChatFansGroupSignRemind) {
            val anchor = chat.anchor
            // 先判断 anchorId 是否是该走播人的
            if (anchor == bizFragment.getLiveFeed().authorId) {
                if (!bizFragment.isProom()) {
                    // The dialog is looked up by tag in the child fragment manager, which decides
                    // between refreshing and creating.
                    val dialog = bizFragment.childFragmentManager.findFragmentByTag("FansGroupDialogFragment")
                    if (dialog == null) {
                        if (DialogDisturbWatcher.getInstance().isDisturbing) {
                            val dialogBean = PushActiveDialogBean()
                            dialogBean.mAuthorId = anchor
                            dialogBean.mType = 888888
                            val disturb = chat.disturb
                            if (disturb != null) {
                                dialogBean.mode = disturb.mode
                                // endtime is in epoch seconds, so expire is added as seconds; a
                                // current time of 1000000 s with expire 60 gives 1000060.
                                dialogBean.endtime = System.currentTimeMillis() / 1000 + chat.disturb.expire
                            } else {
                                // Without disturb info, mode keeps its default and the saved
                                // reminder expires 300 seconds from now.
                                dialogBean.endtime = System.currentTimeMillis() / 1000 + 300
                            }
                            DialogDisturbWatcher.getInstance().saveDialogBean(dialogBean)
                        } else {
                            FansGroupDialogFragment.show(bizFragment.childFragmentManager, anchor!!)
                        }
                    } else {
                        // A fragment under this tag that is not a FansGroupDialogFragment is left
                        // alone and no dialog is shown.
                        if (dialog is FansGroupDialogFragment) {
                            dialog.refresh()
                        }
                    }
                }
            }
        }
    }
}
