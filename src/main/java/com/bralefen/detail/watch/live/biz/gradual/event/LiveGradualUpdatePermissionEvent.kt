/*
 * Gradual event carrying a nullable PRoomPermission for a permission update.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission

data class LiveGradualUpdatePermissionEvent(val pRoomPermission:PRoomPermission?):LiveGradualEvent()
