/*
 * Has no fields, so an instance carries nothing beyond its class.
 */
package com.bralefen.eventbusbean

class OpenCameraEvent
