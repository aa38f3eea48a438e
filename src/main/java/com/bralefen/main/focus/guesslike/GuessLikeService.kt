/*
 * Binds the getGuessLives URL, the parseGuessFun parser and the FocusData type into one
 * LiveServiceNetX singleton that takes GuessLikeParams.
 */
package com.bralefen.main.focus.guesslike

import com.bralefen.bean.feed.FocusData
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

object GuessLikeService : LiveServiceNetX<FocusData, GuessLikeParams>(
    "https://${HttpConstant.j}/Feed/getGuessLives",
    ::parseGuessFun,
    FocusData::class.java
)
