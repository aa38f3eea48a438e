package com.bralefen.imchat.api2

internal fun onContactBeanChanged() {
    // Does nothing while no user session manager exists.
    ImSessionManager.userSessionManager?.loadAllUser()
}
