/*
 * Singleton member of the LiveOutlayHotWordEvent hierarchy that carries no data.
 */
package com.bralefen.detail.watch.live.biz.outlayhotword.event

object LiveOutlayHotRefreshProomMemberStatusEvent : LiveOutlayHotWordEvent()
