/*
 * Receives named telemetry records with string fields; NONE discards every record it is given.
 */
package com.bralefen.game.sdk

public fun interface TelemetrySink {
    public fun record(name: String, fields: Map<String, String>)
    public companion object {
        @JvmField
        public val NONE: TelemetrySink = TelemetrySink { _, _ -> }
    }
}
