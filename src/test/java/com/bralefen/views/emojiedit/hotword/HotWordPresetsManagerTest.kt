package com.bralefen.views.emojiedit.hotword

import android.app.Application
import com.bralefen.push.bean.PushPresetAuditBean
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HotWordPresetsManagerTest {

    @Test
    fun auditedPresetsFromAPushBecomeTheHotWords() {
        val manager = HotWordPresetsManager.instance
        var words: List<Hotword>? = null
        manager.setCallback(object : HotWordPresetsManager.HotWordPresetsCallback {
            override fun isEnabled() = true
            override fun onHotWordsChanged(hotWords: List<Hotword>?) {
                words = hotWords
            }
        })
        val push = PushPresetAuditBean()
        push.parse(JSONObject("""{"data":{"preMes":[{"mesId":"1","content":"hello"},{"mesId":"2","content":"welcome"}]}}"""))

        manager.handlePushPresets(push)

        assertEquals(listOf("hello", "welcome"), words?.map { it.word })
        assertEquals(2, manager.getPresetsData()?.preMes?.size)
    }
}
