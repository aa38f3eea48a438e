/*
 * Carries an error code and message together with the dcsn string.
 */
package com.bralefen.main.focus.event

import androidx.annotation.Keep

@Keep
class PurchaseSubscriptionEvent(val errcode: Int, val dcsn: String, val errmsg: String)
