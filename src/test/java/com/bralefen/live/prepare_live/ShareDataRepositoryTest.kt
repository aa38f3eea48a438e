package com.bralefen.live.prepare_live

import com.bralefen.R
import com.bralefen.live.manager.PrepareManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The prepare-live share row: QQ zone is offered only when the cloud control switches it on, and
 * the platform chosen last time (kept by PrepareManager) comes back selected.
 */
@RunWith(RobolectricTestRunner::class)
class ShareDataRepositoryTest {

    @Test
    fun qzoneFollowsTheCloudSwitchAndTheChosenShareComesBack() = runBlocking {
        PrepareManager.setShareKey("weibo")
        PrepareManager.instance.setShareShowQQ("0")
        val without = ShareDataRepository.createShareBeanFlow().first()
        assertEquals(listOf("weixin", "circle", "weibo", "qq"), without.map { it.key })
        assertEquals(listOf("weibo"), without.filter { it.isSelected }.map { it.key })

        PrepareManager.instance.setShareShowQQ("1")
        PrepareManager.setShareKey("qzone")
        val with = ShareDataRepository.createShareBeanFlow().first()
        assertEquals(listOf("qzone"), with.filter { it.isSelected }.map { it.key })
        assertEquals(R.drawable.share_qzone_selected, ShareDataRepository.getSelectedImageRes())
    }
}
