package com.bralefen.service

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.comm.protocol.packet.MessagePacket
import com.bralefen.base.BaseApplication
import com.bralefen.manager.DbManager
import com.bralefen.manager.EventBusManager
import com.bralefen.push.PushChatMessageBean
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.bean.PushPresetAuditBean
import com.bralefen.views.emojiedit.hotword.HotWordPresetsManager
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The packet service: push packets reach the event bus as the message class of their type (once
 * their trace id is checked against the stored pushes), chat packets are broadcast on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BusinessReceiverTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    class Collector {
        val got = mutableListOf<BasePushMessage>()

        @Subscribe
        fun onEvent(message: BasePushMessage) {
            got.add(message)
        }
    }

    class TypedCollector {
        val presets = mutableListOf<PushPresetAuditBean>()
        val chats = mutableListOf<PushChatMessageBean>()

        @Subscribe
        fun onPresets(message: PushPresetAuditBean) {
            presets.add(message)
        }

        @Subscribe
        fun onChat(message: PushChatMessageBean) {
            chats.add(message)
        }
    }

    @Before
    fun setUp() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        DbManager.init(app)
    }

    /** The stored pushes are checked on a thread of their own, then the message is handed on in the main thread. */
    private fun await(done: () -> Boolean) {
        repeat(200) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun push(json: String) = MessagePacket(PacketAppType.PUSH.appId, 7, json.toByteArray())

    private fun start(packet: MessagePacket) {
        val service = Robolectric.buildService(BusinessReceiver::class.java).create().get()
        service.onStartCommand(Intent().putExtra("packet", packet), 0, 1)
    }

    @Test
    fun pushPacketGoesOnTheEventBus() {
        val collector = Collector()
        EventBusManager.getInstance().eventBus.register(collector)
        try {
            start(MessagePacket(PacketAppType.PUSH.appId, 5, """{"type":363,"text":"hi","traceid":"t363"}""".toByteArray()))
            await { collector.got.size == 1 }
        } finally {
            EventBusManager.getInstance().eventBus.unregister(collector)
        }
        assertEquals(1, collector.got.size)
        assertEquals(363, collector.got[0].mType)
        assertEquals("hi", collector.got[0].mText)
    }

    @Test
    fun chatPacketIsBroadcastOn() {
        start(MessagePacket(PacketAppType.CHAT.appId, 6, ByteArray(0)))
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals(BusinessReceiver.ACTION_PACKET_RECEIVED, sent.action)
        assertEquals(6L, (sent.getSerializableExtra("packet") as MessagePacket).msgId)
    }

    @Test
    fun presetsPushReachesTheHotWordManagerAsItsBean() {
        val typed = TypedCollector()
        EventBusManager.getInstance().eventBus.register(typed)
        try {
            start(push("""{"type":310,"traceid":"t310","data":{"preMes":[{"mesId":"1","content":"早上好"}]}}"""))
            await { typed.presets.size == 1 }
        } finally {
            EventBusManager.getInstance().eventBus.unregister(typed)
        }
        assertEquals(1, typed.presets.size)
        assertEquals("t310", typed.presets[0].mTraceid)
        val manager = HotWordPresetsManager.instance
        manager.handlePushPresets(typed.presets[0])
        assertEquals("早上好", manager.getRandomPreset())
    }

    @Test
    fun unknownTypeStaysPlainAndBadTextIsDroppedWithoutStoppingTheNext() {
        val all = Collector()
        val typed = TypedCollector()
        EventBusManager.getInstance().eventBus.register(all)
        EventBusManager.getInstance().eventBus.register(typed)
        try {
            start(push("""{"type":9999,"text":"a","traceid":"t9999"}"""))
            start(push("no json"))
            start(push("""{"type":413,"text":"b","traceid":"t413","extends":{"k":1}}"""))
            await { all.got.size == 2 }
        } finally {
            EventBusManager.getInstance().eventBus.unregister(all)
            EventBusManager.getInstance().eventBus.unregister(typed)
        }
        assertEquals(listOf(9999, 413), all.got.map { it.mType })
        assertEquals(BasePushMessage::class.java, all.got[0].javaClass)
        assertEquals(1, typed.chats.size)
        assertTrue(typed.chats[0] === all.got[1])
        assertEquals(1, typed.chats[0].chatJSONObject.optJSONObject("extends")!!.optInt("k"))
        assertEquals(0, typed.presets.size)
    }
}
