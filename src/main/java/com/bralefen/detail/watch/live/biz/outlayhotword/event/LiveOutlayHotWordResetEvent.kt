/*
 * Stateless singleton event; any two references are the same instance.
 */
package com.bralefen.detail.watch.live.biz.outlayhotword.event

object LiveOutlayHotWordResetEvent : LiveOutlayHotWordEvent()
