/*
 * Gradual event carrying an optional PRoomPermission together with an isZego flag.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission

data class LiveGradualOnProomBeanEvent(val pRoomPermission: PRoomPermission?, val isZego:Boolean):LiveGradualEvent()
