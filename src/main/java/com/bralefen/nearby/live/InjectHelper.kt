package com.bralefen.nearby.live

/**
 * Declares no members, state or behaviour of its own.
 */
object InjectHelper
