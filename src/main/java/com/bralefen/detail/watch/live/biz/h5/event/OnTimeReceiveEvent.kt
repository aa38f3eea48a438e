package com.bralefen.detail.watch.live.biz.h5.event

//龙珠 & 宝石下落礼物-抢
data class OnTimeReceiveEvent(val countDownId: String?, val total: Long): H5Call()
