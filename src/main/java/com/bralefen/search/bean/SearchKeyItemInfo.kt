package com.bralefen.search.bean

/** One word of the suggestion list: a suggested or a recent search word. */
class SearchKeyItemInfo(var word: String)
