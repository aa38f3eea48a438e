/*
 * Declares an empty class with no fields or methods, so an instance carries nothing beyond its
 * type.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog.eventbusbean

class PuserChangeBean {
}
