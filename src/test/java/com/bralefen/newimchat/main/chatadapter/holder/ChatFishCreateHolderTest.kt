package com.bralefen.newimchat.main.chatadapter.holder

import android.app.Activity
import android.app.Application
import android.os.Build
import com.bralefen.base.BaseApplication
import com.bralefen.base.permission.PermissionManager
import com.bralefen.bean.AuchorBean
import com.bralefen.imchat.bean.messagesub.QFishCreateSubBean
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.imchat.ui.ImChatActivity
import com.bralefen.manager.EventBusManager
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** The fish pond card of a chat: its tags follow the bound card, and it leaves the bus with its chat. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatFishCreateHolderTest {

    @Before
    fun init() {
        val app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app)
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(app)
        shadowOf(app).grantPermissions(*PermissionManager().getDeniedPermissions(app).toTypedArray())
    }

    private fun card(json: String) = MessageChatEntry().apply {
        subBean = QFishCreateSubBean(41).process(json)
    }

    @Test
    fun aCardOfAUserWithoutTagsShowsNoEarlierTags() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val holder = ChatFishCreateHolder(activity, 0, 0)
        holder.bindAuthor(AuchorBean())
        holder.bind(card("""{"user":{"uid":"7","tags":{"makings":["爱唱歌","夜猫子"]}}}"""), 0)
        assertEquals(listOf("爱唱歌", "夜猫子"), holder.getTagsAdapter()!!.data)

        holder.bind(card("""{"user":{"uid":"8"}}"""), 1)
        assertEquals(emptyList<String>(), holder.getTagsAdapter()!!.data)
    }

    @Test
    fun belowApi29ClosingTheChatTakesTheCardOffTheEventBus() {
        val chat = Robolectric.buildActivity(ImChatActivity::class.java).setup()
        val sdk = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            val holder = ChatFishCreateHolder(chat.get(), 0, 0)
            assertTrue(EventBusManager.getInstance().getEventBus().isRegistered(holder))
            chat.destroy()
            assertFalse(EventBusManager.getInstance().getEventBus().isRegistered(holder))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
