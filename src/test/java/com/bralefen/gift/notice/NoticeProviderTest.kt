package com.bralefen.gift.notice

import com.bralefen.bean.chat.ChatGiftWorld
import com.bralefen.bean.comment.Pag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class NoticeProviderTest {

    @Test
    fun worldGiftBecomesNoticeWithItsPagAndDisabledProviderTakesNothing() {
        val provider = NoticeProvider(false)
        var announced = 0
        provider.setOnNoticeAvailable { announced++ }

        val gift = ChatGiftWorld()
        gift.type = 68
        gift.pag = Pag()
        provider.add(gift)
        provider.add("not a chat")

        val notice = provider.poll()!!
        assertEquals(68, notice.type)
        assertSame(gift.pag, notice.pag)
        assertNull(provider.poll())
        assertEquals(1, announced)

        provider.setEnabled(false)
        provider.add(gift)
        assertEquals(0, provider.size())
    }
}
