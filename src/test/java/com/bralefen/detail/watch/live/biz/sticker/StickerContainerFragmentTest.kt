package com.bralefen.detail.watch.live.biz.sticker

import android.app.Application
import android.os.Looper
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.live.view.sticker.v2.PlayStickerItemView
import com.bralefen.live.view.sticker.v2.ProgramStickerViewWatcher
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StickerContainerFragmentTest {

    private fun entry(key: String, v: Long, data: String) =
        SyncKey.KeyOfSyncKey(key, "r1") to SyncValue(SyncKey(key, "r1", v, true), JSONObject(data), null)

    @Test
    fun syncedStickerAndProgramAreShownInTheVideoFrame() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = StickerContainerFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val sync = MutableStateFlow(mapOf(
            entry("live_sticker", 1, """{"sticker_info":{"list":[{"unique_id":"s1","text":"hi",
                "position":{"left":0.25,"top":0.5,"right":0.75,"bottom":0.6}}]}}"""),
            entry("anchor_program_list", 1, """{"list":[{"programId":"p1","programName":"Song A"}]}""")))
        fragment.config(sync, "r1")
        shadowOf(Looper.getMainLooper()).idle()

        val container = fragment.requireView() as RelativeLayout
        val w = container.width.toFloat()
        val h = container.height.toFloat()
        assertTrue(w > 0 && w / h > 9f / 16f)
        val sticker = (0 until container.childCount).map { container.getChildAt(it) }
            .filterIsInstance<PlayStickerItemView>().single()
        // A portrait player wider than 9:16 crops the video top and bottom.
        val videoH = w / (9f / 16f)
        val lp = sticker.layoutParams as RelativeLayout.LayoutParams
        assertEquals((w * 0.25f).toInt(), lp.leftMargin)
        assertEquals((videoH * 0.5f - (videoH - h) / 2).toInt(), lp.topMargin)
        assertEquals("hi", (sticker.getChildAt(1) as TextView).text.toString())
        val program = (0 until container.childCount).map { container.getChildAt(it) }
            .filterIsInstance<ProgramStickerViewWatcher>().single()
        assertEquals("Song A", (program.getChildAt(0) as TextView).text.toString())

        // A newer version without the sticker removes its view.
        sync.value = mapOf(entry("live_sticker", 2, """{"sticker_info":{"list":[]}}"""))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, (0 until container.childCount).count { container.getChildAt(it) is PlayStickerItemView })
    }
}
