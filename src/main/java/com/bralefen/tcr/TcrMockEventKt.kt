/*
 * Turns the mock-event actions of CommentGameJSArgs into TcrMockEvent values. toEvents runs every
 * action through toEvent, which picks one of three converters by the action string. Each converter
 * returns null when its needed field is missing or malformed. Those nulls, and unknown action
 * names, are dropped, so the result keeps the order of the usable actions only.
 */
@file:JvmName("TcrMockEventKt")

package com.bralefen.tcr

import com.bralefen.detail.commentgame.CommentGameJSArgs

fun CommentGameJSArgs.MockEventAction.toClick(): TcrMockEvent.Click? {
    val posList = pos
    // A null pos or one with fewer than two entries gives no click. Only entries 0 and 1 are read,
    // as x then y, and any extra entries are ignored.
    return if (posList != null && posList.size >= 2) {
        TcrMockEvent.Click(posList[0].toInt(), posList[1].toInt(), delay)
    } else {
        null
    }
}

fun CommentGameJSArgs.MockEventAction.toKeyStrokes(): TcrMockEvent.KeyStrokes? {
    // A null value or one that is not an integer string, such as "12a", yields no key event.
    val strokes = value?.toIntOrNull()
    return if (strokes != null) {
        TcrMockEvent.KeyStrokes(strokes, delay)
    } else {
        null
    }
}

fun CommentGameJSArgs.MockEventAction.toPaste(): TcrMockEvent.Paste? {
    // Empty text counts as missing, so an empty paste is dropped instead of sent.
    val paste = value?.takeIf {
        it.isNotEmpty()
    }
    return if (paste != null) {
        TcrMockEvent.Paste(paste, replace, delay)
    } else {
        null
    }
}

fun CommentGameJSArgs.MockEventAction.toEvent(): TcrMockEvent? {
    when (action) {
        "keystrokes" -> {
            return toKeyStrokes()
        }
        "paste" -> {
            return toPaste()
        }
        "click" -> {
            return toClick()
        }
        else -> {
            val message = "can not handle action:$action"
            return null
        }
    }
}

/**
 * 转换为tcr事件
 */
fun CommentGameJSArgs.MockEvent.toEvents(): List<TcrMockEvent> {
    // A null actions list gives an empty list rather than null.
    return actions?.mapNotNull { it.toEvent() } ?: emptyList()
}
