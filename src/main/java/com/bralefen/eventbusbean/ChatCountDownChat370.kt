/*
 * Holds one ChatCountDownChat in a read-only property inside an event object.
 */
package com.bralefen.eventbusbean

import com.bralefen.bean.chat.ChatCountDownChat

class ChatCountDownChat370 (val customChat: ChatCountDownChat)
