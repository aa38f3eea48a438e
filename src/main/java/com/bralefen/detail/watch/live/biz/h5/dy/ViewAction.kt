/*
 * Closed set of view actions, where Click carries an id and an addData flag.
 */
package com.bralefen.detail.watch.live.biz.h5.dy

sealed class ViewAction {

    class Click(val addData: Boolean, val id: String) : ViewAction()
}
