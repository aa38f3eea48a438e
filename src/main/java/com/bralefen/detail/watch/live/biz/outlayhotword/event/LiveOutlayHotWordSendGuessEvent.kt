/*
 * Data-free singleton event in the sealed LiveOutlayHotWordEvent hierarchy.
 */
package com.bralefen.detail.watch.live.biz.outlayhotword.event

object LiveOutlayHotWordSendGuessEvent : LiveOutlayHotWordEvent()
