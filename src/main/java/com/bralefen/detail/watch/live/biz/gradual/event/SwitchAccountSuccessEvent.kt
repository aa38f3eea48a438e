/*
 * Singleton gradual event with no payload, marking a successful account switch.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

object SwitchAccountSuccessEvent: LiveGradualEvent() {
}
