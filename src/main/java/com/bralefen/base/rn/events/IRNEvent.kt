/*
 * Contract for an event sent to React Native: a name plus optional payload.
 */
package com.bralefen.base.rn.events

interface IRNEvent {
    val eventName: String
    val arguments: Any?
}
