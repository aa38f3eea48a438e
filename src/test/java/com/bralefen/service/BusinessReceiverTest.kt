package com.bralefen.service

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.bralefen.comm.protocol.packet.MessagePacket
import com.bralefen.manager.EventBusManager
import com.bralefen.push.bean.BasePushMessage
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The packet service: push packets reach the event bus, chat packets are broadcast on. */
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

    private fun start(packet: MessagePacket) {
        val service = Robolectric.buildService(BusinessReceiver::class.java).create().get()
        service.onStartCommand(Intent().putExtra("packet", packet), 0, 1)
    }

    @Test
    fun pushPacketGoesOnTheEventBus() {
        val collector = Collector()
        EventBusManager.getInstance().eventBus.register(collector)
        try {
            start(MessagePacket(PacketAppType.PUSH.appId, 5, """{"type":363,"text":"hi"}""".toByteArray()))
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
}
