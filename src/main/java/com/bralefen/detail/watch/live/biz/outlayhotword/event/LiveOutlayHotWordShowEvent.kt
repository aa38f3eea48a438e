/*
 * Stateless singleton event, matched by identity in a when branch.
 */
package com.bralefen.detail.watch.live.biz.outlayhotword.event

object LiveOutlayHotWordShowEvent : LiveOutlayHotWordEvent()
