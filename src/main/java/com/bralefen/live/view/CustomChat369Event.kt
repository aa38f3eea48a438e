/*
 * Wraps a single ChatCustomChat as an event payload and holds no other state.
 */
package com.bralefen.live.view

import com.bralefen.bean.chat.ChatCustomChat

class CustomChat369Event(val customChat: ChatCustomChat)
