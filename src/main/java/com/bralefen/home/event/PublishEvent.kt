/*
 * Event with no payload, and the Keep annotation stops shrinking tools from removing it.
 */
package com.bralefen.home.event

import androidx.annotation.Keep

@Keep
class PublishEvent
