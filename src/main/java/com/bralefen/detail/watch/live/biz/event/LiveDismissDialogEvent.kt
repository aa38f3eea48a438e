/*
 * Declares a class with no fields or methods, so its instances carry no data.
 */
package com.bralefen.detail.watch.live.biz.event

class LiveDismissDialogEvent {
}
