package com.bralefen.detail.watch.live.biz.h5.event

//太阳神
data class H5ClickKnightEvent(val liveId:String?, val authorId:String?, val showDialog:Boolean): H5Call()
