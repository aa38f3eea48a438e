package com.bralefen.live.guesslike

/** The guess-you-like dialog's side of its data loader. */
class GuessLikeLoadCallback(val dialog: LiveGusseDialog) : LiveGuessLikeDataLoader.TitleDataCallback
