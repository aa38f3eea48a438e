/*
 * Keeps a fixed list of five share targets and answers, from the key PrepareManager reports as
 * selected, which targets to show, which icon to use and what title to print. The flow marks each
 * bean's isSelected in place before emitting, so the same objects that getShareBeans returns also
 * see the change. The qzone entry is left out of the emitted list when PrepareManager says qzone
 * is disabled.
 */
package com.bralefen.live.prepare_live

import com.bralefen.R
import com.bralefen.live.manager.PrepareManager
import com.bralefen.utils.StringUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object ShareDataRepository {

    /**
     * Labels are looked up through StringUtils once, when this object is first initialized, not on
     * each call.
     */
    private var shareBeans = listOf(
        ShareBean(
            "weixin",
            StringUtils.getString(R.string.share_name_weixin),
            R.drawable.share_weixin_normal,
            R.drawable.share_weixin_selected,
            false
        ),
        ShareBean(
            "circle",
            StringUtils.getString(R.string.share_name_circle),
            R.drawable.share_circle_normal,
            R.drawable.share_circle_selected,
            false
        ),
        ShareBean(
            "weibo",
            StringUtils.getString(R.string.share_name_weibo),
            R.drawable.share_weibo_normal,
            R.drawable.share_weibo_selected,
            false
        ),
        ShareBean(
            "qq",
            StringUtils.getString(R.string.share_name_qq),
            R.drawable.share_qq_normal,
            R.drawable.share_qq_selected,
            false
        ),
        ShareBean(
            "qzone",
            StringUtils.getString(R.string.share_name_qzone),
            R.drawable.share_qzone_normal,
            R.drawable.share_qzone_selected,
            false
        )
    )

    fun getShareBeans(): List<ShareBean> {
        return shareBeans
    }

    fun createShareBeanFlow(): Flow<List<ShareBean>> {
        return flow {
            // The flow is cold, so every collection reads the qzone switch and the selected key
            // afresh.
            if (!PrepareManager.isQzoneEnabled()) {
                val list = shareBeans.filter { it.key != "qzone" }
                emit(
                    list.map { shareBean ->
                        shareBean.isSelected = PrepareManager.getSelectedShareKey() == shareBean.key
                        shareBean
                    }
                )
            } else {
                emit(
                    shareBeans.map { shareBean ->
                        shareBean.isSelected = PrepareManager.getSelectedShareKey() == shareBean.key
                        shareBean
                    }
                )
            }
        }
    }

    fun getSelectedImageRes(): Int {
        val type = PrepareManager.getSelectedShareKey()
        val shareBean = shareBeans.firstOrNull {
            it.key == type
        }
        // An absent or unknown selected key falls back to the default share icon.
        return shareBean?.selectedImg ?: R.drawable.share_default
    }

    fun getShareTitle(): String {
        val type = PrepareManager.getSelectedShareKey()
        val shareBean = shareBeans.firstOrNull {
            it.key == type
        }
        // With a match, share_to_format is filled with the bean's name; with no match, a fixed
        // literal label is returned.
        return if (shareBean != null) StringUtils.getString(R.string.share_to_format, shareBean.name) else "分享"
    }

}
