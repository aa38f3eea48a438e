package com.bralefen.detail.watch.live.biz.gradual.event

class SwitchAccountSuccessEvent protected constructor(): LiveGradualEvent() {
}
