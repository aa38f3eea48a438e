package com.bralefen.ab

/**
 * Carries no data; posting the type itself is the whole signal.
 */
class ABEventBean
