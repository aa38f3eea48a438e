package com.bralefen.base.rn

import com.bralefen.network.HttpUtils
import java.util.concurrent.atomic.AtomicBoolean

private val firstLaunch = AtomicBoolean(true)

/** The app's common request parameters, handed to every page at launch. */
fun buildCommonParams(): Map<String, String> = HttpUtils.getCommonParamsMap()

/** true for the first React Native page of this process, false afterwards. */
fun consumeFirstLaunch(): Boolean = firstLaunch.getAndSet(false)
