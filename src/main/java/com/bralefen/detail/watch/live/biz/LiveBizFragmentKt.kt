/*
 * Builds the seat label: a fixed host label, otherwise the seat text followed by a suffix.
 */
package com.bralefen.detail.watch.live.biz

fun seatLabel(isHost: Boolean, seat: String?) = buildSeatLabel(isHost, seat)
/**
 * A null seat becomes an empty prefix, so seat "3" gives "3号麦" and null gives "号麦".
 */
private fun buildSeatLabel(isHost: Boolean, seat: String?) = if (isHost) "主持人" else "${seat ?: ""}号麦"
