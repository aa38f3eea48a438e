package com.bralefen.detail.watch.live.biz.h5.event

import com.bralefen.h5plugin.bean.WebAppData

/**
 * 获取玩法信息成功的回调
 */
data class H5WebAppDataSuccessEvent(val webAppData: WebAppData) : H5Call()
